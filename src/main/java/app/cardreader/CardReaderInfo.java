/*
 * Holds six final fields that describe a reader: model, name, color, serial, capabilities and
 * software info. It gives value equality, hashing and text output over all six fields. copy builds
 * a fresh instance from six arguments. copyWithDefaults lets a caller replace only some fields by
 * naming, in a bit mask, the ones to keep from an existing instance.
 */
package app.cardreader;

public final class CardReaderInfo {

    private final MirivoModel model;
    private final String name;
    private final DeviceColor color;
    private final String serial;
    private final ReaderCapabilities capabilities;
    private final ReaderSoftwareInfo software;

    /**
     * Stores the arguments as given, with no null checks; hashCode later calls hashCode on each
     * field, so every field must be non-null for hashing to work.
     */
    public CardReaderInfo(
            MirivoModel model,
            String name,
            DeviceColor color,
            String serial,
            ReaderCapabilities capabilities,
            ReaderSoftwareInfo software) {
        this.model = model;
        this.name = name;
        this.color = color;
        this.serial = serial;
        this.capabilities = capabilities;
        this.software = software;
    }

    public final MirivoModel getModel() {
        return this.model;
    }
    public final String getName() {
        return this.name;
    }

    public final DeviceColor getColor() {
        return this.color;
    }

    public final String getSerial() {
        return this.serial;
    }

    public final ReaderCapabilities getCapabilities() {
        return this.capabilities;
    }

    public final ReaderSoftwareInfo getSoftware() {
        return this.software;
    }

    /**
     * Ignores this instance's fields entirely; every value comes from the arguments, so pass the
     * current ones to keep them.
     */
    public final CardReaderInfo copy(
            MirivoModel model,
            String name,
            DeviceColor color,
            String serial,
            ReaderCapabilities capabilities,
            ReaderSoftwareInfo software) {
        return new CardReaderInfo(model, name, color, serial, capabilities, software);
    }


    /**
     * Each set bit in mask keeps the instance's field and discards the matching argument: 1 model,
     * 2 name, 4 color, 8 serial, 16 capabilities, 32 software. For example, mask 6 keeps name and
     * color and takes the other four from the arguments. Mask 0 behaves like copy, and mask 63
     * reproduces the instance.
     */
    public static CardReaderInfo copyWithDefaults(CardReaderInfo instance, 
                                                  MirivoModel model, 
                                                  String name, 
                                                  DeviceColor color, 
                                                  String serial, 
                                                  ReaderCapabilities capabilities, 
                                                  ReaderSoftwareInfo software, 
                                                  int mask, 
                                                  Object obj) {
        if ((mask & 1) != 0) {
            model = instance.model;
        }
        if ((mask & 2) != 0) {
            name = instance.name;
        }
        if ((mask & 4) != 0) {
            color = instance.color;
        }
        if ((mask & 8) != 0) {
            serial = instance.serial;
        }
        if ((mask & 16) != 0) {
            capabilities = instance.capabilities;
        }
        if ((mask & 32) != 0) {
            software = instance.software;
        }
        return instance.copy(model, name, color, serial, capabilities, software);
    }

    /** copyWithDefaults under the name the pinpad driver calls it by. */
    public static CardReaderInfo copy$default(CardReaderInfo instance, MirivoModel model, String name, DeviceColor color, String serial, ReaderCapabilities capabilities, ReaderSoftwareInfo software, int mask, Object obj) {
        return copyWithDefaults(instance, model, name, color, serial, capabilities, software, mask, obj);
    }

    public String toString() {
        return "CardReaderInfo(model=" + this.model + ", name=" + this.name + ", color=" + this.color + ", serial=" + this.serial + ", capabilities=" + this.capabilities + ", software=" + this.software + ')';
    }

    /**
     * Folds the six field hashes in declaration order with multiplier 31, over the same fields
     * equals compares, so equal instances hash alike.
     */
    public int hashCode() {
        int result = this.model.hashCode();
        return (((((((((result * 31) + this.name.hashCode()) * 31) + this.color.hashCode()) * 31) + this.serial.hashCode()) * 31) + this.capabilities.hashCode()) * 31) + this.software.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CardReaderInfo)) {
            return false;
        }
        CardReaderInfo otherInfo = (CardReaderInfo) other;
        // model and color are compared by reference; the other fields go through kotlin.jvm.internal.Intrinsics.a.
        if (this.model != otherInfo.model) {
            return false;
        }
        // areEqual treats two nulls as equal and a single null as unequal, so name, serial,
        // capabilities and software may be null here without throwing.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, otherInfo.name)) {
            return false;
        }
        if (this.color != otherInfo.color) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.serial, otherInfo.serial)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.capabilities, otherInfo.capabilities)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.software, otherInfo.software)) {
            return false;
        }
        return true;
    }
}
