package com.zalsavel.android.qrc.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view showing HTML-made text whose links can be tapped. */
public class HtmlClickableTextViewCompat extends AppCompatTextView {
    public HtmlClickableTextViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSpannableHtml(Spannable text) {
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
