/*
 * Implements BANativeContainerConstructor by returning a new RegisterManagerContainer on each
 * constructContainer call, with no state kept between calls.
 */
package cn.aldevia.biz.employee.container;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;

import com.norbelia.register.RegisterManagerContainer;

public class ContainerConstructor$$register_manager implements BANativeContainerConstructor {
    @Override
    public BANativeContainer constructContainer() {
        return new RegisterManagerContainer();
    }
}
