/*
 * Draws a PIN field as a row of underlined slots, with a filled circle in each slot that has a
 * typed character. onDraw never calls super.onDraw, so the typed characters themselves never
 * appear. init scales the spacing to the screen density, reads android:maxLength and disables the
 * text selection menu. It also installs a click handler that moves the cursor to the end and then
 * forwards the click to any listener given through setOnClickListener.
 */
package com.telrirex.vendeya.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class PinEntryEditText extends EditText {

    /**
     * itemSpacing and baseMargin hold dp values until init multiplies them by the density.
     */
    float itemSpacing = 24f;
    float charWidth = 0f;
    float maxLength = 4f;
    float baseMargin = 8f;
    float maxLengthAttr = 0f;

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context cnt, AttributeSet attrs) {
        // Removing the background leaves only the drawn slots visible.
        setBackgroundResource(0);

        float multi = cnt.getResources().getDisplayMetrics().density;

        itemSpacing = multi * itemSpacing;
        baseMargin = multi * baseMargin;

        String strLength = "http://schemas.android.com/apk/res/android";
        // Falls back to 4 slots when the layout sets no android:maxLength.
        maxLength = attrs.getAttributeIntValue(strLength, "maxLength", 4);
        maxLengthAttr = maxLength;

        super.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        // Calls super because this class overrides setOnClickListener to only store the listener.
        super.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PinEntryEditText.this.setSelection(getText().length());
                if (PinEntryEditText.this.clickListener != null) {
                    PinEntryEditText.this.clickListener.onClick(v);
                }
            }
        });
    }

    protected void onDraw(Canvas canvas) {
        int restartHorzPos;
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        // A negative spacing makes every gap as wide as a slot, so n slots and n-1 gaps share the
        // width. For example, 700px and 4 slots gives 700/7 = 100px each.
        if (this.itemSpacing < 0f) {
            this.charWidth = ((float) availableWidth) / ((2f * this.maxLength) - 1f);
        } else {
            // For example, 400px, 24dp at density 2 (48px) and 4 slots gives (400 - 3*48)/4 = 64px
            // per slot.
            this.charWidth = (((float) availableWidth) - (this.itemSpacing * (this.maxLength - 1f))) / this.maxLength;
        }
        int horzPos = getPaddingLeft();
        int baseline = getHeight() - getPaddingBottom();
        int[] textLengths = new int[getText().length()];
        getPaint().getTextWidths(getText(), 0, textLengths.length, new float[textLengths.length]);

        // The loop runs over maxLength rather than the text length, so empty slots still get their
        // underline.
        for (int curChar = 0; curChar < this.maxLength; curChar++) {
            canvas.drawLine((float) horzPos, (float) baseline, ((float) horzPos) + this.charWidth, (float) baseline, getPaint());
            if (getText().length() > curChar) {
                // The radius is a third of the text size, and the centre sits baseMargin plus two
                // radii above the underline, leaving a gap of baseMargin plus one radius below the
                // circle.
                canvas.drawCircle(((float) horzPos) + (this.charWidth / 2f), ((float) baseline) - (this.baseMargin + ((getPaint().getTextSize() / 3f) * 2f)), getPaint().getTextSize() / 3f, getPaint());
            }
            if (this.itemSpacing < 0f) {
                // Steps over one slot and one equal-width gap.
                restartHorzPos = (int) (((float) horzPos) + (2f * this.charWidth));
            } else {
                restartHorzPos = (int) (((float) horzPos) + (this.charWidth + this.itemSpacing));
            }
            horzPos = restartHorzPos;
        }
    }

    private View.OnClickListener clickListener;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is stored rather than passed to super, which would replace the
        // cursor-moving handler installed in init.
        clickListener = l;
    }

}
