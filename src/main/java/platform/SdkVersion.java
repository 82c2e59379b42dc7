package platform;

/** Android releases the SDK checks for, with their API levels. */
public enum SdkVersion {
    KitKatWatch(20),
    Marshmallow(23),
    Oreo(26),
    Pie(28),
    Android10(29),
    Android12(31);

    private final int apiLevel;

    SdkVersion(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public int getApiLevel() {
        return this.apiLevel;
    }
}
