/*
 * Defines a reader controller: callers watch an ObservableState of ReaderState values and push
 * ReaderCommand objects through sendCommand. ReaderState and ReaderCommand are closed hierarchies,
 * because their private constructors allow subclasses only inside their own bodies. The states
 * carry growing context: first a name and ServiceLister, then ReaderEndpoints, then SessionInfo,
 * then a Crypter and Container frames. The ReaderInfo interfaces let code read those shared fields
 * without knowing the exact state. All fields are final, but byte arrays and other references are
 * stored as passed, without copies.
 */
package app.state;

import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;
import app.bluetooth.ServiceLister;
import app.state2.ObservableState;
import emv.apdu.Container;
import emv.apdu.ResponseStreamReader;
import keystore.Crypter;
import kotlin.jvm.internal.DefaultConstructorMarker;

public interface ReaderController {
    ObservableState<ReaderState> getState();
    void sendCommand(ReaderCommand command);

    /**
     * The private constructor seals the hierarchy, so only classes declared inside ReaderState can
     * extend it and an instanceof chain over the nested classes covers every state.
     */
    abstract class ReaderState {
        private ReaderState() { }
        /**
         * A singleton with no data. Test for it by identity or instanceof.
         */
        public static final class Disconnected extends ReaderState {
            public static final Disconnected INSTANCE = new Disconnected();
            private Disconnected() { }
            @Override public String toString() { return "Disconnected"; }
        }
        /**
         * Holds only the name and ServiceLister. It has no endpoints, so it cannot implement
         * ReaderInfo, which requires getEndpoints.
         */
        public static final class ConnectingToPw extends ReaderState {
            private final String name;
            private final ServiceLister transport;
            public ConnectingToPw(String name, ServiceLister transport) {
                this.name = name;
                this.transport = transport;
            }
            public final ServiceLister getTransport() { return transport; }
            public final String getName() { return name; }
            public String toString() { return "ConnectingToPw"; }
        }
        /**
         * The first declared state to implement ReaderInfo. It adds the ReaderEndpoints bundle of
         * two FrameReaders and one FrameWriter.
         */
        public static final class ConnectedToPw extends ReaderState implements ReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            public ConnectedToPw(String name, ServiceLister transport, ReaderEndpoints endpoints) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
            }
            public ServiceLister getTransport() { return transport; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public String getName() { return name; }
            public String toString() { return "ConnectedToPw"; }
        }
        /**
         * The same context as ConnectedToPw plus a payload byte array, kept by reference.
         */
        public static final class AwaitingForPower extends ReaderState implements ReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final byte[] payload;
            public AwaitingForPower(String name, ServiceLister transport, ReaderEndpoints endpoints, byte[] payload) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.payload = payload;
            }
            public ServiceLister getTransport() { return transport; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public final byte[] getPayload() { return payload; }
            public String getName() { return name; }
            public String toString() { return "AwaitingForPower"; }
        }
        /**
         * Adds a nonce array beside the payload. Both arrays are kept as passed, so a caller that
         * mutates them afterwards changes what this state returns.
         */
        public static final class WakingUp extends ReaderState implements ReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final byte[] payload;
            private final byte[] nonce;
            public WakingUp(String name, ServiceLister transport, ReaderEndpoints endpoints, byte[] payload, byte[] nonce) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.payload = payload;
                this.nonce = nonce;
            }
            public ServiceLister getTransport() { return transport; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public final byte[] getPayload() { return payload; }
            public final byte[] getNonce() { return nonce; }
            public String getName() { return name; }
            public String toString() { return "WakingUp"; }
        }
        /**
         * Holds exactly the fields of ConnectedToPw. Only its type and toString tell the two
         * apart.
         */
        public static final class ConnectingToRx extends ReaderState implements ReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            public ConnectingToRx(String name, ServiceLister transport, ReaderEndpoints endpoints) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
            }
            public ServiceLister getTransport() { return transport; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public String getName() { return name; }
            public String toString() { return "ConnectingToRx"; }
        }
        /**
         * Adds SessionInfo and so implements ReaderInfoWithSession. It is the first declared state
         * whose getSession exposes the Rx reader and writer.
         */
        public static final class ConnectedToRx extends ReaderState implements ReaderInfoWithSession {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final SessionInfo session;
            public ConnectedToRx(String name, ServiceLister transport, ReaderEndpoints endpoints, SessionInfo session) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.session = session;
            }
            public ServiceLister getTransport() { return transport; }
            public SessionInfo getSession() { return session; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public String getName() { return name; }
            public String toString() { return "ConnectedToRx"; }
        }
        /**
         * Adds the Crypter, making it an EncryptedReaderInfo. Sent, Received, Timeout and NotSent
         * keep these same five fields and add frame data on top.
         */
        public static final class Encrypted extends ReaderState implements EncryptedReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final SessionInfo session;
            private final Crypter key;
            public Encrypted(String name, ServiceLister transport, ReaderEndpoints endpoints, SessionInfo session, Crypter key) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.session = session;
                this.key = key;
            }
            public ServiceLister getTransport() { return transport; }
            public SessionInfo getSession() { return session; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public Crypter getKey() { return key; }
            public String getName() { return name; }
            public String toString() { return "Encrypted"; }
        }
        /**
         * The encrypted context plus one Container frame and an acknowledged flag, the same pair
         * the Send command carries.
         */
        public static final class Sent extends ReaderState implements EncryptedReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final SessionInfo session;
            private final Crypter key;
            private final Container frame;
            private final boolean acknowledged;
            public Sent(String name, ServiceLister transport, ReaderEndpoints endpoints, SessionInfo session, Crypter key, Container frame, boolean acknowledged) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.session = session;
                this.key = key;
                this.frame = frame;
                this.acknowledged = acknowledged;
            }
            public ServiceLister getTransport() { return transport; }
            public SessionInfo getSession() { return session; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public Crypter getKey() { return key; }
            public final Container getFrame() { return frame; }
            public final boolean isAcknowledged() { return acknowledged; }
            public String getName() { return name; }
            public String toString() { return "Sent"; }
        }
        /**
         * The encrypted context plus two Containers, each with its own getter.
         */
        public static final class Received extends ReaderState implements EncryptedReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final SessionInfo session;
            private final Crypter key;
            private final Container firstFrame;
            private final Container secondFrame;
            /**
             * The constructor takes secondFrame before firstFrame, the reverse of the getter
             * order. Positional callers must pass the second frame first. For example, new
             * Received(..., b, a) makes getFirstFrame return a.
             */
            public Received(String name, ServiceLister transport, ReaderEndpoints endpoints, SessionInfo session, Crypter key, Container secondFrame, Container firstFrame) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.session = session;
                this.key = key;
                this.firstFrame = firstFrame;
                this.secondFrame = secondFrame;
            }
            public ServiceLister getTransport() { return transport; }
            public SessionInfo getSession() { return session; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public Crypter getKey() { return key; }
            public final Container getFirstFrame() { return firstFrame; }
            public final Container getSecondFrame() { return secondFrame; }
            public String getName() { return name; }
            public String toString() { return "Received"; }
        }
        /**
         * The encrypted context plus one Container frame.
         */
        public static final class Timeout extends ReaderState implements EncryptedReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final SessionInfo session;
            private final Crypter key;
            private final Container frame;
            public Timeout(String name, ServiceLister transport, ReaderEndpoints endpoints, SessionInfo session, Crypter key, Container frame) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.session = session;
                this.key = key;
                this.frame = frame;
            }
            public ServiceLister getTransport() { return transport; }
            public SessionInfo getSession() { return session; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public Crypter getKey() { return key; }
            public String getName() { return name; }
            public String toString() { return "Timeout"; }
        }
        /**
         * The encrypted context plus one Container frame, returned by getFrame.
         */
        public static final class NotSent extends ReaderState implements EncryptedReaderInfo {
            private final String name;
            private final ServiceLister transport;
            private final ReaderEndpoints endpoints;
            private final SessionInfo session;
            private final Crypter key;
            private final Container frame;
            public NotSent(String name, ServiceLister transport, ReaderEndpoints endpoints, SessionInfo session, Crypter key, Container frame) {
                this.name = name;
                this.transport = transport;
                this.endpoints = endpoints;
                this.session = session;
                this.key = key;
                this.frame = frame;
            }
            public ServiceLister getTransport() { return transport; }
            public SessionInfo getSession() { return session; }
            public ReaderEndpoints getEndpoints() { return endpoints; }
            public Crypter getKey() { return key; }
            public final Container getFrame() { return frame; }
            public String getName() { return name; }
            public String toString() { return "NotSent"; }
        }
        /**
         * Keeps only endpoints and session, with no name, transport or key. It therefore
         * implements no ReaderInfo interface, and code that calls getName must handle it
         * separately.
         */
        public static final class DisconnectingFromRx extends ReaderState {
            private final ReaderEndpoints endpoints;
            private final SessionInfo session;
            public DisconnectingFromRx(ReaderEndpoints endpoints, SessionInfo session) {
                this.endpoints = endpoints;
                this.session = session;
            }
            public final SessionInfo getSession() { return session; }
            public final ReaderEndpoints getEndpoints() { return endpoints; }
            public String toString() { return "DisconnectingFromRx"; }
        }
        /**
         * Keeps only the endpoints, so no session or key can be read from it.
         */
        public static final class DisconnectingFromPw extends ReaderState {
            private final ReaderEndpoints endpoints;
            public DisconnectingFromPw(ReaderEndpoints endpoints) {
                this.endpoints = endpoints;
            }
            public final ReaderEndpoints getEndpoints() { return endpoints; }
            public String toString() { return "DisconnectingFromPw"; }
        }
        /**
         * A data-free singleton like Disconnected. toString gives its class name.
         */
        public static final class CancellingConnectionAttempt extends ReaderState {
            public static final CancellingConnectionAttempt INSTANCE = new CancellingConnectionAttempt();
            private CancellingConnectionAttempt() { }
            @Override public String toString() { return "CancellingConnectionAttempt"; }
        }
    }
    /**
     * Sealed the same way as ReaderState: the private constructor limits subclasses to the five
     * nested commands.
     */
    abstract class ReaderCommand {
        private ReaderCommand() { }
        /**
         * Carries the name and ServiceLister, the same pair ConnectingToPw and ConnectedToPw hold.
         */
        public static final class Connect extends ReaderCommand {
            private final String name;
            private final ServiceLister transport;
            public Connect(String name, ServiceLister transport) {
                this.name = name;
                this.transport = transport;
            }
            public final String getName() { return name; }
            public final ServiceLister getTransport() { return transport; }
            public String toString() { return "Connect"; }
        }
        /**
         * Carries a payload byte array, the same type AwaitingForPower and WakingUp keep, stored
         * by reference.
         */
        public static final class WakeUp extends ReaderCommand {
            private final byte[] payload;
            public WakeUp(byte[] payload) {
                this.payload = payload;
            }
            public final byte[] getPayload() { return payload; }
            public String toString() { return "WakeUp"; }
        }
        /**
         * Carries a Crypter, the type the encrypted states expose through getKey.
         */
        public static final class Encrypt extends ReaderCommand {
            private final Crypter key;
            public Encrypt(Crypter key) { this.key = key; }
            public final Crypter getKey() { return key; }
            public String toString() { return "Encrypt"; }
        }
        /**
         * Wraps one Container and an acknowledged flag. Its toString appends the frame's own
         * toString, unlike the other commands.
         */
        public static final class Send extends ReaderCommand {
            private final Container frame;
            private final boolean acknowledged;
            public Send(Container frame, boolean acknowledged) {
                this.frame = frame;
                this.acknowledged = acknowledged;
            }
            // Default-argument constructor: acknowledged defaults to true when bit 2 of the mask is set
            public Send(Container frame, boolean acknowledged, int mask, DefaultConstructorMarker marker) {
                // Only bit 2 of the mask is read. For example, mask 2 with acknowledged false
                // still yields true, while mask 0 keeps the value passed.
                this(frame, (mask & 2) != 0 ? true : acknowledged);
            }
            public final Container getFrame() { return frame; }
            public final boolean isAcknowledged() { return acknowledged; }
            public String toString() { return "Send [" + frame + "]"; }
        }
        /**
         * A data-free singleton command.
         */
        public static final class Disconnect extends ReaderCommand {
            public static final Disconnect INSTANCE = new Disconnect();
            private Disconnect() { }
            public String toString() { return "Disconnect"; }
        }
    }
    /**
     * Bundles two FrameReaders and a FrameWriter. Every connected state from ConnectedToPw on
     * holds one, and so do both disconnecting states.
     */
    final class ReaderEndpoints {
        private final FrameReader readChannel;
        private final FrameReader transportB;
        private final FrameWriter writeChannel;
        public ReaderEndpoints(FrameReader readChannel, FrameReader transportB, FrameWriter writeChannel) {
            this.readChannel = readChannel;
            this.transportB = transportB;
            this.writeChannel = writeChannel;
        }
        /**
         * Returns the second constructor argument, held as transportB, while getReadChannel
         * returns the first. Argument order alone decides which reader is which.
         */
        public final FrameReader getStatusChannel() { return transportB; }
        public final FrameWriter getWriteChannel() { return writeChannel; }
        public final FrameReader getReadChannel() { return readChannel; }
    }
    /**
     * Pairs a ResponseStreamReader with a FrameWriter. The connected-to-Rx, encrypted and
     * DisconnectingFromRx states carry it.
     */
    final class SessionInfo {
        private final ResponseStreamReader keyStore;
        private final FrameWriter endpoints;
        public SessionInfo(ResponseStreamReader keyStore, FrameWriter endpoints) {
            this.keyStore = keyStore;
            this.endpoints = endpoints;
        }
        /**
         * Returns the ResponseStreamReader passed first, held in keyStore. getRxWriter returns the
         * FrameWriter passed second, held in endpoints.
         */
        public final ResponseStreamReader getRxChannel() { return keyStore; }
        public final FrameWriter getRxWriter() { return endpoints; }
    }
    /**
     * A common view over states that have a name, transport and endpoints. ConnectedToPw,
     * AwaitingForPower, WakingUp and ConnectingToRx implement it directly.
     */
    interface ReaderInfo {
        ServiceLister getTransport();
        ReaderEndpoints getEndpoints();
        String getName();
    }
    /**
     * Adds SessionInfo. ConnectedToRx implements it directly, and the encrypted states implement
     * it through EncryptedReaderInfo.
     */
    interface ReaderInfoWithSession extends ReaderInfo {
        SessionInfo getSession();
    }
    /**
     * Adds the Crypter. Encrypted, Sent, Received, Timeout and NotSent implement it.
     */
    interface EncryptedReaderInfo extends ReaderInfoWithSession {
        Crypter getKey();
    }
}
