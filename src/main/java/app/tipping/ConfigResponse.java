package app.tipping;

/**
 * The card backend's answer to cardpayment/getconfig, as ConfigurationSource reads it: the
 * envelope's status, whether card payments are enabled, the tipping presets and the gratuity
 * settings (either may be missing).
 */
public final class ConfigResponse {
    private final int status;
    private final boolean enabled;
    private final PresetsDto presets;
    private final GratuityDto gratuity;

    public ConfigResponse(int status, boolean enabled, PresetsDto presets, GratuityDto gratuity) {
        this.status = status;
        this.enabled = enabled;
        this.presets = presets;
        this.gratuity = gratuity;
    }

    public final int getStatus() {
        return this.status;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final PresetsDto getPresets() {
        return this.presets;
    }

    public final GratuityDto getGratuity() {
        return this.gratuity;
    }

    public static final class PresetsDto {
        private final long version;
        private final int[] values;

        public PresetsDto(long version, int[] values) {
            this.version = version;
            this.values = values;
        }

        public final long getVersion() {
            return this.version;
        }

        public final int[] getValues() {
            return this.values;
        }
    }

    public static final class GratuityDto {
        private final String amountType;
        private final String label;
        private final String roundingMode;

        public GratuityDto(String amountType, String label, String roundingMode) {
            this.amountType = amountType;
            this.label = label;
            this.roundingMode = roundingMode;
        }

        public final String getAmountType() {
            return this.amountType;
        }

        public final String getLabel() {
            return this.label;
        }

        public final String getRoundingMode() {
            return this.roundingMode;
        }
    }
}
