/*
 * Runs BluetoothManager's open-door flow end to end against StandinDoor on Robolectric's Bluetooth
 * shadows. Each test installs a new manager in the holder, gives it a card number and the door's
 * service, write and read UUIDs, and records every callback as a string in events. The tests then
 * set or omit the project id, start a scan, let a door advertise, and idle the main looper so the
 * posted connect, discovery, write and reply run before the asserts. Outcomes are read from both
 * sides: the door's commands and openedFor lists, and the order of the manager's events.
 */
package com.rx.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.rx.bluetooth.entry.bean.BluetoothDeviceBean;
import com.rx.bluetooth.entry.response.BluetoothBean;
import com.rx.bluetooth.entry.response.UUIDResponseDTO;
import com.rx.bluetooth.manager.BluetoothManager;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K1: scan, connect and send the encrypted open command to a door, which answers it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothOpenDoorTest {
    private static final String SECRET = "door-secret-of-project-PJ1";
    private final List<String> events = new ArrayList<>();
    private BluetoothManager manager;

    @Before
    public void setUp() throws Exception {
        // Bluetooth is switched on in the shadow adapter before every test; with it, isOpen()
        // holds in doorOpensForTheCard.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a fresh manager per test (the app holds one for the process)
        Constructor<BluetoothManager> c = BluetoothManager.class.getDeclaredConstructor();
        // The constructor is reached by reflection and made accessible, so the holder's instance
        // can be replaced and getInstance() returns this new object.
        c.setAccessible(true);
        BluetoothManager.BluetoothManagerHolder.instance = c.newInstance();
        manager = BluetoothManager.getInstance();
        BluetoothBean bean = new BluetoothBean();
        bean.setCardNum("20231234");
        // The UUID triple is built from StandinDoor's constants, so the manager looks for exactly
        // the service and characteristics the door serves.
        bean.setUuidList(Collections.singletonList(new UUIDResponseDTO(StandinDoor.SERVICE.toString(),
                StandinDoor.WRITE.toString(), StandinDoor.READ.toString())));
        manager.setBluetoothBean(bean);
        manager.addResultCallback(new BluetoothManager.ResultCallback() {
            public void startConnect() { events.add("startConnect"); }
            // Only the name of the last device in each list is recorded; the door shows there as
            // "East Gate", without the "SRE-" its advertisement carries.
            public void onDeviceResultList(List<BluetoothDeviceBean> list) { events.add("devices:" + list.get(list.size() - 1).getName()); }
            public void connecting() { events.add("connecting"); }
            public void openSuccess() { events.add("open"); }
            public void onError(int state, String msg) { events.add("error:" + state + ":" + msg); }
            public void scanFinish() { events.add("scanFinish"); }
        });
    }

    @Test
    public void doorOpensForTheCard() {
        // The project id is the same string the door decrypts commands with.
        manager.setProjectId(SECRET);
        StandinDoor door = new StandinDoor("C0:11:22:33:44:55", "SRE-East Gate", SECRET, Collections.singleton("20231234"));
        assertTrue(manager.isOpen());
        // Starting the scan registers an LE scan callback, which advertise() needs: a door
        // advertising before this would reach no callback.
        manager.startConnect(null);
        door.advertise();
        // One idle runs, in order, the connect the door posts, service discovery, the command
        // write and the door's posted reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("20231234"), door.openedFor);
        assertEquals(List.of("startConnect", "devices:East Gate", "open"), events);
        assertEquals("C0:11:22:33:44:55", manager.getTargetDevice().getAddress());
        // the scan still ends after its 10 s, and no open or connect timeout follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("startConnect", "devices:East Gate", "open", "scanFinish"), events);
    }

    @Test
    public void placeholderSecretSendsNoCommand() {
        // No setProjectId here: the door still serves the connection, but no command is written
        // and the manager ends with error 5 and open_faild.
        StandinDoor door = new StandinDoor("C0:11:22:33:44:55", "SRE-East Gate", SECRET, Collections.singleton("20231234"));
        manager.startConnect(null);
        door.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(door.commands.isEmpty());
        assertEquals(error(5, R.string.open_faild), events.get(events.size() - 1));
    }

    @Test
    public void doorRefusesAnotherCard() {
        manager.setProjectId(SECRET);
        StandinDoor door = new StandinDoor("C0:11:22:33:44:55", "SRE-East Gate", SECRET, Collections.singleton("99990000"));
        manager.startConnect(null);
        door.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one command arrives; the door decrypts it, finds the card outside its set and
        // replies status 1, after which the manager's last event is error 5.
        assertEquals(1, door.commands.size());
        assertTrue(door.openedFor.isEmpty());
        assertEquals(error(5, R.string.open_faild), events.get(events.size() - 1));
    }

    @Test
    public void noDoorInTenSeconds() {
        manager.setProjectId(SECRET);
        manager.startConnect(null);
        // With no advertisement, the 10 s scan ends with error 2 and no_devices, and that is the
        // only event recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(error(2, R.string.no_devices)), events);
    }

    /**
     * Builds the same string the callback records, with the message resource resolved through the
     * application, e.g. "error:5:" followed by open_faild's text.
     */
    private static String error(int state, int msg) {
        return "error:" + state + ":" + RuntimeEnvironment.getApplication().getString(msg);
    }
}
