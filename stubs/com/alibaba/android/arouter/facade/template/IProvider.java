// Stand-in for ARouter's IProvider (served 1.5.2 cannot run here): a service found by navigation(Class).
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
