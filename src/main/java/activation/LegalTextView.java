/*
 * A view with a title and a body of HTML-formatted text whose links call a listener instead of
 * opening a browser. The Factory builds the view and binds its content in one step. For each
 * LinkType, bindContent registers an action keyed by its URL. bind attaches a listener that is
 * cleared when the given lifecycle is destroyed. The listener is read at click time, so links work
 * no matter whether bind is called before or after the content is set.
 */
package activation;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;

import resources.Colors;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;

public final class LegalTextView extends FrameLayout {
  /**
   * Factory has a private constructor, so this field holds the only Factory instance.
   */
  public static final Factory FACTORY = new Factory();

  private TextView titleView;
  private TextView linksView;
  private TypeListener listener;

  public LegalTextView(
      Context context,
      AttributeSet attrs,
      int defStyleAttr
  ) {
    super(context, attrs, defStyleAttr);

    // Inflates the layout into this FrameLayout, so the two text views can be found immediately
    // afterward.
    View.inflate(context, Layouts.legal_text, this);

    titleView = findViewById(Ids.legalTitle);
    linksView = findViewById(Ids.linksText);
  }

  private void bindContent(String title, String text) {
    titleView.setText(title);

    final int linkColor = ContextCompat.getColor(getContext(), Colors.link_color);

    final LinkTextBuilder linkTextBuilder = new LinkTextBuilder(text, linkColor);
    for (LinkType linkType : LinkType.values()) {
      // Each link checks the listener when it is clicked, so clicks before bind, or after the
      // listener is cleared, do nothing.
      linkTextBuilder.addAction(linkType.getUrl(), () -> {
        if (listener != null) {
          listener.onLinkSelected(linkType);
        }
        return kotlin.Unit.INSTANCE;
      });
    }
    linksView.setText(linkTextBuilder.buildSpannable());
    // Without a LinkMovementMethod, taps would not reach the clickable spans.
    linksView.setMovementMethod(LinkMovementMethod.getInstance());
  }


  /**
   * The destroy callback clears the listener only if it is still the one bound here, so a later
   * bind with a different owner is not undone when the earlier owner is destroyed.
   */
  public final void bind(final LifecycleOwner lifecycleOwner, TypeListener listener) {
    LifecycleObserverExtKt.doOnDestroy(lifecycleOwner.getLifecycle(), () -> {
      if (this.listener == listener) this.listener = null;
      return kotlin.Unit.INSTANCE;
    });
    this.listener = listener;
  }

  public interface TypeListener {
    void onLinkSelected(LinkType linkType);
  }

  public static final class Factory {
    private Factory() {
    }

    public LegalTextView create(
        Context context,
        String title,
        String text
    ) {
      final LegalTextView legalTextView = new LegalTextView(context, null, 0);
      legalTextView.bindContent(title, text);
      return legalTextView;
    }
  }
}
