/*
 * Closed set of upload targets: None2, a singleton reachable through two equal static fields, and
 * NamedTarget, which keeps the name passed to it.
 */
package analytics;

public abstract class UploadTarget {
  private UploadTarget() {
  }

  public static final class None2 extends UploadTarget {
    public static final None2 instance = new None2();
    /** CardReaderRegistry's name for the instance. */
    public static final None2 INSTANCE = instance;

    private None2() {
    }
  }

  public static final class NamedTarget extends UploadTarget {
    private final String name;

    public NamedTarget(String name) {
      this.name = name;
    }

    public final String getName() {
      return name;
    }
  }
}
