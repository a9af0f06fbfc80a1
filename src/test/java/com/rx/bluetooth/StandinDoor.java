// Stand-in for the rx BLE door controller (a device): answers the open command over Robolectric's Bluetooth.
package com.rx.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the rx BLE door controller, on Robolectric's Bluetooth: it advertises a name and a
 * random, serves the open service, and answers a written open command after decrypting it with
 * its secret: reply {0xA5, 0x81, 1, status}, status 0 when the random is its own and the card is
 * allowed.
 */
class StandinDoor {
    /**
     * BluetoothOpenDoorTest hands the first three UUIDs to the manager, so both sides agree on the
     * service and its two characteristics.
     */
    static final UUID SERVICE = UUID.fromString("f6ecfffa-bda1-46ec-a43a-6d86de88561d");
    static final UUID WRITE = UUID.fromString("af20fbac-2518-4998-9af7-af42540731b3");
    static final UUID READ = UUID.fromString("af20fbac-2518-4998-9af7-af42540731b4");
    /**
     * Added as a descriptor on the read characteristic; the app's descriptor write to it is
     * forwarded like any other event.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;
    /**
     * Cards the door accepted, in order, and every raw command written to it; the tests read both
     * after idling the looper.
     */
    final List<String> openedFor = new ArrayList<>();
    final List<byte[]> commands = new ArrayList<>();
    private final String secret;
    private final Set<String> cards;
    /**
     * Fixed bytes sent in every advertisement; a decrypted command must repeat them exactly, or
     * answer() returns 2.
     */
    private final byte[] random = {0x3c, (byte) 0x9a, 0x51, 0x07};
    /**
     * Replies and the connect are posted to the main looper, so they run only when the test idles
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    StandinDoor(String address, String name, String secret, Set<String> cards) {
        // The device comes from Robolectric's shadow and carries the given name, which the scan
        // callback sees.
        this.device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        this.secret = secret;
        this.cards = cards;
    }

    /** One advertisement to every running LE scan; a connection it causes is served. */
    void advertise() {
        // The record is 31 bytes: the fixed head, then the four random bytes, with zeros after
        // them.
        byte[] record = new byte[31];
        byte[] head = {2, 0x01, 0x06, 7, (byte) 0xFF, 0x34, 0x12};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(random, 0, record, head.length, random.length);
        // Counting gatts before the callbacks run lets a connection opened inside onLeScan be told
        // apart from older ones.
        int before = shadowOf(device).getBluetoothGatts().size();
        // A copy of the registered callbacks is walked, so a callback that starts or stops a scan
        // cannot change the list during the loop.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, record);
        }
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Only a new gatt is served; with no scan running, or no connect from the app, the
        // advertisement has no further effect.
        if (gatts.size() > before) {
            serve(gatts.get(gatts.size() - 1));
        }
    }

    /**
     * Gives the gatt the service to discover and puts a wrapper in front of the app's callback, so
     * every event still reaches the app while writes are also recorded and answered.
     */
    private void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(read);
        shadow.addDiscoverableService(service);
        // Allowing notification on the read characteristic lets the app's request to be notified
        // on it succeed, and the reply arrives as that notification.
        shadow.allowCharacteristicNotification(read);
        // The app's callback is read before it is replaced, and the wrapper forwards to it.
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The app sees its write complete first; the answer is then computed from the
                // written bytes.
                app.onCharacteristicWrite(g, c, status);
                byte[] command = c.getValue();
                commands.add(command);
                byte status0 = answer(command);
                // The reply is posted rather than delivered at once, so it reaches the app as a
                // change on the read characteristic after onCharacteristicWrite has returned.
                handler.post(() -> {
                    read.setValue(new byte[]{(byte) 0xA5, (byte) 0x81, 1, status0});
                    app.onCharacteristicChanged(g, read);
                });
            }
        });
        // Connecting is posted as well, so the service and the wrapper are in place before any
        // connection event reaches the app.
        handler.post(gatt::connect);
    }

    /**
     * Checks a command frame and returns the reply status: 3 for a bad header, checksum or
     * decryption, 2 for a wrong random, 1 for a card not in the set, and 0 when it opens and
     * records the card.
     */
    private byte answer(byte[] c) {
        try {
            if (c.length < 4 || c[0] != (byte) 0xA5 || c[1] != 0x01) return 3;
            int n = c[2] & 0xff;
            // The XOR checksum is checked only when the frame is exactly the three header bytes, n
            // payload bytes and one trailing byte; frames of other lengths skip it.
            if (c.length == 3 + n + 1) {
                byte x = 0;
                for (int i = 0; i < c.length - 1; i++) x ^= c[i];
                if (x != c[c.length - 1]) return 3;
            }
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The AES key is the 16-byte MD5 digest of the secret's UTF-8 bytes, so the manager
            // must be given the same secret string.
            byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // Only the n bytes after the three header bytes are decrypted; a length that isn't a
            // whole number of blocks, or bad padding, throws and yields 3.
            byte[] plain = aes.doFinal(Arrays.copyOfRange(c, 3, 3 + n));
            int r = plain[0];
            if (!Arrays.equals(random, Arrays.copyOfRange(plain, 1, 1 + r))) return 2;
            // Plain text layout: byte 0 is the random's length r, bytes 1 to r are the random,
            // byte 1+r is the card's length, then the card in ASCII. With r = 4 and card
            // "20231234", the card length sits at index 5 and the card fills indices 6 to 13.
            String card = new String(plain, 2 + r, plain[1 + r], StandardCharsets.US_ASCII);
            if (!cards.contains(card)) return 1;
            openedFor.add(card);
            return 0;
        } catch (Exception e) {
            return 3;
        }
    }
}
