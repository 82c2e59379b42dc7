/*
 * Reacts to changes in the list of saved readers by saving the terminal this listener was built
 * for when that terminal is missing. onChanged ignores every state other than Empty and
 * HasReaders. For HasReaders it stops as soon as a listed device's name equals the terminal's
 * label. Otherwise it dispatches a Save action keyed by that label, carrying fixed reader info and
 * a reader obtained from the provider.
 */
package app.card.session;

import printer.link.ConnectionState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.state2.ValueListener;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.StatefulReader;
import app.reader2.ReaderSession2;

import java.util.Iterator;
import java.util.List;

public final class ReaderConnectListener implements ValueListener<ReaderSession2.ReaderState> {
    private final TerminalInfo reader;
    private final ReaderSession2 dispatcher;
    private final Function0<StatefulReader> sessionProvider;

    public ReaderConnectListener(TerminalInfo reader, ReaderSession2 dispatcher, Function0<? extends StatefulReader> sessionProvider) {
        this.reader = reader;
        this.dispatcher = dispatcher;
        this.sessionProvider = (Function0<StatefulReader>) sessionProvider;
    }

    @Override
    public void onChanged(ReaderSession2.ReaderState state) {
        if (!(state instanceof ReaderSession2.ReaderState.Empty)) {
            if (!(state instanceof ReaderSession2.ReaderState.HasReaders)) {
                return;
            }
            // nothing to save when the reader is already among the known devices
            List<ConnectionState> devices = ((ReaderSession2.ReaderState.HasReaders) state).getReaders();
            Iterator<ConnectionState> iterator = devices.iterator();
            while (iterator.hasNext()) {
                if (Intrinsics.areEqual(iterator.next().getName(), this.reader.getLabel())) {
                    return;
                }
            }
        }
        // Empty skips the search and falls straight through to here, so an empty list always
        // saves. The provider runs once per dispatched Save, and the terminal's name goes into the
        // reader info.
        dispatcher.dispatch(new ReaderSession2.ReaderAction.Save(this.reader.getLabel(), new CardReaderInfo(MirivoModel.MirivoTouchV1, this.reader.getName(), DeviceColor.Unknown, "", new ReaderCapabilities(false, true, false, true, false), new ReaderSoftwareInfo(0L, "", "", null, 8, null)), this.sessionProvider.invoke()));
    }
}
