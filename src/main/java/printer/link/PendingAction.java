/*
 * Closed set of next actions for a connected link, held in ConnectionState.Connected.pending: back
 * off with a multiplier and delay, send a frame with a timeout, wait for a duration, or the None
 * and Completed markers. None and Completed are stateless singletons. Backoff, Send and Wait hold
 * immutable values read through getters. No class overrides equals, so two Wait objects with the
 * same duration are still distinct, and comparisons must use instanceof and the getters.
 */
package printer.link;

import update.UpdateReaderError;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PendingAction {

    
    public static final class Backoff extends PendingAction {

        
        private final double multiplier;
        
        private final long delayMillis;

        public Backoff(double multiplier, long delayMillis) {
            super(null);
            this.multiplier = multiplier;
            this.delayMillis = delayMillis;
        }

        public final long getDelayMillis() {
            return this.delayMillis;
        }

        public final double getMultiplier() {
            return this.multiplier;
        }
    }

    
    public static final class None extends PendingAction {

        /**
         * Single shared instance; test it with == or instanceof.
         */
        public static final None INSTANCE = new None();

        private None() {
            super(null);
        }
    }

    
    public static final class Send extends PendingAction {

        
        private final UpdateReaderError frame;
        
        private final long timeoutMillis;

        public Send(UpdateReaderError frame, long timeoutMillis) {
            super(null);
            this.frame = frame;
            this.timeoutMillis = timeoutMillis;
        }

        public final UpdateReaderError getFrame() {
            return this.frame;
        }

        public final long getTimeoutMillis() {
            return this.timeoutMillis;
        }
    }

    
    public static final class Wait extends PendingAction {

        
        private final long durationMillis;

        public Wait(long durationMillis) {
            super(null);
            this.durationMillis = durationMillis;
        }

        public final long getDurationMillis() {
            return this.durationMillis;
        }
    }

    
    public static final class Completed extends PendingAction {

        /**
         * Single shared instance, like None, so identity comparison is enough.
         */
        public static final Completed INSTANCE = new Completed();

        private Completed() {
            super(null);
        }
    }

    private PendingAction() {
    }

    /**
     * Subclasses reach the private constructor through this overload, passing null; the marker is
     * never read.
     */
    public PendingAction(DefaultConstructorMarker marker) {
        this();
    }
}
