// Stand-in for the Bluetooth fingerprint door lock, a device these machines lack. It pairs with the
// phone under a name and an address, takes the far end of the serial link the app opens
// (Robolectric's Bluetooth socket) and answers each command from its own small state, on a thread
// of its own that lives as long as the link. It can refuse a connection, drop the link and
// fall silent.
package doorlock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DoorLock {
    public static final String NAME = "FP Door Lock";
    public static final String ADDRESS = "00:11:22:33:44:55";
    static final String ID = "00";
    static final int SCANS = 3;
    private static final String FINGER = "finger on the sensor";

    /** One enrolled user: start and end are ddMMyyHHmm, doors one 0/1 character a door. */
    public static class User {
        public final int id;
        public String name, start, end, doors;
        public boolean active = true;

        public User(int id, String name, String start, String end, String doors) {
            this.id = id;
            this.name = name;
            this.start = start;
            this.end = end;
            this.doors = doors;
        }
    }

    public String password;
    public final String otp;
    public final String firmware = "2.4";
    /** Per door: 'x' not fitted, '1' locked, '0' unlocked. */
    public final char[] doors = {'1', '1', 'x', 'x'};
    public final List<User> users = new ArrayList<>();
    /** Newest first, each "name/dd/MM/yy/HH/mm/ss". */
    public final LinkedList<String> history = new LinkedList<>();
    /** Every line the app sent, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** While set, the lock ignores what it is sent, so that the app's timeouts can run. */
    public volatile boolean silent;
    /** The lock's clock runs this many ms ahead of the phone's until "*T" sets it. */
    public volatile long clockOffset;

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private BlockingQueue<String> events;
    private User enrolling;
    private int scanned;
    private boolean otpVerified;
    private int nextId = 1;

    public DoorLock(String password, String otp) {
        this.password = password;
        this.otp = otp;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        listen();
    }

    /** Offers a fresh socket for the app's next connection and serves it. */
    public synchronized void listen() {
        try {
            ShadowBluetoothDevice.reset();
            BluetoothSocket link = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
            BlockingQueue<String> queue = new LinkedBlockingQueue<>();
            socket = link;
            events = queue;
            daemon(() -> read(link, queue));
            daemon(() -> reply(link, queue));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "door-lock");
        thread.setDaemon(true);
        thread.start();
    }

    /** The app's next connection attempt fails; listen() takes connections again. */
    public synchronized void refuse() throws IOException {
        shadowOf(socket).setConnectException(new IOException("refused by the lock"));
        socket.close();
    }

    /** Ends the link as if the lock went out of range, then waits for the next connection. */
    public synchronized void drop() throws IOException {
        shadowOf(socket).getInputStreamFeeder().close();
        listen();
    }

    /** Queues each line the app sends. */
    private void read(BluetoothSocket link, BlockingQueue<String> queue) {
        InputStream in = shadowOf(link).getOutputStreamSink();
        StringBuilder line = new StringBuilder();
        try {
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    received.add(line.toString().trim());
                    queue.add(line.toString().trim());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    /** Answers the queued commands and fingers, one at a time, on the lock's own thread. */
    private void reply(BluetoothSocket link, BlockingQueue<String> queue) {
        OutputStream out = shadowOf(link).getInputStreamFeeder();
        try {
            while (true) {
                String event = queue.take();
                for (String reply : silent ? Collections.<String>emptyList() : answer(event)) {
                    out.write((reply + "\r\n").getBytes());
                }
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    /** A finger on the sensor: while enrolling, one scan is taken. */
    public synchronized void putFinger() {
        events.add(FINGER);
    }

    private List<String> scan() {
        List<String> replies = new ArrayList<>();
        if (enrolling == null) {
            return replies;
        }
        scanned++;
        replies.add("Remove Finger");
        replies.add("*SUCCESS_" + scanned);
        if (scanned < SCANS) {
            replies.add("Put Finger");
        } else {
            users.add(enrolling);
            record(enrolling.name + " enrolled");
            replies.add("*A" + ID + two(enrolling.id) + "OK");
            enrolling = null;
        }
        return replies;
    }

    synchronized List<String> answer(String command) {
        if (command.equals(FINGER)) {
            return scan();
        }
        List<String> replies = new ArrayList<>();
        if (command.equals("+~")) {
            enrolling = null;
            return replies;
        }
        if (command.length() < 4 || command.charAt(0) != '*' || !command.startsWith(ID, 2)) {
            return replies;
        }
        char kind = command.charAt(1);
        String body = command.substring(4);
        switch (kind) {
            case 'T':
                setClock(body);
                return replies;
            case 'O':
                otpVerified = body.equals(otp);
                replies.add("*O" + ID + (otpVerified ? "/OK" : "/ERR"));
                return replies;
            case 'p':
                if (otpVerified) {
                    password = body.substring(0, body.indexOf('%'));
                    otpVerified = false;
                    replies.add("*p" + ID + "/OK");
                } else {
                    replies.add("*p" + ID + "/ERR");
                }
                return replies;
        }
        int cut = body.indexOf('%');
        if (cut < 0 || !body.substring(0, cut).equals(password)) {
            replies.add("*p" + ID + "/ERR");
            return replies;
        }
        String args = body.substring(cut + 1);
        switch (kind) {
            case '?':
                StringBuilder log = new StringBuilder("*log/" + ID + "/" + format("dd/MM/yy/HH/mm/ss", now()));
                for (char door : doors) {
                    log.append('/').append(door);
                }
                replies.add(log.append('#').toString());
                break;
            case 'u':
                int door = Integer.parseInt(args);
                if (doors[door - 1] != 'x') {
                    doors[door - 1] = '0';
                    record("Remote Door " + door);
                    replies.add("*u" + ID + "/" + door + "OK");
                }
                break;
            case 'L':
                replies.add(usersReply());
                break;
            case 'l':
                break;
            case 'A':
                enrolling = newUser(nextId++, args);
                scanned = 0;
                replies.add("*START_ENROL/" + SCANS);
                replies.add("Put Finger");
                break;
            case 'U':
                User changed = newUser(Integer.parseInt(args.substring(0, 2)), args.substring(2).replace("/0/", "/"));
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).id == changed.id) {
                        changed.active = users.get(i).active;
                        users.set(i, changed);
                    }
                }
                replies.add(usersReply());
                break;
            case 'd':
                int id = Integer.parseInt(args);
                users.removeIf(u -> u.id == id);
                replies.add(usersReply());
                break;
            case 'H':
                int count = Integer.parseInt(args);
                replies.add("*H" + ID + "/" + String.join("$", history.subList(0, Math.min(count, history.size()))) + "#");
                break;
            case 'n':
                password = args;
                replies.add("*n" + ID + "/OK");
                break;
            case 'P':
                replies.add("*P" + ID + "/" + firmware + "#");
                break;
            case 'F':
                replies.add("*F" + ID + "/START");
                users.clear();
                history.clear();
                replies.add("*F" + ID + "/OK");
                break;
            case 'R':
                replies.add("*R" + ID + "OK");
                replies.add("*Z" + ID);
                break;
        }
        return replies;
    }

    /** "name#" + start + end + "/" + doors, as "*A" and "*U" carry them. */
    private static User newUser(int id, String args) {
        int hash = args.indexOf('#');
        String times = args.substring(hash + 1, hash + 21);
        return new User(id, args.substring(0, hash), times.substring(0, 10), times.substring(10), args.substring(hash + 22));
    }

    private String usersReply() {
        if (users.isEmpty()) {
            return "*L" + ID + "$NULL#";
        }
        StringBuilder reply = new StringBuilder("*L" + ID);
        for (User u : users) {
            reply.append('$').append(two(u.id)).append('/').append(u.name).append('/').append(u.active ? 1 : 0)
                    .append('/').append(slashed(u.start)).append('/').append(slashed(u.end))
                    .append('/').append(Integer.toHexString(Integer.parseInt(u.doors, 2)));
        }
        return reply.append('#').toString();
    }

    private void setClock(String body) {
        // ddMMyy, the weekday, then HHmmss
        try {
            Date set = new SimpleDateFormat("ddMMyyHHmmss", Locale.UK).parse(body.substring(0, 6) + body.substring(8, 14));
            clockOffset = set.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            // a bad time leaves the clock as it was
        }
    }

    private void record(String name) {
        history.addFirst(name + "/" + format("dd/MM/yy/HH/mm/ss", now()));
    }

    private Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.UK).format(date);
    }

    private static String slashed(String digits) {
        return digits.replaceAll("(..)(?!$)", "$1/");
    }

    private static String two(int n) {
        return String.format(Locale.UK, "%02d", n);
    }
}
