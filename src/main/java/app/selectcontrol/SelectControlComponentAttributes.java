/*
 * Copies the select control's styled attributes out of a TypedArray once, in the constructor, and
 * keeps them in fields that the getters return. The array is recycled right after reading, so from
 * then on only its identity is used. equals, hashCode and toString all go by that array reference,
 * not by the values that were read.
 */
package app.selectcontrol;

import android.content.res.TypedArray;

import kotlin.jvm.internal.Intrinsics;

import ui.StyleableRes;

/**
 * Attributes for the [SelectControlView]
 */
public final class SelectControlComponentAttributes {

    private final TypedArray attributes;



    private String label;

private boolean enabled;
private boolean focusable;
private boolean checked;
private String defaultDescription;
private String errorDescription;

private boolean errorState;


        public SelectControlComponentAttributes(TypedArray attrsTypedArray) {
                Intrinsics.checkNotNullParameter(attrsTypedArray, "attrsTypedArray");
                this.attributes = attrsTypedArray;
                // enabled and focusable start true, and checked and errorState start false. Each
                // start value is the fallback getBoolean uses when the attribute is absent.
                boolean enabledByDefault = true;
                this.enabled = enabledByDefault;
                this.focusable = enabledByDefault;

                try {
                // getString gives null for an attribute that is not set, so the label and both
                // descriptions may be null.
                this.label = this.attributes.getString(StyleableRes.SelectControlComponent_label);
                this.enabled = this.attributes.getBoolean(StyleableRes.SelectControlComponent_enabled, this.enabled);
                this.errorState = this.attributes.getBoolean(StyleableRes.SelectControlComponent_errorState, this.errorState);
                this.checked = this.attributes.getBoolean(StyleableRes.SelectControlComponent_checked, this.checked);
                this.focusable = this.attributes.getBoolean(StyleableRes.SelectControlComponent_focusable, this.focusable);
                this.defaultDescription = this.attributes.getString(StyleableRes.SelectControlComponent_defaultDescription);
                this.errorDescription = this.attributes.getString(StyleableRes.SelectControlComponent_errorDescription);
            } finally {
                // Placed in finally so the array is recycled even if a read throws; it must not be
                // read after this.
                this.attributes.recycle();
            }

        }

        public final boolean isChecked() {
                return this.checked;
            }

        public final boolean isFocusable() {
                return this.focusable;
            }

        public final boolean isEnabled() {
                return this.enabled;
            }

        public final boolean isErrorState() {
                return this.errorState;
            }

        public final String getLabel() {
                return this.label;
            }

        @Override
        public boolean equals(Object other) {
                if (this != other) {
                        return other instanceof SelectControlComponentAttributes && Intrinsics.areEqual(this.attributes, ((SelectControlComponentAttributes)other).attributes);
            } else {
                        return true;
            }
            }

        public final String getDefaultDescription() {
                return this.defaultDescription;
            }

        public final String getErrorDescription() {
                return this.errorDescription;
            }

        /**
         * Returns zero only for a null array, which the constructor's not-null check rules out.
         */
        @Override
        public int hashCode() {
                TypedArray typedArray = this.attributes;
                return typedArray != null ? typedArray.hashCode() : 0;
            }

        @Override
        public String toString() {
                StringBuilder builder = (new StringBuilder()).append("SelectControlComponentAttributes(attrsTypedArray=");
                TypedArray typedArray = this.attributes;
                return builder.append(typedArray).append(")").toString();
            }
    }
