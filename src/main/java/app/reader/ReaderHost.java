/*
 * Contract between reader screens and FragmentTransactions: an outgoing screen hides its
 * confirmation views and exposes image transition names, and an incoming screen learns which class
 * it came from. Defaults does nothing.
 */
package app.reader;

import androidx.fragment.app.Fragment;

import java.util.Set;

public interface ReaderHost {
    void navigateForward(Class<? extends Fragment> fragmentClass);

    Set<String> getImageIds();

    void hideConfirmation(Class<? extends Fragment> fragmentClass);

    final class Defaults {
        // No default behaviour
        public static void defaultNavigateForward(ReaderHost readerHost, Class<? extends Fragment> fragmentClass) {
        }

        // No default behaviour
        public static void defaultHideConfirmation(ReaderHost readerHost, Class<? extends Fragment> fragmentClass) {
        }
    }
}
