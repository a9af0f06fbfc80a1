/*
 * Implements BANativeContainerConstructor so that each constructContainer call creates a separate
 * FaceManagerContainer, with nothing cached between calls.
 */
package cn.aldevia.biz.employee.container;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;

import com.calnonia.face.FaceManagerContainer;

public class ContainerConstructor$$face_manager implements BANativeContainerConstructor {
    @Override
    public BANativeContainer constructContainer() {
        return new FaceManagerContainer();
    }
}
