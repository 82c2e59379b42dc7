/*
 * Hierarchy of reader link states (Connected, Disconnected and Sleeping), each carrying the
 * reader's name and CardReaderInfo through the shared abstract getters. Connected adds the current
 * ValidationResult session, a PendingAction for what the link does next, and a secure flag.
 * Disconnected adds one flag that is exposed through both isAutoReconnect and isRemoved. Each
 * toString returns only the state name, so a logged state shows no name or device details.
 */
package printer.link;

import app.cardreader.CardReaderInfo;

import app.cardreader.ValidationResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ConnectionState {

    
    public static final class Connected extends ConnectionState {

        
        private final String name;
        
        private final CardReaderInfo device;
        
        private final ValidationResult session;
        
        /**
         * What the connected link does next: the None or Completed singleton, or a Backoff, Send
         * or Wait carrying its own timing.
         */
        private final PendingAction pending;
        
        private final boolean secure;

        public Connected(String name, CardReaderInfo device, ValidationResult session, PendingAction pending, boolean secure) {
            super(null);
            this.name = name;
            this.device = device;
            this.session = session;
            this.pending = pending;
            this.secure = secure;
        }

        /**
         * Default-argument constructor: mask bit 16 (the fifth parameter) makes secure false, and
         * the marker is not read.
         */
        public Connected(String name, CardReaderInfo device, ValidationResult session, PendingAction pending, boolean secure, int mask, DefaultConstructorMarker marker) {
            this(name, device, session, pending, (mask & 16) != 0 ? false : secure);
        }

        @Override
        public CardReaderInfo getDevice() {
            return this.device;
        }

        @Override
        public String getName() {
            return this.name;
        }

        public final ValidationResult getSession() {
            return this.session;
        }

        public final boolean isSecure() {
            return this.secure;
        }

        public final PendingAction getPending() {
            return this.pending;
        }

        /**
         * Prints only the state name; name, device, session and pending action are left out.
         */
        @Override
        public String toString() {
            return "Connected";
        }
    }

    
    public static final class Disconnected extends ConnectionState {

        
        private final String name;
        
        private final CardReaderInfo device;
        
        private final boolean autoReconnect;

        public Disconnected(String name, CardReaderInfo device, boolean autoReconnect) {
            super(null);
            this.name = name;
            this.device = device;
            this.autoReconnect = autoReconnect;
        }

        /**
         * Mask bit 4 (the third parameter) makes autoReconnect false.
         */
        public Disconnected(String name, CardReaderInfo device, boolean autoReconnect, int mask, DefaultConstructorMarker marker) {
            this(name, device, (mask & 4) != 0 ? false : autoReconnect);
        }

        @Override
        public CardReaderInfo getDevice() {
            return this.device;
        }

        @Override
        public String getName() {
            return this.name;
        }

        public final boolean isAutoReconnect() {
            return this.autoReconnect;
        }

        /**
         * The reader managers' name for the same flag: a session parked here (after a cancel or an
         * Idle action) ignores every later action, so its reader is gone from the session.
         */
        public final boolean isRemoved() {
            // Reads the same field as isAutoReconnect, so the two getters always agree.
            return this.autoReconnect;
        }

        @Override
        public String toString() {
            return "Disconnected";
        }
    }

    
    /**
     * Carries only name and device, with no session, pending action or flag, and has no
     * default-argument constructor.
     */
    public static final class Sleeping extends ConnectionState {

        
        private final String name;
        
        private final CardReaderInfo device;

        public Sleeping(String name, CardReaderInfo device) {
            super(null);
            this.name = name;
            this.device = device;
        }

        @Override
        public CardReaderInfo getDevice() {
            return this.device;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return "Sleeping";
        }
    }

    private ConnectionState() {
    }

    public ConnectionState(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Every state exposes device and name, so callers can read them without checking which subtype
     * they hold.
     */
    public abstract CardReaderInfo getDevice();

    public abstract String getName();
}
