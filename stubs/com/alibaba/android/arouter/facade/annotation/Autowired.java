// Stand-in for ARouter's @Autowired (served 1.5.2 is built on the support library and finds routes
// by scanning dex files); the injectors ($$ARouter$$Autowired) are in the source tree.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface Autowired {
    String name() default "";

    boolean required() default false;

    String desc() default "";
}
