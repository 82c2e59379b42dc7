/*
 * Builds, without committing, a transaction from one screen to another. An outgoing ReaderHost
 * hides its confirmation views and has a placeholder shared element registered for each stored
 * image id. An incoming ReaderHost is told after commit which class it came from. The transition
 * style comes from the caller's function, or a fixed value when there is no outgoing screen.
 */
package app.reader;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.functions.Function2;

/**
 * Returns a transaction that transitions from one screen to a new screen, sharing the
 * reader images when the screens are reader hosts.
 */
public final class FragmentTransactions {
    public static final FragmentTransaction buildTransaction(FragmentManager manager, Context context, Fragment from, Fragment to,
            Function2<? super Class<? extends Fragment>, ? super Class<? extends Fragment>, Integer> transitionForClasses) {
        FragmentTransaction transaction = manager.beginTransaction();
        int intValue;
        if (from != null) {
            if (from instanceof ReaderHost) {
                ReaderHost readerHost = (ReaderHost) from;
                readerHost.hideConfirmation(to.getClass());
                // Each placeholder carries the id as its transition name, so addSharedElement can
                // pair it with the view of that name on the incoming screen.
                for (String str : readerHost.getImageIds()) {
                    View view = new View(context);
                    ViewCompat.setTransitionName(view, str);
                    transaction.addSharedElement(view, str);
                }
            }
            if (to instanceof ReaderHost) {
                // Deferred until commit so navigateForward runs only once the incoming screen is
                // actually in place.
                transaction.runOnCommit(() -> notifyNavigated(to, from));
            }
            intValue = ((Number) transitionForClasses.invoke(from.getClass(), to.getClass())).intValue();
            // A result of zero from the callback leaves the transaction's default transition
            // untouched.
            if (intValue != 0) {
                transaction.setTransition(intValue);
            }
        } else {
            // With no outgoing screen the callback is never consulted and a fixed transition is
            // applied instead.
            intValue = 8194;
            transaction.setTransition(intValue);
        }
        to.setAllowEnterTransitionOverlap(false);
        to.setAllowReturnTransitionOverlap(false);
        // Reordering lets the framework coordinate the shared elements and the postponed enter
        // transition of the incoming screen.
        transaction.setReorderingAllowed(true);
        return transaction;
    }

    private static final void notifyNavigated(Fragment to, Fragment from) {
        ((ReaderHost) to).navigateForward(from.getClass());
    }
}
