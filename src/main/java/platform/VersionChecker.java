package platform;

/** Tells whether the device runs at least a given Android release. */
public interface VersionChecker {
    boolean isAtLeast(SdkVersion version);

    /** Compares with the running device's API level. */
    final class Device implements VersionChecker {
        private final int sdkInt;

        public Device(int sdkInt) {
            this.sdkInt = sdkInt;
        }

        @Override
        public boolean isAtLeast(SdkVersion version) {
            return this.sdkInt >= version.getApiLevel();
        }
    }
}
