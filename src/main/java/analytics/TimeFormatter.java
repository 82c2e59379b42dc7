/*
 * Formats times as strings, and its singleton factory returns a DefaultTimeFormatter.
 */
package analytics;

public interface TimeFormatter {

  Factory factory = Factory.instance;

  String format(long time);

  public final class Factory {

    public static final Factory instance = new Factory();

    private Factory() {
    }

    public TimeFormatter create() {
      return new DefaultTimeFormatter();
    }
  }
}
