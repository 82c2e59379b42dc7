/*
 * Builds the StatefulReader driver that matches a reader's model.
 */
package printer.link;

import app.bluetooth.BluetoothService;

import app.card.session.ReaderComponent;

import app.cardreader.CardReaderInfo;

import app.cardreader.MirivoModel;

import app.cardreader.StatefulReader;

import app.state.StateMachine;

import app.state.StateReducer;

import kotlin.NoWhenBranchMatchedException;

public final class DriverFactory {

    /**
     * Chooses the driver from the model. Only MirivoTouchV1 ignores the Bluetooth address and goes
     * through readerComponent.
     */
    public static final StatefulReader create(StatefulReader.Companion companion, ReaderComponent readerComponent, BluetoothService bluetoothService, String address, CardReaderInfo cardReaderInfo) {
        MirivoModel model = cardReaderInfo.getModel();
        // A null model makes this enum switch throw NullPointerException.
        switch(model) {
            case MirivoV1: {
                // Mask 28 sets the bits for the three null arguments (third to fifth), so
                // StateReducer uses its defaults for them.
                return new StateReducer(bluetoothService.openDevice(address, 1), cardReaderInfo.getName(), null, null, null, 28, null);
            }
            case MirivoV2: {
                // MirivoV2 also passes the reader's color; mask 56 sets the bits for the three
                // trailing null arguments.
                return new StateMachine(bluetoothService.openDevice(address, 2), cardReaderInfo.getName(), cardReaderInfo.getColor(), null, null, null, 56, null);
            }
            case MirivoTouchV1: {
                return readerComponent.createReader();
            }
            // Any other MirivoModel value throws NoWhenBranchMatchedException.
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }
}
