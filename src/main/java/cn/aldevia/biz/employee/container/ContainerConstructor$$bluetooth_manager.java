/*
 * Implements BANativeContainerConstructor by returning a new BluetoothManagerContainer on each
 * constructContainer call, with no shared state between calls.
 */
package cn.aldevia.biz.employee.container;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;

import com.rx.bluetooth.BluetoothManagerContainer;

public class ContainerConstructor$$bluetooth_manager implements BANativeContainerConstructor {
    @Override
    public BANativeContainer constructContainer() {
        return new BluetoothManagerContainer();
    }
}
