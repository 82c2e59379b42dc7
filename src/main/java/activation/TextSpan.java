/*
 * Holds a start and an end offset; this class checks neither their order nor their range.
 */
package activation;

public final class TextSpan {
  private final int start;
  private final int end;

  public TextSpan(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public final int getEnd() {
    return end;
  }

  public final int getStart() {
    return start;
  }
}
