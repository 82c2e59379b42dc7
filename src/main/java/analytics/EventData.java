/*
 * Closed family of event payloads, since the private constructor allows only the nested JSON, text
 * and counted variants. JsonData and TextData keep their string as passed, and CountedData exposes
 * a count with no setter.
 */
package analytics;

public abstract class EventData {
  private EventData() {
  }

  public static final class JsonData extends EventData {
    private final String json;

    public JsonData(String json) {
      this.json = json;
    }

    public final String getJson() {
      return json;
    }
  }

  public static final class TextData extends EventData {
    private final String text;

    public TextData(String text) {
      this.text = text;
    }

    public final String getText() {
      return text;
    }
  }

  public static final class CountedData extends EventData {
    private int count;

    public final int getCount() {
      return count;
    }

    protected CountedData() {
    }
  }
}
