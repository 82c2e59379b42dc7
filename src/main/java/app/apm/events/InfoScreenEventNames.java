/*
 * Immutable QRC and activation names that InfoScreenTracker puts into every AnalyticsEvent; the
 * constructor takes the QRC name first.
 */
package app.apm.events;

public final class InfoScreenEventNames {
    private final String activationName;
    private final String qrcName;

    public InfoScreenEventNames(String qrcName2, String activationName2) {
        qrcName = qrcName2;
        activationName = activationName2;
    }

    public final String getActivationName() {
        return activationName;
    }

    public final String getQrcName() {
        return qrcName;
    }
}
