/*
 * One Robolectric test drives BluetoothLeService through initialize, connect, service discovery
 * and a write split into packets, using Robolectric's shadow BluetoothGatt. The test reads the
 * service's private GATT field by reflection, registers a writable characteristic as discoverable
 * and fires the connection. It then checks the broadcast actions and the last bytes written.
 */
package jeezscreens.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jeez.pms.mobilesys.opendoor.BluetoothLeService;

/** The door's GATT link: connect, find the writable characteristic, write an order in packets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothLeServiceTest {
    /**
     * The same address is used to connect and to notify the connection, so the two match.
     */
    private static final String DOOR = "00:11:22:33:AA:BB";

    @Test
    public void writesAnOrderInPacketsAfterTheServicesAreFound() throws Exception {
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        assertNotNull(service.initialize());
        // Before connecting there is no characteristic to write to, so the write reports false.
        assertFalse("nothing to write to before connecting", service.WriteValue("open:05s"));
        assertTrue(service.connect(DOOR));

        // Reflection ties the test to this private field name; renaming the field breaks the test.
        Field f = BluetoothLeService.class.getDeclaredField("mBluetoothGatt");
        f.setAccessible(true);
        BluetoothGatt gatt = (BluetoothGatt) f.get(service);
        BluetoothGattService door = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        door.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(door);
        shadowOf(gatt).notifyConnection(DOOR);
        // Idling delivers the callbacks queued by the connection and discovery, so their
        // broadcasts exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(BluetoothLeService.ACTION_GATT_CONNECTED, sent.get(0).getAction());
        assertEquals(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED, sent.get(sent.size() - 1).getAction());

        byte[] order = new byte[45];
        for (int i = 0; i < order.length; i++) order[i] = (byte) i;
        // With 45 bytes and packets of 20, the chunks are bytes 0–19, 20–39 and 40–44. The last
        // write therefore holds only bytes 40 to 44.
        assertTrue(service.WriteValue(order, 20));
        assertArrayEquals(Arrays.copyOfRange(order, 40, 45), shadowOf(gatt).getLatestWrittenBytes());
    }
}
