/*
 * Enumerates section header sizes with the integer each one maps to, and converts an integer back
 * to a size through the companion's fromValue.
 */
package sectionheader;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SectionSize {
	DEFAULT(0),
	SMALL(1);

	public static final SectionSize.Companion companion = new Companion(null);
	private final int value;

	private SectionSize(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		// Falls back to DEFAULT when no size has the given value.
		public final SectionSize fromValue(int value) {
			SectionSize match = null;
			SectionSize[] st = sectionheader.SectionSize.values();
			for (SectionSize it : st) {
				// The scan runs in declaration order and keeps only the first match, so for
				// example 1 gives SMALL.
				if (match == null) {
					if (it.getValue() == value) {
						match = it;
					}
				}
			}

			SectionSize result = match;
			if (match == null) {
				result = SectionSize.DEFAULT;
			}

			return result;
		}
	}
}
