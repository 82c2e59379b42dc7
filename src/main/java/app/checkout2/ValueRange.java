/*
 * Immutable int pair: toolbar title resource (start) and info-button description resource (end).
 */
package app.checkout2;

public final class ValueRange {
	private final int endValue;
	private final int startValue;
	
	public ValueRange(int start, int end) {
		startValue = start;
		endValue = end;
	}

	public final int getEndValue() {
		return endValue;
	}

	public final int getStartValue() {
		return startValue;
	}
}
