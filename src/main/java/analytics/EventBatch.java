/*
 * Immutable record of one tracked event: its payload, two timestamps and the upload target it is
 * bound for. Values are stored exactly as given, with no checks, and read back through getters.
 */
package analytics;

public final class EventBatch implements EventTracker.TrackedEvent {
  private final EventData payload;
  private final long createdAt;
  private final long sentAt;
  private final UploadTarget status;

  public EventBatch(EventData payload,
                    long createdAt,
                    long sentAt,
                    UploadTarget status) {
    this.payload = payload;
    this.createdAt = createdAt;
    this.sentAt = sentAt;
    this.status = status;
  }

  public final long getSentAt() {
    return sentAt;
  }

  public final UploadTarget getStatus() {
    return status;
  }

  public final long getCreatedAt() {
    return createdAt;
  }

  public final EventData getPayload() {
    return payload;
  }
}
