/*
 * Holds a scan timestamp with an optional packet and an optional exception. Equality, hashing and
 * the string form are all based on the values of these three fields.
 */
package ble.gatt;

import app.bluetooth.Packet;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BleScanEvent {
   private final long timestamp;
   private final Packet event;
   private final Exception exception;

   public BleScanEvent(long timestamp, Packet event, Exception exception) {
      this.timestamp = timestamp;
      this.event = event;
      this.exception = exception;
   }

   /**
    * Bit 2 of defaultsMask forces event to null and bit 4 forces exception to null; timestamp is
    * always passed through. For example, mask 6 yields an event with only a timestamp.
    */
   public BleScanEvent(long timestamp, Packet event, Exception exception, int defaultsMask, DefaultConstructorMarker marker) {
      this(timestamp, (defaultsMask & 2) != 0 ? null : event, (defaultsMask & 4) != 0 ? null : exception);
   }

   public final Packet getEvent() {
      return this.event;
   }

   public final Exception getException() {
      return this.exception;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BleScanEvent)) {
         return false;
      } else {
         BleScanEvent that = (BleScanEvent) other;
         if (this.timestamp != that.timestamp) {
            return false;
         } else if (!Intrinsics.areEqual(this.event, that.event)) {
            return false;
         } else if (!Intrinsics.areEqual(this.exception, that.exception)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines the fields as (h(timestamp)*31 + h(event))*31 + h(exception), with null fields
      // contributing 0; for example, timestamp 0 with both fields null hashes to 0.
      int result = Long.hashCode(this.timestamp) * 31;
      Packet event = this.event;
      result = (result + (event != null ? event.hashCode() : 0)) * 31;
      Exception exception = this.exception;
      return result + (exception != null ? exception.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "BleScanEvent(timestamp=" + this.timestamp + ", event=" + this.event + ", exception=" + this.exception + ")";
   }
}
