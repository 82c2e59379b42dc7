package com.zalsavel.ui.components;

import static com.zalsavel.ui.components.UiTestSupport.attrs;
import static com.zalsavel.ui.components.UiTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.telrirex.vendeya.R;
import com.zalsavel.ui.components.illustration.OttoIllustration;
import com.zalsavel.ui.components.presentationarea.OttoPresentationAreaComponent;
import com.zalsavel.ui.components.sectionheader.OttoSectionHeaderComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sectionheader.SectionSize;

@RunWith(RobolectricTestRunner.class)
public class OttoLayoutComponentsTest {

    @Test
    public void sectionHeaderTakesItsSizeAndIsAHeading() {
        Context context = context();
        Resources res = context.getResources();
        OttoSectionHeaderComponent header = new OttoSectionHeaderComponent(context, attrs(R.attr.sectionHeaderSize, "small_size"));

        assertEquals(SectionSize.SMALL, header.getSectionHeaderType());
        assertEquals(res.getDimensionPixelSize(R.dimen.otto_min_height_alternate), header.getMinimumHeight());
        assertTrue(header.isAccessibilityHeading());
    }

    @Test
    public void presentationAreaPadsBaseAndOverride() {
        OttoPresentationAreaComponent area = new OttoPresentationAreaComponent(context(), attrs(
                R.attr.presentationAreaBasePaddingLeft, "8px",
                R.attr.presentationAreaOverridePaddingLeft, "16px",
                R.attr.presentationAreaOverridePaddingTop, "0px"));

        assertEquals(24, area.getPaddingLeft());
        assertEquals(0, area.getPaddingTop());
        // No override on the right: the mdpi default applies.
        assertEquals(context().getResources().getDimensionPixelSize(R.dimen.otto_padding_default), area.getPaddingRight());
        assertNotNull(area.getBackground());
    }

    @Test
    public void illustrationShowsItsImage() {
        OttoIllustration illustration = new OttoIllustration(context(), attrs(
                R.attr.ottoIllustration, "tipping",
                R.attr.ottoIllustrationColor, "mint"));

        assertNotNull(illustration.getDrawable());
    }
}
