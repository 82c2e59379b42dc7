/*
 * Stand-in for a card reader device of the Bluetooth Low Energy model ("MirivoV2"), the fake reader
 * extended for V2. It is the peer at the transport seam: what BluetoothService.openDevice hands
 * back as a ServiceLister, with the base service holding the TX, RX, CN and PW characteristics
 * (ReaderUuids) over in-memory queues. PW notifies the power flag ('1' on, '0' asleep), CN holds
 * the reader's value and takes the wake-up write (that value enciphered under the paired key), TX
 * takes the host's frames and RX carries the answers. It does the device's side of pairing (ECDH P-256, CMAC commitments and nonces, the
 * six-digit comparison code, HKDF "ENC" session key checked by its KCV) and, once paired, the AES
 * framing with the SHA-256 digest. Frames: FakeCardReader.frame inside a type-17 outer frame. Its
 * restart command (FakeCardReader.RESTART) ends every open stream, and it powers up again with its
 * software one release up (the update it was sent installed).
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
import app.state.ReaderUuids;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.HKDFBytesGenerator;
import org.spongycastle.crypto.macs.CMac;
import org.spongycastle.crypto.params.HKDFParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.math.ec.ECPoint;

public final class FakeV2Reader implements ServiceLister {

    public static final int PAIR_KEY = 0x801;
    public static final int PAIR_CONFIRM = 0x802;
    public static final int PAIR_NONCE = 0x803;
    public static final int PAIR_COMPARE = 0x804;
    public static final int PAIR_FINISH = 0x805;

    private static final byte[] CLOSED = new byte[0];
    private static final int CHUNK = 20;

    private final String name;
    private volatile boolean hostEncrypts;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, byte[]> payloadById = new ConcurrentHashMap<>();
    private final Channel pw = new Channel(ReaderUuids.getPwUuid());
    private final Channel cn = new Channel(ReaderUuids.getCnUuid());
    private final Channel tx = new Channel(ReaderUuids.getTxUuid());
    private final Channel rx = new Channel(ReaderUuids.getRxUuid());
    private volatile byte[] key;
    private volatile boolean breakNextDigest;
    private volatile int displayedCode = -1;
    private final List<Integer> received = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final java.util.Set<Integer> unanswered = ConcurrentHashMap.newKeySet();
    /** Whether a transaction it started (0x401) runs: a cancel (0x403) of it is answered after its end (0x405, status 18). */
    private volatile boolean transacting;
    /** The last part of the software version: a restart installs the software sent before it, one release up. */
    private volatile int release;

    // Pairing, the device's side
    private final ECParameterSpec curve = ECNamedCurveTable.getParameterSpec("prime256v1");
    private BigInteger privateKey;
    private byte[] publicKey;
    private byte[] hostX;
    private byte[] sharedSecret;
    private byte[] hostCommitment;
    private byte[] hostNonce;
    private final byte[] nonce = new byte[16];
    private final byte[] cnValue = new byte[16];

    /** A reader already paired with key (32 bytes), or an unpaired one when key is null. */
    public FakeV2Reader(String name, byte[] key) {
        this.name = name;
        this.key = key;
        random.nextBytes(nonce);
        random.nextBytes(cnValue);
        pw.notify(new byte[] {'1'});
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<GattClient> listServices() {
        GattClient base = new GattClient() {
            @Override
            public List<Identified> getServices() {
                return Arrays.asList(tx, rx, cn, pw);
            }

            @Override
            public UUID getUuid() {
                return ReaderUuids.getBaseUuid();
            }

            @Override
            public void close() {
            }
        };
        return List.of(base);
    }

    /** The session key that pairing left in the reader (null before). */
    public byte[] getKey() {
        return key;
    }

    /** The code the reader shows for comparison, -1 before it shows one. */
    public int getDisplayedCode() {
        return displayedCode;
    }

    /** The ids of the host's requests, in the order they came. */
    public List<Integer> getReceived() {
        return received;
    }

    /** How the device answers command id from now on (status 0). */
    public void answer(int id, byte[] payload) {
        payloadById.put(id, payload);
    }

    /** From now on the device gives command id no answer (as FakeCardReader.ignore). */
    public void ignore(int id) {
        unanswered.add(id);
    }

    /** Sends a frame of the device's own (a card event, a prompt): type 0x80, encrypted once the host encrypts. */
    public void send(int id, int status, byte[] payload) {
        try {
            toHost(FakeCardReader.frame(0x80, id, status, payload), hostEncrypts);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The next encrypted answer carries a digest that does not match its content. */
    public void breakNextDigest() {
        breakNextDigest = true;
    }

    /**
     * The wake-up written to CN: a paired reader wakes only for its CN value enciphered under its
     * key (AES/CBC, zero IV), and powers up a moment later.
     */
    private void wakeUp(byte[] chain) throws IOException {
        if (key != null) {
            byte[] expected = cnValue.clone();
            crypt(Cipher.ENCRYPT_MODE, expected, 0, expected.length);
            if (!Arrays.equals(expected, chain)) {
                return;
            }
        }
        Thread power = new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            pw.notify(new byte[] {'1'});
        });
        power.setDaemon(true);
        power.start();
    }

    /** The reader falls asleep: PW notifies '0'. */
    public void sleep() {
        pw.notify(new byte[] {'0'});
    }

    private void fromHost(byte[] outer) throws IOException {
        int length = (outer[4] & 0xFF) << 8 | outer[5] & 0xFF;
        boolean encrypted = (outer[1] & 0x80) != 0;
        hostEncrypts = encrypted;
        byte[] inner;
        if (encrypted) {
            byte[] plain = outer.clone();
            crypt(Cipher.DECRYPT_MODE, plain, 6, length);
            byte[] digest = sha256(plain, 0, 6 + length - 32);
            if (!Arrays.equals(digest, Arrays.copyOfRange(plain, 6 + length - 32, 6 + length))) {
                return; // a request that fails its digest gets no answer
            }
            int innerLength = (plain[12] & 0xFF) << 8 | plain[13] & 0xFF;
            inner = Arrays.copyOfRange(plain, 14, 14 + innerLength);
        } else {
            inner = Arrays.copyOfRange(outer, 6, 6 + length);
        }
        int type = inner[0] & 0xFF;
        int id = (inner[1] & 0xFF) << 8 | inner[2] & 0xFF;
        byte[] payload = Arrays.copyOfRange(inner, 6, inner.length - 1);
        received.add(id);
        if (unanswered.contains(id)) {
            return;
        }
        if (id == FakeCardReader.CANCEL && transacting) { // the transaction canceled on it ends first, as on FakeCardReader
            send(FakeCardReader.TRANSACTION_END, 18, new byte[0]);
        }
        transacting = id == FakeCardReader.TRANSACTION_START || transacting && id != FakeCardReader.CANCEL;
        byte[] answer;
        int status = 0;
        switch (id) {
            case PAIR_KEY:
                if (payload[0] == 1) {
                    // A paired host proves its key by the key's check value (E(k, 0), first three bytes).
                    status = key != null && Arrays.equals(Arrays.copyOf(aesBlock(key, new byte[16]), 3),
                            Arrays.copyOfRange(payload, 3, payload.length)) ? 0 : 1;
                    answer = new byte[0];
                    break;
                }
                answer = counted(startPairing(Arrays.copyOfRange(payload, 3, payload.length)));
                break;
            case PAIR_CONFIRM:
                hostCommitment = payload;
                answer = counted(cmac(nonce, publicKey, hostX, new byte[] {0}));
                break;
            case PAIR_NONCE:
                hostNonce = payload;
                boolean committed = Arrays.equals(hostCommitment, cmac(hostNonce, hostX, publicKey, new byte[] {0}));
                status = committed ? 0 : 1;
                answer = committed ? counted(nonce) : new byte[0];
                break;
            case PAIR_COMPARE:
                byte[] mac = cmac(hostNonce, hostX, publicKey, nonce);
                displayedCode = (int) ((((mac[12] & 0xFFL) << 24) | ((mac[13] & 0xFF) << 16) | ((mac[14] & 0xFF) << 8) | (mac[15] & 0xFF)) % 1000000L);
                answer = new byte[0];
                break;
            case PAIR_FINISH:
                byte[] sessionKey = hkdf(sharedSecret);
                byte[] check = Arrays.copyOfRange(aesBlock(sessionKey, new byte[16]), 13, 16);
                boolean matches = Arrays.equals(check, Arrays.copyOfRange(payload, 2, 5));
                status = matches ? 0 : 1;
                if (matches) {
                    key = sessionKey;
                }
                answer = new byte[0];
                break;
            default:
                byte[] given = payloadById.get(id);
                answer = given != null ? given : id == 0x101 ? readerInfo()
                        : id == 0x102 ? new byte[] {0} // card status: no card in the slot
                        : FakeCardReader.tlv(0x14, (byte) 0);
        }
        toHost(FakeCardReader.frame(type, id, status, answer), encrypted);
        if (id == FakeCardReader.RESTART) {
            release++;
            for (Channel channel : List.of(pw, cn, tx, rx)) {
                channel.drop();
            }
            pw.notify(new byte[] {'1'});
        }
    }

    private byte[] readerInfo() {
        byte[] info = FakeCardReader.readerInfo(name.hashCode());
        info[11] = (byte) release; // the software version (tag 1)
        return info;
    }

    /** The reader's pairing values go out as [type 0][length][bytes]. */
    private static byte[] counted(byte[] bytes) {
        byte[] out = new byte[bytes.length + 2];
        out[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, out, 2, bytes.length);
        return out;
    }

    private byte[] startPairing(byte[] hostKey) {
        ECPoint host = curve.getCurve().decodePoint(hostKey);
        privateKey = new BigInteger(256, random).mod(curve.getN().subtract(BigInteger.ONE)).add(BigInteger.ONE);
        byte[] own = curve.getG().multiply(privateKey).normalize().getEncoded(false);
        publicKey = Arrays.copyOfRange(own, 1, own.length);
        hostX = host.normalize().getAffineXCoord().getEncoded();
        sharedSecret = host.multiply(privateKey).normalize().getAffineXCoord().getEncoded();
        return own;
    }

    /** Wraps an answer in the outer frame, enciphered with the digest when the request was. */
    private void toHost(byte[] inner, boolean encrypted) throws IOException {
        byte[] outer;
        if (encrypted) {
            int body = 8 + inner.length + 32;
            body += 16 - body % 16;
            outer = new byte[6 + body + 1];
            random.nextBytes(outer);
            header(outer, 0x80, body);
            outer[6] = inner[1];
            outer[7] = inner[2];
            Arrays.fill(outer, 8, 12, (byte) 0);
            outer[12] = (byte) (inner.length >> 8);
            outer[13] = (byte) inner.length;
            System.arraycopy(inner, 0, outer, 14, inner.length);
            byte[] digest = sha256(outer, 0, 6 + body - 32);
            if (breakNextDigest) {
                breakNextDigest = false;
                digest[0] ^= 1;
            }
            System.arraycopy(digest, 0, outer, 6 + body - 32, 32);
            crypt(Cipher.ENCRYPT_MODE, outer, 6, body);
        } else {
            outer = new byte[6 + inner.length + 1];
            header(outer, 0, inner.length);
            System.arraycopy(inner, 0, outer, 6, inner.length);
        }
        byte sum = 0;
        for (int i = 0; i < outer.length - 1; i++) {
            sum ^= outer[i];
        }
        outer[outer.length - 1] = sum;
        for (int at = 0; at < outer.length; at += CHUNK) {
            rx.notify(Arrays.copyOfRange(outer, at, Math.min(outer.length, at + CHUNK)));
        }
    }

    private static void header(byte[] outer, int flags, int length) {
        outer[0] = 17;
        outer[1] = (byte) flags;
        outer[2] = 0;
        outer[3] = 0;
        outer[4] = (byte) (length >> 8);
        outer[5] = (byte) length;
    }

    private void crypt(int mode, byte[] data, int offset, int length) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            cipher.doFinal(data, offset, length, data, offset);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] sha256(byte[] data, int offset, int length) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data, offset, length);
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] cmac(byte[] key, byte[]... parts) {
        CMac mac = new CMac(new AESEngine());
        mac.init(new KeyParameter(key));
        for (byte[] part : parts) {
            mac.update(part, 0, part.length);
        }
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] hkdf(byte[] secret) {
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(secret, new byte[0], "ENC".getBytes()));
        byte[] out = new byte[32];
        hkdf.generateBytes(out, 0, out.length);
        return out;
    }

    private static byte[] aesBlock(byte[] key, byte[] block) {
        AESEngine aes = new AESEngine();
        aes.init(true, new KeyParameter(key));
        byte[] out = new byte[16];
        aes.processBlock(block, 0, out, 0);
        return out;
    }

    /** One characteristic: notifications queued for the host, writes handed to the device. */
    private final class Channel implements CharacteristicChannel, WritableCharacteristic {
        private final UUID uuid;
        private volatile BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();

        Channel(UUID uuid) {
            this.uuid = uuid;
        }

        void notify(byte[] value) {
            toHost.offer(value);
        }

        /** The reader restarts: the host's open stream ends. */
        void drop() {
            BlockingQueue<byte[]> open = toHost;
            toHost = new LinkedBlockingQueue<>();
            open.offer(CLOSED);
        }

        @Override
        public UUID getUuid() {
            return uuid;
        }

        @Override
        public FrameReader openReader() {
            if (this == cn) {
                toHost.offer(cnValue);
            }
            final BlockingQueue<byte[]> queue = toHost;
            return new FrameReader() {
                @Override
                public ByteSource read() {
                    try {
                        byte[] value = queue.take();
                        if (value == CLOSED) {
                            queue.offer(CLOSED);
                            return null;
                        }
                        return ByteSource.COMPANION.wrap(value, 0, value.length);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }

                @Override
                public void close() {
                    queue.offer(CLOSED);
                    if (queue == toHost) {
                        toHost = new LinkedBlockingQueue<>();
                    }
                }
            };
        }

        @Override
        public FrameWriter openStream() {
            return new FrameWriter() {
                @Override
                public void writeFrame(ByteSource source) throws IOException {
                    byte[] bytes = source.copyRange(0, source.getSize());
                    if (Channel.this == tx) {
                        fromHost(bytes);
                    } else {
                        wakeUp(bytes);
                    }
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public void close() {
        }
    }
}
