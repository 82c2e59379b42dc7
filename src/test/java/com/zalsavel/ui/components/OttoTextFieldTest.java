package com.zalsavel.ui.components;

import static com.zalsavel.ui.components.UiTestSupport.attrs;
import static com.zalsavel.ui.components.UiTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcelable;
import android.text.InputType;
import android.util.SparseArray;

import com.google.android.material.textfield.TextInputLayout;
import com.telrirex.vendeya.R;
import com.zalsavel.ui.components.textfield.OttoTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OttoTextFieldTest {

    @Test
    public void showsLabelInputHelperAndError() {
        OttoTextField field = new OttoTextField(context(), attrs(
                R.attr.textFieldHintText, "Importe",
                R.attr.textFieldTextValue, "12",
                R.attr.textFieldHelperText, "Sin IVA",
                android.R.attr.inputType, "number"));
        TextInputLayout layout = field.getTextInputLayout();

        assertEquals("Importe", layout.getHint().toString());
        assertEquals("12", field.getText());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getEditTextView().getInputType());
        assertEquals("Sin IVA", layout.getHelperText().toString());

        field.setErrorState("Demasiado alto");
        assertEquals("Demasiado alto", layout.getError().toString());
        field.setErrorState("");
        assertEquals("Demasiado alto", layout.getError().toString());

        field.clearState();
        assertFalse(layout.isErrorEnabled());
        assertNull(layout.getError());
    }

    @Test
    public void anErrorStateSavedAndRestoredKeepsItsMessage() {
        OttoTextField field = new OttoTextField(context(), attrs(R.attr.textFieldTextValue, "120"));
        field.setId(1);
        field.setErrorState("Demasiado alto");
        SparseArray<Parcelable> saved = new SparseArray<>();
        field.saveHierarchyState(saved);

        OttoTextField restored = new OttoTextField(context(), attrs());
        restored.setId(1);
        restored.restoreHierarchyState(saved);
        assertEquals("120", restored.getText());
        assertEquals("Demasiado alto", String.valueOf(restored.getTextInputLayout().getError()));
    }

    @Test
    public void disabledFieldCannotBeEditedAndSandboxTextSetsTheState() {
        OttoTextField disabled = new OttoTextField(context(), attrs(R.attr.textFieldDisabled, "true"));
        assertFalse(disabled.getEditTextView().isEnabled());

        OttoTextField sandbox = new OttoTextField(context(), attrs(R.attr.textFieldSandboxMode, "true"));
        sandbox.setTextValue("error");
        assertEquals("Error de prueba", sandbox.getTextInputLayout().getError().toString());
        sandbox.setTextValue("x");
        assertFalse(sandbox.getTextInputLayout().isErrorEnabled());
    }

    @Test
    public void passwordFieldTogglesVisibilityFromTheEndIcon() {
        OttoTextField field = new OttoTextField(context(), attrs(android.R.attr.inputType, "textPassword"));
        TextInputLayout layout = field.getTextInputLayout();
        assertEquals(129, field.getEditTextView().getInputType());
        assertTrue(layout.isEndIconVisible());

        layout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals(128, field.getEditTextView().getInputType());
    }
}
