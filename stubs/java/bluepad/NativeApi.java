/*
 * Stand-in for the built-in pinpad vendor SDK's native accessibility interface (a device library
 * that cannot be had). Only the members the app calls.
 */
package bluepad;

public interface NativeApi {
    int[] getModes();

    int[] availableConfigs(int accessibilityMode);

    void setEnabled(boolean enabled);

    void setMode(int mode, int config);

    void speak(long delay, String text);

    void configure(NativeConfig config);

    String formatAmount(long amount);
}
