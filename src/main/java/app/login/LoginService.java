/*
 * Declares the login contract: an observable stream of PresenterEvent values, a clear call, and
 * two calls that take an Activity, one of them also taking a nullable Integer request code.
 * SizeUrls exposes three size variants of one URL, and ViewData carries the status, texts, image
 * and action shown in a dialog. PresenterEvent has four subclasses here: three stateless
 * singletons and ShowDialog, which wraps a ViewData.
 */
package app.login;

import android.app.Activity;

import app.auth.model.Currency2;
import app.auth.model.CountryCode;
import app.auth.model.TimeZoneId;
import app.state2.ObservableState;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface LoginService {

    ObservableState<PresenterEvent> getState();

    void clear();

    void requestPermissions(Activity act);

    void onRequestResult(Activity act, Integer requestCode);

    interface SizeUrls {
        String getLarge();

        String getMedium();

        String getSmall();
    }

    interface ViewData {

        Currency2 getStatus();

        String getTitle();

        String getDescription();

        String getActionLabel();

        TimeZoneId getImage();

        CountryCode getAction();
    }

    abstract class PresenterEvent {
        /**
         * Subclasses cannot call this constructor directly; they go through the marker constructor
         * below.
         */
        private PresenterEvent() {
        }

        /**
         * The marker is ignored and only routes to the private constructor, so every subclass here
         * passes null.
         */
        public PresenterEvent(DefaultConstructorMarker marker) {
            this();
        }

        public static final class Dismiss extends PresenterEvent {
            public static final Dismiss INSTANCE;

            static {
                // Built once when the class is initialised, so every Dismiss event is this same
                // instance and can be compared by identity.
                INSTANCE = new Dismiss();
            }

            private Dismiss() {
                super(null);
            }
        }

        public static final class ShowDialog extends PresenterEvent {
            /**
             * The dialog content this event carries, fixed at construction.
             */
            private final ViewData value;

            public ShowDialog(ViewData value) {
                super(null);
                this.value = value;
            }

            public final ViewData getValue() {
                return value;
            }

        }

        public static final class OpenSettings extends PresenterEvent {
            public static final OpenSettings INSTANCE;

            static {
                INSTANCE = new OpenSettings();
            }

            private OpenSettings() {
                super(null);
            }
        }

        public static final class Continue extends PresenterEvent {
            public static final Continue INSTANCE;

            static {
                INSTANCE = new Continue();
            }

            private Continue() {
                super(null);
            }
        }

    }

}
