/*
 * Implements BANativeContainerConstructor so that each constructContainer call yields a new
 * QRCodeManagerContainer, with nothing cached between calls.
 */
package cn.aldevia.biz.employee.container;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;

import com.rx.qrcode.QRCodeManagerContainer;

public class ContainerConstructor$$qrcode_manager implements BANativeContainerConstructor {
    @Override
    public BANativeContainer constructContainer() {
        return new QRCodeManagerContainer();
    }
}
