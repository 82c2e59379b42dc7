package app.resources;

public final class ResourceIds {
	/**
	 * Both ids are fixed when the class loads.
	 */
	public static final int primaryStringId;
	public static final int secondaryStringId;

	/** The logo drawn in the middle of the Venmo QR code (a placeholder shape). */
	public static final int b = com.telrirex.vendeya.R.drawable.qrc_venmo_logo;

	static {
		primaryStringId = 2131167533;
		secondaryStringId = 2131167534;
	}
}
