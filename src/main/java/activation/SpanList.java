/*
 * Holds the list of text spans used as a fragment's pager content.
 */
package activation;

import java.util.List;

public final class SpanList {
  private final List<TextSpan> spans;

  public SpanList(List<TextSpan> spans) {
    this.spans = spans;
  }

  public final List<TextSpan> getSpans() {
    return spans;
  }
}
