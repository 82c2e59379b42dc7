/*
 * Stand-in for a card reader device (the Bluetooth Classic model, "MirivoV1"). It is the peer at
 * the transport seam: what BluetoothService.openDevice hands back as a ServiceLister, with one SPP
 * service holding one characteristic whose reader and writer are in-memory pipes. A thread on the
 * device side reassembles the host's frames (six-byte header, payload, XOR checksum), drops a frame
 * whose checksum is damaged, and answers each request with a frame of the same type and id.
 * Payloads are TLV where the protocol has them. The device can also send frames of its own (a
 * transaction canceled on it ends with one), and it restarts on its reset command, into the
 * software it was sent (its version one release up).
 */
package standin.reader;

import app.bluetooth.CharacteristicChannel;
import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;
import app.bluetooth.GattClient;
import app.bluetooth.Identified;
import app.bluetooth.ServiceLister;
import app.bluetooth.WritableCharacteristic;
import app.diagnostics.ByteSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FakeCardReader implements ServiceLister {

    /** The serial-port profile: service and characteristic both carry it. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int READER_INFO = 0x101;
    public static final int CARD_STATUS = 0x102;
    public static final int CANCEL = 0x403;
    /** A transaction's start; a cancel ends the transaction, whose end (0x405, status 18: canceled) the device reports first. */
    public static final int TRANSACTION_START = 0x401;
    public static final int TRANSACTION_END = 0x405;
    public static final int DISPLAY_TEXT = 0x501;
    /** The command that restarts the device (a configuration's RESET_DEVICE): answered, then the link drops. */
    public static final int RESTART = 0x104;
    /** Frames the device sends on its own when a card comes or goes. */
    public static final int CARD_INSERTED = 0x8193;
    public static final int CARD_REMOVED = 0x8194;
    public static final int CARD_SWIPED = 0x8195;
    public static final int CARD_TAPPED = 0x8196;

    /** The link writes at most this many bytes at a time, as a radio would. */
    private static final int CHUNK = 20;
    private static final byte[] CLOSED = new byte[0];

    private final String name;
    private final long serialNumber;
    private volatile boolean cardInserted;
    private volatile String displayText;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, int[]> statusById = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> payloadById = new ConcurrentHashMap<>();
    private final java.util.Set<Integer> unanswered = ConcurrentHashMap.newKeySet();
    private volatile Link link;
    private volatile boolean transacting;
    /** The last part of the software version: a restart installs the software sent before it, one release up. */
    private volatile int release;

    public FakeCardReader(String name, long serialNumber) {
        this.name = name;
        this.serialNumber = serialNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Opens a fresh link each time the host connects; its device thread answers until closed. */
    @Override
    public synchronized List<GattClient> listServices() {
        if (link != null) {
            link.close();
        }
        link = new Link();
        Thread device = new Thread(link::serve, name + "-device");
        device.setDaemon(true);
        device.start();
        final Link current = link;
        GattClient service = new GattClient() {
            @Override
            public List<Identified> getServices() {
                return Collections.singletonList(current);
            }

            @Override
            public UUID getUuid() {
                return SPP_UUID;
            }

            @Override
            public void close() {
                current.close();
            }
        };
        return Collections.singletonList(service);
    }

    public void setCardInserted(boolean inserted) {
        this.cardInserted = inserted;
    }

    /** A card goes into the slot: the device tells the host with a frame of its own. */
    public void insertCard() {
        cardInserted = true;
        send(CARD_INSERTED, 0, new byte[0]);
    }

    public void removeCard() {
        cardInserted = false;
        send(CARD_REMOVED, 0, new byte[0]);
    }

    public void swipeCard() {
        send(CARD_SWIPED, 0, new byte[0]);
    }

    public void tapCard() {
        send(CARD_TAPPED, 0, new byte[0]);
    }

    /** The text the host last asked the display to show (Windows-1252, after the style header). */
    public String getDisplayText() {
        return displayText;
    }

    /** Every well-formed frame the host sent, in order. */
    public List<byte[]> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** How the device answers command id from now on: its status byte and payload. */
    public void answer(int id, int status, byte[] payload) {
        statusById.put(id, new int[] {status});
        payloadById.put(id, payload);
    }

    /** From now on the device gives command id no answer, as a reader whose firmware hangs on it. */
    public void ignore(int id) {
        unanswered.add(id);
    }

    /** Sends a frame of the device's own (a card event, a prompt): it answers no request, so its type is 0. */
    public void send(int id, int status, byte[] payload) {
        Link current = link;
        if (current == null) {
            throw new IllegalStateException("not connected");
        }
        current.toHost(frame(0, id, status, payload));
    }

    /** Breaks the link as a reader that is switched off: the host's reader ends. */
    public void powerOff() {
        Link current = link;
        if (current != null) {
            current.close();
        }
    }

    /** Frame layout: type, id (2), status, payload length (2), payload, XOR of all before it. */
    public static byte[] frame(int type, int id, int status, byte[] payload) {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) type;
        frame[1] = (byte) (id >> 8);
        frame[2] = (byte) id;
        frame[3] = (byte) status;
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        frame[frame.length - 1] = xor(frame, frame.length - 1);
        return frame;
    }

    static byte xor(byte[] bytes, int length) {
        int x = 0;
        for (int i = 0; i < length; i++) {
            x ^= bytes[i] & 0xFF;
        }
        return (byte) x;
    }

    /** One BER-TLV element with a one-byte tag and a short length. */
    public static byte[] tlv(int tag, byte... value) {
        byte[] element = new byte[value.length + 2];
        element[0] = (byte) tag;
        element[1] = (byte) value.length;
        System.arraycopy(value, 0, element, 2, value.length);
        return element;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** What the device answers to a request, by command id. */
    private byte[] reply(byte[] request) {
        int type = request[0] & 0xFF;
        int id = (request[1] & 0xFF) << 8 | request[2] & 0xFF;
        byte[] payload = Arrays.copyOfRange(request, 6, request.length - 1);
        int[] status = statusById.get(id);
        if (status != null) {
            return frame(type, id, status[0], payloadById.get(id));
        }
        switch (id) {
            case READER_INFO:
                byte[] info = readerInfo(serialNumber);
                info[11] = (byte) release; // the software version (tag 1)
                return frame(type, id, 0, info);
            case CARD_STATUS:
                return frame(type, id, 0, new byte[] {(byte) (cardInserted ? 1 : 0)});
            case DISPLAY_TEXT:
                displayText = payload.length > 6
                        ? new String(payload, 6, payload.length - 6, java.nio.charset.Charset.forName("windows-1252")) : "";
                return frame(type, id, 0, new byte[0]);
            default:
                // Commands carried for the backend are acknowledged with result code 0 (tag 0x14)
                return frame(type, id, 0, tlv(0x14, (byte) 0));
        }
    }

    /**
     * The reader-info reply: serial number (tag 3, class 4), software and firmware versions (tags 1
     * and 9, four numbers each), PIN tries (tag 7: tries, active), capabilities (tag 12).
     */
    public static byte[] readerInfo(long s) {
        return concat(
                tlv(0x83, (byte) (s >> 24), (byte) (s >> 16), (byte) (s >> 8), (byte) s),
                tlv(0x81, (byte) 1, (byte) 0, (byte) 0, (byte) 0),
                tlv(0x89, (byte) 1, (byte) 0, (byte) 0, (byte) 0),
                tlv(0x47, (byte) 3, (byte) 1),
                tlv(0x4C, (byte) 0, (byte) 0x11));
    }

    /** The in-memory SPP link: a characteristic that reads and writes. */
    private final class Link implements CharacteristicChannel, WritableCharacteristic {
        private final BlockingQueue<byte[]> fromHost = new LinkedBlockingQueue<>();
        private final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
        private volatile boolean closed;

        @Override
        public UUID getUuid() {
            return SPP_UUID;
        }

        @Override
        public FrameReader openReader() {
            return new FrameReader() {
                @Override
                public ByteSource read() {
                    try {
                        byte[] chunk = closed && toHost.isEmpty() ? CLOSED : toHost.take();
                        if (chunk == CLOSED) {
                            toHost.offer(CLOSED);
                            return null;
                        }
                        return ByteSource.COMPANION.wrap(chunk, 0, chunk.length);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }

                @Override
                public void close() {
                    Link.this.close();
                }
            };
        }

        @Override
        public FrameWriter openStream() {
            return new FrameWriter() {
                @Override
                public void writeFrame(ByteSource source) throws IOException {
                    if (closed) {
                        throw new IOException("link closed");
                    }
                    fromHost.offer(source.copyRange(0, source.getSize()));
                }

                @Override
                public void close() {
                    Link.this.close();
                }
            };
        }

        void toHost(byte[] frame) {
            for (int at = 0; at < frame.length; at += CHUNK) {
                toHost.offer(Arrays.copyOfRange(frame, at, Math.min(frame.length, at + CHUNK)));
            }
        }

        /** The device side: reassemble, check, answer. */
        void serve() {
            byte[] pending = new byte[0];
            try {
                while (!closed) {
                    byte[] chunk = fromHost.poll(100, TimeUnit.MILLISECONDS);
                    if (chunk == null) {
                        continue;
                    }
                    pending = concat(pending, chunk);
                    while (pending.length >= 6) {
                        int size = 7 + ((pending[4] & 0xFF) << 8 | pending[5] & 0xFF);
                        if (pending.length < size) {
                            break;
                        }
                        byte[] request = Arrays.copyOf(pending, size);
                        pending = Arrays.copyOfRange(pending, size, pending.length);
                        if (xor(request, size - 1) != request[size - 1]) {
                            continue; // a damaged frame gets no answer
                        }
                        received.add(request);
                        int id = (request[1] & 0xFF) << 8 | request[2] & 0xFF;
                        if (id == CANCEL && transacting) {
                            toHost(frame(0, TRANSACTION_END, 18, new byte[0]));
                        }
                        transacting = id == TRANSACTION_START || transacting && id != CANCEL;
                        if (!unanswered.contains(id)) {
                            toHost(reply(request));
                        }
                        if (id == RESTART) {
                            release++;
                            close();
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void close() {
            if (!closed) {
                closed = true;
                toHost.offer(CLOSED);
            }
        }
    }
}
