/*
 * Waiting reader state describing a finished configuration: reader records keyed by string, an
 * update status and a pin bypass summary.
 */
package app.reader.config;

import java.util.Map;

import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import reader.config.PinBypassSupport;
import reader.config.UpdateStatus;

public interface ConfigurationFinishEvent extends ReaderState.Waiting {

    Map<String, SerializableRecord> getReaders();

    UpdateStatus getResult();

    PinBypassSupport getSummary();
}
