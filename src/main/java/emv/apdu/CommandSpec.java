/*
 * Holds four values that are fixed at construction: a label and three reader-related objects. Each
 * value can be read through two getters that return the same field, so callers using either naming
 * get identical references.
 */
package emv.apdu;

import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ValidationResult;

public final class CommandSpec
{
    private final String label;
    private final ReaderCapabilities descriptor;
    private final ReaderSoftwareInfo codec;
    private final ValidationResult settings;

    /**
     * Stores the arguments as given, with no null checks, so any getter returns null if null was
     * passed here.
     */
    public CommandSpec(String label, ReaderCapabilities descriptor, ReaderSoftwareInfo codec, ValidationResult settings)
    {
        this.label = label;
        this.descriptor = descriptor;
        this.codec = codec;
        this.settings = settings;
    }

    public final String getLabel()
    {
        return this.label;
    }

    public final ReaderCapabilities getDescriptor()
    {
        return this.descriptor;
    }

    public final ReaderSoftwareInfo getCodec()
    {
        return this.codec;
    }

    public final ValidationResult getSettings()
    {
        return this.settings;
    }

    /** The pinpad driver's names for the device info reply (257): serial number, software, PIN tries. */
    public final String getSerialNumber()
    {
        return this.label;
    }

    public final ReaderSoftwareInfo getFirmwareVersion()
    {
        return this.codec;
    }

    public final ValidationResult getDetails()
    {
        return this.settings;
    }
}
