package unnamed;

import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Meeting people nearby over Bluetooth (JSR-82).
 * <p>
 * The own device's name and address go with the login request. While the mode (setting 3: 0 always visible,
 * 1 visible while the application runs, 2 search only, 3 off) allows it, the device is discoverable and searches for
 * devices around it, one inquiry every {@code bt.scan.period} ms. Each device found is shown in the "seen now"
 * queue (3) and reported to the server with request 4 {@code [String[]{address, name, kind}]}; the reply (a device
 * record, see CommandTask) moves it to the encounters with its owner. A device the server reports (push 21) is
 * handled the same way.
 */
public final class BluetoothDiscovery implements DiscoveryListener, Runnable {

    private static final int MODE_SEARCH_ONLY = 2;
    private static final int MODE_OFF = 3;

    private static BluetoothDiscovery instance;
    private static Boolean available;
    private static String friendlyName;
    private static String address;

    /** When each device was last reported, so a device in range is not reported on every inquiry. */
    private final Hashtable reported = new Hashtable();
    private DiscoveryAgent agent;
    private int mode = MODE_OFF;
    private boolean running;
    private boolean inquiring;
    private Thread scanner;

    private BluetoothDiscovery() {
    }

    private static synchronized BluetoothDiscovery getInstance() {
        if (instance == null) {
            instance = new BluetoothDiscovery();
        }
        return instance;
    }

    /** Whether the handset has a Bluetooth API and a radio that is switched on. */
    public static synchronized boolean isAvailable() {
        if (available == null) {
            boolean found;
            try {
                Class.forName("javax.bluetooth.LocalDevice");
                found = LocalDevice.getLocalDevice() != null;
            } catch (Throwable t) {
                found = false;
            }
            available = new Boolean(found);
        }
        return available.booleanValue();
    }

