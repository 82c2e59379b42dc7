/*
 * Sends an analytics event when the percentage presets of a Percent gratuity change between two
 * controller states. It acts only when both states are HasConfiguration with a Percent gratuity
 * and the two amount lists differ; every other pair of states is ignored. The event carries the
 * new amounts and, for each position, whether the value changed.
 */
package app.tipping;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import kotlin.collections.CollectionsKt;
import gratuity.Gratuity;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TippingEventReporter implements ChangeListener {
    private final EventTracker analytics;

    public TippingEventReporter(EventTracker eventTracker) {
        this.analytics = eventTracker;
    }

    @Override
    public void onStateChanged(PaymentController.State state, PaymentController.State state2) {
        try {
            Gratuity type;
            Gratuity gratuity;
            PaymentController.State.HasConfiguration hasConfiguration = state instanceof PaymentController.State.HasConfiguration ? (PaymentController.State.HasConfiguration) state : null;
            boolean isPercent = false;
            Gratuity newType = null;
            if (hasConfiguration != null) {
                PaymentConfig.GratuityConfig oldGratuity = hasConfiguration.getConfig().getGratuity();
                if (oldGratuity != null) {
                    type = oldGratuity.getType();
                } else {
                    type = null;
                }
                // Returns early when the earlier state has no gratuity, or a gratuity that is not
                // Percent.
                if (!(type instanceof Gratuity.Percent)) {
                    return;
                }
                PaymentController.State.HasConfiguration hasConfiguration2 = state2 instanceof PaymentController.State.HasConfiguration ? (PaymentController.State.HasConfiguration) state2 : null;
                if (hasConfiguration2 != null) {
                    PaymentConfig.GratuityConfig checkedGratuity = hasConfiguration2.getConfig().getGratuity();
                    if (checkedGratuity != null) {
                        gratuity = checkedGratuity.getType();
                    } else {
                        gratuity = null;
                    }
                    if (gratuity instanceof Gratuity.Percent) {
                        isPercent = true;
                    }
                    if (isPercent) {
                        Gratuity.Percent percent = (Gratuity.Percent) hasConfiguration.getConfig().getGratuity().getType();
                        PaymentConfig.GratuityConfig newGratuity = hasConfiguration2.getConfig().getGratuity();
                        if (newGratuity != null) {
                            newType = newGratuity.getType();
                        }
                        // newType cannot be null here, because isPercent is set only when the
                        // later gratuity exists and is Percent.
                        Gratuity.Percent percent2 = (Gratuity.Percent) newType;
                        if (!Intrinsics.areEqual(percent.getAmounts(), percent2.getAmounts())) {
                            JSONArray jSONArray = new JSONArray(percent2.getAmounts());
                            // zip stops at the shorter list. So old [10, 15, 20] and new [10, 15,
                            // 20, 25] still send an event, with four percentages and changedValues
                            // [false, false, false].
                            Iterable pairs = CollectionsKt.zip(percent.getAmounts(), percent2.getAmounts());
                            Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(pairs, 10));
                            Iterator it = pairs.iterator();
                            while (it.hasNext()) {
                                Pair keyValuePair = (Pair) it.next();
                                // Compares int values, so separate Integer objects with the same
                                // value count as unchanged.
                                arrayList.add(Boolean.valueOf(((Number) keyValuePair.getFirst()).intValue() != ((Number) keyValuePair.getSecond()).intValue()));
                            }
                            JSONArray jSONArray2 = new JSONArray(arrayList);
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("percentages", jSONArray);
                            jSONObject.put("changedValues", jSONArray2);
                            // The category, section, screen and action strings are fixed; only the
                            // JSON payload varies.
                            this.analytics.track(new AnalyticsEvent("Settings", "Tipping", "TippingSettings", "EditedPresetValues", jSONObject));
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any exception from building the JSON or from track reaches the caller as it is,
            // without being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
