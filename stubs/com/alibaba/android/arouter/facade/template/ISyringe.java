// Stand-in for ARouter's ISyringe (served 1.5.2 cannot run here): puts route extras into fields.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}
