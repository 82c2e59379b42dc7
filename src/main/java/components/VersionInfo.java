package components;

public final class VersionInfo {

    // Returns null when the class holding the version is not available at runtime.
    public static String getVersion() {
        try {
            // NoClassDefFoundError is an Error, so it must be caught by name. Other failures
            // propagate.
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }

}
