/*
 * Implements BANativeContainerConstructor so that each constructContainer call creates a separate
 * VideoManagerContainer, with nothing cached between calls.
 */
package cn.aldevia.biz.employee.container;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;

import hik.ebg.livepreview.VideoManagerContainer;

public class ContainerConstructor$$video_manager implements BANativeContainerConstructor {
    @Override
    public BANativeContainer constructContainer() {
        return new VideoManagerContainer();
    }
}
