package com.zalsavel.ui.components;

import static com.zalsavel.ui.components.UiTestSupport.attrs;
import static com.zalsavel.ui.components.UiTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telrirex.vendeya.R;
import com.zalsavel.ui.components.message.OttoMessageComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.message.MessageLevel;
import ui.message.MessageMode;

@RunWith(RobolectricTestRunner.class)
public class OttoMessageComponentTest {

    @Test
    public void showsTheKindTextsAndIconsOfItsAttributes() {
        Context context = context();
        OttoMessageComponent message = new OttoMessageComponent(context, attrs(
                R.attr.messageMode, "interactive_message",
                R.attr.messageLevel, "success",
                R.attr.messageTitle, "Pago rechazado",
                R.attr.messageMessage, "Intente otra tarjeta",
                R.attr.messageIconResId, "@drawable/otto_text_field_ic_error"));

        assertEquals("Pago rechazado", message.getMessageTitleView().getText().toString());
        assertEquals("Intente otra tarjeta", message.getMessageDescriptionView().getText().toString());
        assertEquals(View.VISIBLE, message.getLeadingMessageIconView().getVisibility());
        assertEquals(View.GONE, message.getTrailingMessageIconView().getVisibility());
        // Interactive messages are raised; the level picks the critical look here.
        assertEquals(context.getResources().getDimension(R.dimen.izi_elevation_1), message.getElevation(), 0.01f);
        assertEquals(R.drawable.o_interactive_message_style_critical, shadowOf(message.getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(context, R.color.izo_critical_5), message.getMessageTitleView().getCurrentTextColor());

        message.setMessageTypeAndStyle(MessageMode.STATIC, MessageLevel.DEFAULT);
        assertEquals(R.drawable.o_static_message_style_default, shadowOf(message.getBackground()).getCreatedFromResId());
        message.setMessageDescriptionText(null);
        assertEquals(View.GONE, message.getMessageDescriptionView().getVisibility());
    }
}
