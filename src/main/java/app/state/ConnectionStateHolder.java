/*
 * Describes a connection state machine: callers submit ConnectionAction values through dispatch
 * and observe ConnectionState values through getState. Both base classes have private
 * constructors, so only the subclasses nested here can extend them, and the sets of actions and
 * states are closed. Actions carry the inputs: Connect has an address and config, Send has a frame
 * and an acknowledge flag, and Disconnect has none. States holding a session and link implement
 * ReaderInfoProvider, and NotSent, Received, Sent and Timeout also hold a frame.
 */
package app.state;

import app.bluetooth.FrameWriter;
import app.bluetooth.ServiceLister;
import app.state2.ObservableState;
import emv.apdu.Container;
import emv.apdu.ContainerStreamReader;
import kotlin.jvm.internal.DefaultConstructorMarker;

public interface ConnectionStateHolder {
    void dispatch(ConnectionAction action);
    ObservableState<ConnectionState> getState();

    static abstract class ConnectionAction {
        /**
         * Only Connect, Disconnect and Send, nested in this class, can call this constructor.
         */
        private ConnectionAction() {
        }

        public static final class Connect extends ConnectionAction {
            private final String address;
            private final ServiceLister config;

            /**
             * Both values are stored as given, with no null or format checks.
             */
            public Connect(String address, ServiceLister bleConfig) {
                super();
                this.address = address;
                this.config = bleConfig;
            }

            public final String getAddress() {
                return this.address;
            }

            public final ServiceLister getConfig() {
                return this.config;
            }

            @Override // java.lang.Object
            public String toString() {
                // Prints only the action name, so address and config never appear in logs built
                // from toString.
                return "Connect";
            }
        }

        public static final class Disconnect extends ConnectionAction {
            /**
             * Disconnect has no fields, so a single shared instance serves every request; type
             * checks and identity comparisons both work.
             */
            public static final Disconnect INSTANCE = new Disconnect();

            private Disconnect() {
                super();
            }

            @Override // java.lang.Object
            public String toString() {
                return "Disconnect";
            }
        }

        public static final class Send extends ConnectionAction {
            private final Container frame;
            private final boolean acknowledge;

            /**
             * acknowledge records whether an acknowledgement is requested for this frame.
             */
            public Send(Container frame, boolean ackRequest) {
                super();
                this.frame = frame;
                this.acknowledge = ackRequest;
            }

            // Bit 2 of the mask selects the default acknowledge value (true).
            public Send(Container frame, boolean ackRequest, int defaultsMask, DefaultConstructorMarker marker) {
                // For example, defaultsMask 2 with ackRequest false gives acknowledge true, while
                // defaultsMask 0 keeps ackRequest as passed. The marker is never read and only
                // keeps this signature distinct from the two-argument constructor.
                this(frame, (defaultsMask & 2) != 0 ? true : ackRequest);
            }

            public final Container getFrame() {
                return this.frame;
            }

            public final boolean getAcknowledge() {
                return this.acknowledge;
            }

            @Override // java.lang.Object
            public String toString() {
                // The frame and the flag are left out of the printed text.
                return "Send";
            }
        }
    }

    static abstract class ConnectionState {
        /**
         * Only the state classes nested below can call this constructor, which keeps the set of
         * states closed.
         */
        private ConnectionState() {
        }

        public static final class Connecting extends ConnectionState {
            private final String address;
            private final ServiceLister config;

            /**
             * Holds the same two values as a Connect action, with the same getters.
             */
            public Connecting(String address, ServiceLister bleConfig) {
                super();
                this.address = address;
                this.config = bleConfig;
            }

            public final String getAddress() {
                return this.address;
            }

            public final ServiceLister getConfig() {
                return this.config;
            }

            @Override // java.lang.Object
            public String toString() {
                return "Connecting";
            }
        }

        public static final class Disconnected extends ConnectionState {
            /**
             * Disconnected carries no data, so one shared instance represents it everywhere.
             */
            public static final Disconnected INSTANCE = new Disconnected();

            private Disconnected() {
                super();
            }

            @Override // java.lang.Object
            public String toString() {
                return "Disconnected";
            }
        }

        public static final class Disconnecting extends ConnectionState {
            /**
             * Like Disconnected, this has no fields and is used through a single instance.
             */
            public static final Disconnecting INSTANCE = new Disconnecting();

            private Disconnecting() {
                super();
            }

            @Override // java.lang.Object
            public String toString() {
                return "Disconnecting";
            }
        }

        public static final class Invalid extends ConnectionState {
            /**
             * Field-free singleton, like the other data-less states.
             */
            public static final Invalid INSTANCE = new Invalid();

