package app.payment;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;

/**
 * The reader a card event happened on, as the card event reporter reads it (ReaderInfo implements
 * it).
 */
public interface CardDataRequest {
    MirivoModel getModel();

    ReaderCapabilities getCapabilities();

    ReaderSoftwareInfo getStatus();

    String getSerialNumber();
}
