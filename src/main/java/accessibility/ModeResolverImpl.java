/*
 * Picks one accessibility mode and the first contrast scheme available for it, and reports the
 * outcome as a reader state. resolve reads the mode list from SupportedModes on each call, prefers
 * Speech when present, otherwise takes the first listed mode, then asks itemsFor for that mode's
 * color schemes.
 */
package accessibility;

import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;

import app.payment.ReaderState;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ModeResolverImpl implements ModeResolver {
    private final SupportedModes modes;
    private final Function1<AccessibilityMode, List<ColorScheme>> itemsFor;


    public ModeResolverImpl(SupportedModes modes, Function1<? super AccessibilityMode,
            ? extends List<? extends ColorScheme>> itemsFor) {
        super();
        this.modes = modes;
        // The double cast narrows the wildcard type without copying; the function is only invoked,
        // so its results are read as ColorScheme.
        this.itemsFor = (Function1<AccessibilityMode, List<ColorScheme>>) (Function1) itemsFor;
    }

    /**
     * Speech wins when it is supported. Otherwise the mode comes from CollectionsKt.H.
     */
    @Override
    public ReaderState resolve() {
        List<AccessibilityMode> modes = this.modes.getModes();
        // An empty list, or a null first entry when Speech is absent, gives IdleState.
        if (modes.isEmpty()) {
            return ReaderState.IdleState.INSTANCE;
        }
        AccessibilityMode mode = AccessibilityMode.Speech;
        AccessibilityMode selectedMode;
        if (!modes.contains(mode)) {
            selectedMode = CollectionsKt.firstOrNull(modes);
            if (selectedMode == null) {
                return ReaderState.IdleState.INSTANCE;
            }
        } else {
            selectedMode = mode;
        }
        Iterable<ColorScheme> items = itemsFor.invoke(selectedMode);
        Collection contrastSchemes = new ArrayList();


        // Keeps only ContrastScheme items in list order; if none exists the result is IdleState
        // even though a mode was found.
        for (Object item : items) {
            if (item instanceof ContrastScheme) {
                contrastSchemes.add(item);
            }
        }
        ContrastScheme contrastScheme = (ContrastScheme) CollectionsKt.firstOrNull((List) contrastSchemes);
        // Speech yields StoppedState and any other mode StartedState; for example a list holding
        // another mode followed by Speech selects Speech and gives StoppedState with Speech's
        // first contrast scheme.
        return contrastScheme == null
                ? ReaderState.IdleState.INSTANCE :
                selectedMode == mode ?
                        new ReaderState.StoppedState(contrastScheme)
                        :
                        new ReaderState.StartedState(contrastScheme);
    }
}
