/*
 * Turns an HTML string into text in which every link becomes a colored, underlined span. Clicking
 * a span runs the action registered for its exact URL. Actions are collected with addAction, and
 * buildSpannable reads them each time it runs. A URL with no registered action becomes a span that
 * does nothing when clicked.
 */
package activation;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LinkTextBuilder {
  private final String text;
  private final int linkColor;
  /**
   * Insertion-ordered map from URL to click action; adding the same URL again replaces its earlier
   * action.
   */
  private final Map<String, kotlin.jvm.functions.Function0<kotlin.Unit>> actions;

  public LinkTextBuilder(
      String text,
      int linkColor
  ) {
    this.text = text;
    this.linkColor = linkColor;

    actions = new LinkedHashMap<>();
  }

  /**
   * Parses the HTML, copies the text and then removes all spans, including any bold or italic
   * styling, before adding a LinkSpan in place of each original URL span.
   */
  public final Spannable buildSpannable() {
    final Spanned htmlText = androidx.core.text.HtmlCompat.fromHtml(text, 0);
    final URLSpan[] urlSpans = htmlText.getSpans(0, htmlText.length(), URLSpan.class);
    final SpannableStringBuilder builder = new SpannableStringBuilder(htmlText);
    builder.clearSpans();

    for (URLSpan urlSpan : urlSpans) {
      final kotlin.jvm.functions.Function0<kotlin.Unit> action = actions.get(urlSpan.getURL());
      // An unmatched URL gets a no-op action, so it still looks like a link but neither opens
      // anything nor fails.
      final kotlin.jvm.functions.Function0<kotlin.Unit> finalAction = action != null ? action : () -> kotlin.Unit.INSTANCE;
      builder.setSpan(
          new LinkSpan(linkColor, finalAction),
          htmlText.getSpanStart(urlSpan),
          htmlText.getSpanEnd(urlSpan),
          Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    return builder;
  }

  /**
   * Returns this so that calls can be chained.
   */
  public final LinkTextBuilder addAction(String url, kotlin.jvm.functions.Function0<kotlin.Unit> onClick) {
    actions.put(url, onClick);
    return this;
  }

  public static final class LinkSpan extends ClickableSpan {
    private final int color;
    private final kotlin.jvm.functions.Function0<kotlin.Unit> action;

    public LinkSpan(int color, kotlin.jvm.functions.Function0<kotlin.Unit> action) {
      this.color = color;
      this.action = action;
    }

    @Override
    public void onClick(@NonNull View view) {
      action.invoke();
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
      // Overrides the default style with an underline and the given color.
      textPaint.setUnderlineText(true);
      textPaint.setColor(color);
    }
  }
}
