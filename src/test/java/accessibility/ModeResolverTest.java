package accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;
import app.payment.ReaderState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which accessibility mode a payment starts in, resolved as the reader component builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ModeResolverTest {

    private static ReaderState resolve(List<AccessibilityMode> offered, List<ContrastScheme> schemes) {
        SupportedModes modes = SupportedModes.FACTORY.create(RuntimeEnvironment.getApplication(), () -> offered);
        return (ReaderState) ModeResolver.FACTORY.create(modes, mode -> schemes).resolve();
    }

    @Test
    public void speechWinsOverHighContrastAndNeedsAScheme() {
        // Speech is offered only while a screen reader is on (SupportedModesImpl).
        android.view.accessibility.AccessibilityManager manager = (android.view.accessibility.AccessibilityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
        org.robolectric.Shadows.shadowOf(manager).setEnabled(true);
        org.robolectric.Shadows.shadowOf(manager).setTouchExplorationEnabled(true);
        ReaderState speech = resolve(Arrays.asList(AccessibilityMode.HighContrast, AccessibilityMode.Speech),
                Collections.singletonList(ContrastScheme.HighContrastBlackOnYellow));
        assertEquals(ReaderState.StoppedState.class, speech.getClass());
        assertSame(ContrastScheme.HighContrastBlackOnYellow, ((ReaderState.StoppedState) speech).getCommand());

        ReaderState contrast = resolve(Collections.singletonList(AccessibilityMode.HighContrast),
                Collections.singletonList(ContrastScheme.HighContrastWhiteOnBlue));
        assertEquals(ReaderState.StartedState.class, contrast.getClass());

        assertSame(ReaderState.IdleState.INSTANCE, resolve(Collections.emptyList(), Collections.singletonList(ContrastScheme.HighContrastWhiteOnBlue)));
        assertSame(ReaderState.IdleState.INSTANCE, resolve(Collections.singletonList(AccessibilityMode.Speech), Collections.emptyList()));
    }
}
