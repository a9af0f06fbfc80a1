/*
 * Implements BANativeContainerConstructor so that each constructContainer call yields a new
 * AuthManagerContainer, with no caching between calls.
 */
package cn.aldevia.biz.employee.container;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;

import com.norbelia.zx_info.AuthManagerContainer;

public class ContainerConstructor$$auth_manager implements BANativeContainerConstructor {
    @Override
    public BANativeContainer constructContainer() {
        return new AuthManagerContainer();
    }
}
