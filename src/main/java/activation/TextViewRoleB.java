/*
 * Accessibility setup for the step state: it sets the holder's label to the TextView class name
 * and its flag to false. INSTANCE is shared because the object keeps no state, and invoke casts
 * its argument to SettingsHolder before returning Unit.
 */
package activation;

import android.widget.TextView;

import app.settings2.SettingsHolder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class TextViewRoleB extends Lambda implements Function1 {

    public static final TextViewRoleB INSTANCE = new TextViewRoleB();

    public TextViewRoleB() {
        super(1);
    }

    public final void configureAccessibility(SettingsHolder button) {
        button.setLabel(TextView.class.getName());
        button.setFlag(false);
    }

    @Override
    public Object invoke(Object obj) {
        configureAccessibility((SettingsHolder) obj);
        return Unit.INSTANCE;
    }
}
