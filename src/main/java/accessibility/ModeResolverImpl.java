package accessibility;

import cardreader.AccessibilityItem;
import app.cardreader.AccessibilityMode;
import app.cardreader.ContrastScheme;

import app.payment.ReaderState;

import hb.m_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rb.l_2;

public final class ModeResolverImpl implements ModeResolver {
    private final SupportedModes modes;
    private final l_2<AccessibilityMode, List<AccessibilityItem>> itemsFor;


    public ModeResolverImpl(SupportedModes modes, l_2<? super AccessibilityMode,
            ? extends List<? extends AccessibilityItem>> itemsFor) {
        super();
        this.modes = modes;
        this.itemsFor = (l_2<AccessibilityMode, List<AccessibilityItem>>) (l_2) itemsFor;
    }

    /**
     * Speech wins when it is supported. Otherwise the mode comes from m_2.H.
     */
    @Override
    public ReaderState resolve() {
        List<AccessibilityMode> modes = this.modes.getModes();
        // No supported modes means idle.
        if (modes.isEmpty()) {
            return ReaderState.IdleState.INSTANCE;
        }
        AccessibilityMode mode = AccessibilityMode.Speech;
        AccessibilityMode selectedMode;
        if (!modes.contains(mode)) {
            selectedMode = (AccessibilityMode) m_2.H(modes);
            // A null mode here also means idle.
            if (selectedMode == null) {
                return ReaderState.IdleState.INSTANCE;
            }
        } else {
            selectedMode = mode;
        }
        Iterable<AccessibilityItem> items = itemsFor.g(selectedMode);
        // Only ContrastScheme items count; every other item is ignored.
        Collection contrastSchemes = new ArrayList();


        for (Object item : items) {
            if (item instanceof ContrastScheme) {
                contrastSchemes.add(item);
            }
        }
        ContrastScheme contrastScheme = (ContrastScheme) m_2.H((List) contrastSchemes);
        // No ContrastScheme means idle. Speech gives StoppedState and any other mode gives
        // StartedState, compared by identity.
        return contrastScheme == null
                ? ReaderState.IdleState.INSTANCE :
                selectedMode == mode ?
                        new ReaderState.StoppedState(contrastScheme)
                        :
                        new ReaderState.StartedState(contrastScheme);
    }
}