    /** Reads the own device's name and address and makes it visible as the mode says. */
    public static void init() {
        if (!isAvailable()) {
            return;
        }
        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            friendlyName = local.getFriendlyName();
            address = local.getBluetoothAddress();
            BluetoothDiscovery discovery = getInstance();
            discovery.agent = local.getDiscoveryAgent();
            discovery.applyMode(SettingsStore.getMode());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** The own device's Bluetooth name ("" if unknown). */
    public static String getFriendlyName() {
        if (friendlyName == null && isAvailable()) {
            try {
                friendlyName = LocalDevice.getLocalDevice().getFriendlyName();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return friendlyName == null ? "" : friendlyName;
    }

    /** The own device's Bluetooth address ("" if unknown). */
    public static String getBluetoothAddress() {
        if (address == null && isAvailable()) {
            try {
                address = LocalDevice.getLocalDevice().getBluetoothAddress();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return address == null ? "" : address;
    }

    /** Starts searching for devices nearby, with the mode of the settings. */
    public static void start() {
        if (!isAvailable()) {
            return;
        }
        BluetoothDiscovery discovery = getInstance();
        if (discovery.agent == null) {
            init();
        }
        discovery.applyMode(SettingsStore.getMode());
        discovery.startScanning();
    }

    /** Stops searching and hides the device. */
    public static void stop() {
        if (instance == null) {
            return;
        }
        instance.stopScanning();
        instance.applyMode(MODE_OFF);
    }

    /** The mode changed in the settings: starts over with it. */
    public static void restart(int mode) {
        stop();
        if (!isAvailable() || mode == MODE_OFF) {
            return;
        }
        BluetoothDiscovery discovery = getInstance();
        if (discovery.agent == null) {
            init();
        }
        discovery.applyMode(mode);
        discovery.startScanning();
    }

    /** A device the server says is near (push 21): reported like one found by the inquiry. */
    public static void addFromNetwork(String deviceAddress) {
        if (deviceAddress == null || deviceAddress.length() == 0) {
            return;
        }
        getInstance().report(deviceAddress, null, null, true);
    }

    private void applyMode(int newMode) {
        mode = newMode;
        if (!isAvailable()) {
            return;
        }
        try {
            int access = (newMode == MODE_OFF || newMode == MODE_SEARCH_ONLY) ? DiscoveryAgent.NOT_DISCOVERABLE : DiscoveryAgent.GIAC;
            LocalDevice local = LocalDevice.getLocalDevice();
            if (local.getDiscoverable() != access) {
                local.setDiscoverable(access);
            }
        } catch (Throwable t) {
            // some handsets refuse to change the visibility: the search still works
            t.printStackTrace();
        }
    }

    private synchronized void startScanning() {
        if (mode == MODE_OFF || agent == null || running) {
            return;
        }
        running = true;
        scanner = Config.startThread(this, "bluetooth");
    }

    private synchronized void stopScanning() {
        running = false;
        if (inquiring && agent != null) {
            try {
                agent.cancelInquiry(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        notifyAll();
    }

    /** The scanner thread: one inquiry, then a pause, while running. */
    public final void run() {
        long period = Config.getInt("bt.scan.period", 120000);
        while (true) {
            synchronized (this) {
                if (!running || Thread.currentThread() != scanner) {
                    return;
                }
                try {
                    inquiring = agent.startInquiry(DiscoveryAgent.GIAC, this);
                } catch (BluetoothStateException e) {
                    inquiring = false;
                    e.printStackTrace();
                }
                try {
                    // inquiryCompleted wakes the thread; the period is also the longest wait for it
                    while (inquiring && running) {
                        wait(period);
                        if (Thread.currentThread() != scanner) {
                            return; // a restart has a new thread searching: its inquiry is left alone
                        }
                        if (inquiring) {
                            agent.cancelInquiry(this);
                            inquiring = false;
                        }
                    }
                    if (running) {
                        wait(period);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        String name = null;
        try {
            name = device.getFriendlyName(false);
        } catch (Throwable t) {
            // the name is asked of the device itself and may not come
        }
        report(device.getBluetoothAddress(), name, kindOf(deviceClass), false);
    }

    public final synchronized void inquiryCompleted(int discoveryType) {
        inquiring = false;
        notifyAll();
    }

    public final void servicesDiscovered(int transactionId, ServiceRecord[] records) {
    }

    public final void serviceSearchCompleted(int transactionId, int responseCode) {
    }

    /** Kind of device from its major class: phone, computer or other (shown as its icon). */
    private static String kindOf(DeviceClass deviceClass) {
        if (deviceClass == null) {
            return null;
        }
        switch (deviceClass.getMajorDeviceClass()) {
            case 0x0200:
                return "phone";
            case 0x0100:
                return "computer";
            default:
                return String.valueOf(deviceClass.getMajorDeviceClass());
        }
    }

    /** Shows the device as seen now and asks the server whose it is (request 4). */
    private void report(String deviceAddress, String name, String kind, boolean fromNetwork) {
        long now = System.currentTimeMillis();
        // a push 21 is answered once in 15 minutes too: two phones that see each other would otherwise answer each
        // other's pushes for ever (each report makes the server push 21 to the other owner)
        String key = fromNetwork ? "21 ".concat(deviceAddress) : deviceAddress;
        synchronized (reported) {
            Long last = (Long) reported.get(key);
            if (last != null && now - last.longValue() < 900000L) {
                return;
            }
            reported.put(key, new Long(now));
            reported.put(deviceAddress, new Long(now));
        }
        SyncSource source = DataManager.getInstance().getDevice(deviceAddress);
        if (source == null) {
            source = new SyncSource(deviceAddress, name, kind, now);
        } else {
            source.merge(new SyncSource(deviceAddress, name, kind, now));
        }
        StatusPanel panel = new StatusPanel(source, true);
        DataManager.getInstance().enqueue(3, 0, panel);
        try {
            Long requestId = new Long(4L);
            MainController.getInstance().network.sendRequest(requestId,
                    new Object[]{new String[]{deviceAddress, name == null ? "" : name, kind == null ? "" : kind}},
                    new CommandTask(requestId, new Object[]{panel}));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