            private Invalid() {
                super();
            }

            @Override // java.lang.Object
            public String toString() {
                return "Invalid";
            }
        }

        public static final class NotSent extends ConnectionState implements ReaderInfoProvider {
            private final ContainerStreamReader session;
            private final FrameWriter link;
            private final Container frame;

            /**
             * Holds session, link and frame; session and link are exposed through
             * ReaderInfoProvider, and the frame through getFrame.
             */
            public NotSent(ContainerStreamReader session, FrameWriter link, Container frame) {
                super();
                this.session = session;
                this.link = link;
                this.frame = frame;
            }

            @Override // app.state.ReaderInfoProvider
            public ContainerStreamReader getSession() {
                return this.session;
            }

            @Override // app.state.ReaderInfoProvider
            public FrameWriter getLink() {
                return this.link;
            }

            public final Container getFrame() {
                return this.frame;
            }

            @Override // java.lang.Object
            public String toString() {
                return "NotSent";
            }
        }

        public static final class Ready extends ConnectionState implements ReaderInfoProvider {
            private final ContainerStreamReader session;
            private final FrameWriter link;

            /**
             * Holds session and link only, with no frame attached.
             */
            public Ready(ContainerStreamReader session, FrameWriter link) {
                super();
                this.session = session;
                this.link = link;
            }

            @Override // app.state.ReaderInfoProvider
            public ContainerStreamReader getSession() {
                return this.session;
            }

            @Override // app.state.ReaderInfoProvider
            public FrameWriter getLink() {
                return this.link;
            }

            @Override // java.lang.Object
            public String toString() {
                return "Ready";
            }
        }

        public static final class Received extends ConnectionState implements ReaderInfoProvider {
            private final ContainerStreamReader session;
            private final FrameWriter link;
            private final Container frame;
            private final Container ackFrame;

            /**
             * Holds two frames, frame and ackFrame, besides session and link.
             */
            public Received(ContainerStreamReader session, FrameWriter link, Container frame, Container ackFrame) {
                super();
                this.session = session;
                this.link = link;
                this.frame = frame;
                this.ackFrame = ackFrame;
            }

            @Override // app.state.ReaderInfoProvider
            public ContainerStreamReader getSession() {
                return this.session;
            }

            @Override // app.state.ReaderInfoProvider
            public FrameWriter getLink() {
                return this.link;
            }

            public final Container getFrame() {
                return this.frame;
            }

            public final Container getAckFrame() {
                return this.ackFrame;
            }

            @Override // java.lang.Object
            public String toString() {
                // Unlike most states, toString includes data, printing both frames through their
                // own toString.
                return "Received (" + this.frame + ", " + this.ackFrame + ")";
            }
        }

        public static final class Sent extends ConnectionState implements ReaderInfoProvider {
            private final ContainerStreamReader session;
            private final FrameWriter link;
            private final Container frame;
            private final boolean acknowledged;

            /**
             * acknowledged is a plain flag stored alongside the frame.
             */
            public Sent(ContainerStreamReader session, FrameWriter link, Container frame, boolean acknowledged) {
                super();
                this.session = session;
                this.link = link;
                this.frame = frame;
                this.acknowledged = acknowledged;
            }

            @Override // app.state.ReaderInfoProvider
            public ContainerStreamReader getSession() {
                return this.session;
            }

            @Override // app.state.ReaderInfoProvider
            public FrameWriter getLink() {
                return this.link;
            }

            public final Container getFrame() {
                return this.frame;
            }

            public final boolean getAcknowledged() {
                return this.acknowledged;
            }

            @Override // java.lang.Object
            public String toString() {
                // Includes the frame in the printed text but not the acknowledged flag.
                return "Sent (" + this.frame + ")";
            }
        }

        public static final class Timeout extends ConnectionState implements ReaderInfoProvider {
            private final ContainerStreamReader session;
            private final FrameWriter link;
            private final Container frame;

            /**
             * Keeps the frame together with session and link; only session and link have getters.
             */
            public Timeout(ContainerStreamReader session, FrameWriter link, Container frame) {
                super();
                this.session = session;
                this.link = link;
                this.frame = frame;
            }

            @Override // app.state.ReaderInfoProvider
            public ContainerStreamReader getSession() {
                return this.session;
            }

            @Override // app.state.ReaderInfoProvider
            public FrameWriter getLink() {
                return this.link;
            }

            @Override // java.lang.Object
            public String toString() {
                // Prints only the state name, leaving out the stored frame.
                return "Timeout";
            }
        }
    }
}
