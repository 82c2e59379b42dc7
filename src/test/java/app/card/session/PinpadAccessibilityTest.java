package app.card.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;
import app.diagnostics.ByteSource;
import bluepad.BluepadSdk;
import emv.apdu.Container;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.ClockFactory;
import standin.reader.FakeCardReader;

/** The pinpad's accessibility controller over the vendor SDK: mode choice and the frame session. */
@RunWith(RobolectricTestRunner.class)
public class PinpadAccessibilityTest {

    private static AccessibilityControllerImpl controller() {
        BluepadSdk.init(null);
        return new AccessibilityControllerImpl(BluepadSdk.getInstance(), null, null, ClockFactory.INSTANCE.getClock());
    }

    @Test
    public void theModeChosenForPinEntryGoesToThePinpad() {
        AccessibilityControllerImpl controller = controller();
        assertEquals(Arrays.asList(AccessibilityMode.HighContrast, AccessibilityMode.Speech),
                controller.availableAccessibilityModes());
        assertEquals(Arrays.asList(ContrastScheme.HighContrastWhiteOnBlack, ContrastScheme.HighContrastBlackOnYellow,
                        ContrastScheme.HighContrastBlackOnWhite, ContrastScheme.HighContrastWhiteOnBlue),
                controller.availableConfigurationsForAccessibilityMode(AccessibilityMode.HighContrast));

        controller.prepare(AccessibilityMode.HighContrast, ContrastScheme.HighContrastBlackOnYellow);
        assertEquals(1, BluepadSdk.getInstance().getMode());
        assertEquals(2, BluepadSdk.getInstance().getConfig());
        controller.prepare(null, null);
        assertEquals(-1, BluepadSdk.getInstance().getMode());
    }

    @Test
    public void aSessionCarriesFramesToThePinpadAndBack() throws Exception {
        ReaderSession session = controller().openSession(30, TimeUnit.SECONDS);
        assertNotNull(session);
        BluepadSdk.getInstance().getPinpad().setCardInserted(true);
        byte[] request = FakeCardReader.frame(5, FakeCardReader.CARD_STATUS, 0, new byte[0]);
        session.writeFrame(ByteSource.COMPANION.wrap(request, 0, request.length));
        Container reply = session.read();
        assertEquals(5, reply.getType());
        assertEquals(FakeCardReader.CARD_STATUS, reply.getId());
        assertEquals(0, reply.getStatus());
        session.close();
    }
}
