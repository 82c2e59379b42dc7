/*
 * Immutable one-int holder; TotalAmountFragment uses it as the subtitle's string resource.
 */
package app.checkout2;

public final class IdHolder {
	private final int value;
	
	public IdHolder(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
