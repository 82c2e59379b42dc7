package com.zalsavel.ui.components;

import static com.zalsavel.ui.components.UiTestSupport.attrs;
import static com.zalsavel.ui.components.UiTestSupport.context;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.telrirex.vendeya.R;
import com.zalsavel.ui.components.listitem.OttoListItemComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.attrs.Mode;

@RunWith(RobolectricTestRunner.class)
public class OttoListItemComponentTest {

    @Test
    public void showsTheTextsAndIconOfItsAttributes() {
        OttoListItemComponent item = new OttoListItemComponent(context(), attrs(
                R.attr.listItemMode, "interactive_item",
                R.attr.listItemSubtitleText, "Title",
                R.attr.listItemBodyText, "Description",
                R.attr.listItemLabelText, "12,00",
                R.attr.listItemStartResId, "@drawable/otto_text_field_ic_clear",
                R.attr.listItemCaption, "Row"));

        assertEquals(Mode.INTERACTIVE, item.getListItemType());
        assertEquals("Title", item.getLeadingPrimaryTextView().getText().toString());
        assertEquals(View.VISIBLE, item.getLeadingPrimaryContainer().getVisibility());
        assertEquals("Description", item.getLeadingSecondaryTextView().getText().toString());
        assertEquals("12,00", item.getTrailingPrimaryTextView().getText().toString());
        assertEquals(View.VISIBLE, item.getTrailingPrimarySecondaryContainer().getVisibility());
        assertEquals(View.VISIBLE, item.getTrailingIconView().getVisibility());
        assertEquals("Row", item.getContentDescription().toString());
        // No leading text or icon: the leading block is hidden.
        assertEquals(View.GONE, item.getLeadingContainer().getVisibility());
    }

    @Test
    public void staticItemShowsNoTrailingIconAndHidesEmptyTexts() {
        OttoListItemComponent item = new OttoListItemComponent(context(), attrs(
                R.attr.listItemSubtitleText, "Only title",
                R.attr.listItemStartResId, "@drawable/otto_text_field_ic_clear"));

        assertEquals(Mode.STATIC, item.getListItemType());
        assertEquals(View.GONE, item.getTrailingIconView().getVisibility());
        assertEquals(View.GONE, item.getLeadingSecondaryContainer().getVisibility());
        assertEquals(View.GONE, item.getTrailingPrimarySecondaryContainer().getVisibility());

        item.setLeadingSecondaryText("Later");
        assertEquals(View.VISIBLE, item.getLeadingSecondaryContainer().getVisibility());
        item.setLeadingSecondaryText("");
        assertEquals(View.GONE, item.getLeadingSecondaryContainer().getVisibility());
    }
}
