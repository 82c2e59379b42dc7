/*
 * Host activity for the activation flow: handleEvent reacts to a DoneEvent by replacing the
 * content with the subclass's fragment and to a CloseEvent by finishing. When the secondary_attr
 * resource is true, the screen is locked to portrait. Each change to the back stack updates which
 * fragment views accessibility services can reach.
 */
package activation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import resources.Bools;

import java.util.Iterator;

public abstract class BaseActivationActivity extends AppCompatActivity {
  public abstract ActivationFragment createFragment();

  /**
   * Only DoneEvent and CloseEvent are handled; every other event kind is ignored here.
   */
  public final void handleEvent(ActivationEvent event) {
    if (event instanceof ActivationEvent.DoneEvent) {
      showActivationFragment();
    } else if (event instanceof ActivationEvent.CloseEvent) {
      closeActivity();
    }
  }

  private void closeActivity() {
    finish();
  }

  private void showActivationFragment() {
    showFragment(createFragment());
  }

  /**
   * Replaces whatever is in android.R.id.content and does not add the change to the back stack, so
   * Back does not return to the replaced fragment.
   */
  public final void showFragment(Fragment fragment) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(android.R.id.content, fragment)
        .commit();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final boolean hasSecondaryAttribute = getResources().getBoolean(Bools.secondary_attr);
    if (hasSecondaryAttribute) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    getSupportFragmentManager().addOnBackStackChangedListener(this::updateAccessibility);
  }

  // Only the first fragment with a view stays accessible; the views of the others are hidden from accessibility services.
  private void updateAccessibility() {
    boolean importantForAccessibility = true;

    // The list is reversed so that the most recently added fragment comes first. For example, with
    // fragments [A, B, C] that all have views, C keeps AUTO while B and A get NO_HIDE_DESCENDANTS.
    // Fragments without a view are skipped, so they do not take the accessible slot.
    final Iterator<?> iterator = kotlin.collections.CollectionsKt.reversed(getSupportFragmentManager().getFragments()).iterator();
    while (iterator.hasNext()) {
      final View view = ((Fragment) iterator.next()).getView();
      if (view != null) {
        if (importantForAccessibility) {
          importantForAccessibility = false;
          view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
          view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
      }
    }
  }
}
