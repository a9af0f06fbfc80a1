/*
 * Tags a type with a required routeRoot string, which is kept in class files but is not visible to
 * runtime reflection.
 */
package cn.aldevia.container.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Container {
    /**
     * Container路由root
     */
    String routeRoot();
}
