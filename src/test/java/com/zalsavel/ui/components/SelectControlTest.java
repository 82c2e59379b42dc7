package com.zalsavel.ui.components;

import static com.zalsavel.ui.components.UiTestSupport.attrs;
import static com.zalsavel.ui.components.UiTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telrirex.vendeya.R;
import com.zalsavel.ui.components.selectcontrol.CheckboxComponent;
import com.zalsavel.ui.components.selectcontrol.RadiobuttonComponent;
import com.zalsavel.ui.components.selectcontrol.SwitchComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectControlTest {

    @Test
    public void checkboxShowsItsChoiceAndReportsChanges() {
        CheckboxComponent box = new CheckboxComponent(context(), attrs(
                R.attr.selectControlLabel, "Enviar recibo",
                R.attr.selectControlChecked, "true",
                R.attr.selectControlErrorState, "true"));
        List<Boolean> changes = new ArrayList<>();
        box.addOnCheckedChangeListener((view, checked) -> changes.add(checked));

        assertEquals("Enviar recibo", box.getLabelText().toString());
        assertTrue(box.isChecked());
        assertEquals(View.VISIBLE, box.getSelectControlIndicator().getVisibility());
        assertTrue(java.util.Arrays.stream(box.getDrawableState()).anyMatch(s -> s == R.attr.state_error));

        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(View.GONE, box.getSelectControlIndicator().getVisibility());
        box.setChecked(false);
        assertEquals(List.of(false), changes);
    }

    @Test
    public void radioButtonStaysCheckedAndSwitchKeepsItsIndicator() {
        RadiobuttonComponent radio = new RadiobuttonComponent(context(), attrs(R.attr.selectControlEnabled, "false"));
        assertFalse(radio.isEnabled());
        radio.performClick();
        assertTrue(radio.isChecked());
        radio.performClick();
        assertTrue(radio.isChecked());

        SwitchComponent toggle = new SwitchComponent(context(), attrs());
        android.graphics.drawable.Drawable off = toggle.getSelectControlIndicator().getDrawable();
        toggle.setChecked(true);
        assertNotSame(off, toggle.getSelectControlIndicator().getDrawable());
        toggle.setChecked(false);
        assertEquals(View.VISIBLE, toggle.getSelectControlIndicator().getVisibility());
    }
}
