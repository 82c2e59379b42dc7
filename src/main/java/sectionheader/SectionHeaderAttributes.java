/*
 * Reads the section size from a styled TypedArray once, during construction, and keeps the result.
 * The size starts at DEFAULT, which is also the fallback value given to getInt, and the array is
 * recycled even if reading fails. Equality and hash code use only the stored array and ignore the
 * size.
 */
package sectionheader;

import android.content.res.TypedArray;

import resources.StyleableRes;

import kotlin.jvm.internal.Intrinsics;

public final class SectionHeaderAttributes {

	private final TypedArray typedArray;
	private SectionSize size;

	public final SectionSize getSize() {
		return this.size;
	}

	public SectionHeaderAttributes(TypedArray typedArray) {
		Intrinsics.checkNotNullParameter(typedArray, "attrsTypedArray");
		this.typedArray = typedArray;
		this.size = SectionSize.DEFAULT;

		try {
			this.size =
					SectionSize.companion.fromValue(typedArray
							.getInt(StyleableRes.SectionHeaderView_size, this.size.getValue()));
		} finally {
			// After this recycle the stored array must not be read again, so later size lookups go
			// through the size field.
			typedArray.recycle();
		}

	}

	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof SectionHeaderAttributes) {
				SectionHeaderAttributes attributes = (SectionHeaderAttributes) other;
				if (Intrinsics.areEqual(this.typedArray, attributes.typedArray)) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	public int hashCode() {
		TypedArray array = this.typedArray;
		return array != null ? array.hashCode() : 0;
	}

	public String toString() {
		return "OttoSectionHeaderComponentAttributes(attrsTypedArray=" + this.typedArray + ")";
	}
}
