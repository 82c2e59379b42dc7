package app.resources;

public final class ResourceIds {
	/**
	 * Both ids are fixed when the class loads.
	 */
	public static final int primaryStringId;
	public static final int secondaryStringId;

	static {
		primaryStringId = 2131167533;
		secondaryStringId = 2131167534;
	}
}
