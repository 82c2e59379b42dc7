package accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;
import app.payment.AccessibilityState;
import app.payment.ReaderState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityManager;

/** Which accessibility mode a payment starts in, resolved as the reader component builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ModeResolverTest {

    private static AccessibilityState resolve(List<AccessibilityMode> offered, List<ContrastScheme> schemes) {
        SupportedModes modes = SupportedModes.FACTORY.create(RuntimeEnvironment.getApplication(), () -> offered);
        return ModeResolver.FACTORY.create(modes, mode -> schemes).resolve();
    }

    private static void screenReader(boolean on) {
        ShadowAccessibilityManager shadow = Shadows.shadowOf((AccessibilityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE));
        shadow.setEnabled(on);
        shadow.setTouchExplorationEnabled(on);
    }

    @Test
    public void speechWinsWithAScreenReaderAndEveryModeNeedsAScheme() {
        List<AccessibilityMode> both = Arrays.asList(AccessibilityMode.HighContrast, AccessibilityMode.Speech);
        List<ContrastScheme> yellow = Collections.singletonList(ContrastScheme.HighContrastBlackOnYellow);

        screenReader(true);
        AccessibilityState speech = resolve(both, yellow);
        assertEquals(ReaderState.StoppedState.class, speech.getClass());
        assertSame(ContrastScheme.HighContrastBlackOnYellow, ((ReaderState.StoppedState) speech).getCommand());
        assertSame(ReaderState.IdleState.INSTANCE, resolve(Collections.singletonList(AccessibilityMode.Speech), Collections.emptyList()));

        screenReader(false);
        assertEquals(ReaderState.StartedState.class, resolve(both, yellow).getClass());
        assertSame(ReaderState.IdleState.INSTANCE, resolve(Collections.singletonList(AccessibilityMode.Speech), yellow));
        assertSame(ReaderState.IdleState.INSTANCE, resolve(Collections.emptyList(), yellow));
    }
}
