/*
 * Implements BANativeContainerConstructor by returning a new OpenDoorManagerContainer on each
 * constructContainer call, with no state kept between calls.
 */
package cn.aldevia.biz.employee.container;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;

import com.calnonia.opendoor.OpenDoorManagerContainer;

public class ContainerConstructor$$open_door_manager implements BANativeContainerConstructor {
    @Override
    public BANativeContainer constructContainer() {
        return new OpenDoorManagerContainer();
    }
}
