package app.tipping;

import app.network.ApiResponse;
import app.network.ResponseParser;
import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the payment configuration answer (PaymentConfigurationManager's response parser).
 */
public interface ConfigurationSource {
    SourceFactory FACTORY = SourceFactory.INSTANCE;

    ConfigResponse parse(String body) throws IOException;

    final class SourceFactory {
        public static final SourceFactory INSTANCE = new SourceFactory();

        private SourceFactory() {
        }

        public final ConfigurationSource create() {
            return new JsonConfigurationSource(ResponseParser.Companion.createParser());
        }
    }

    /**
     * The backend envelope read by the shared ResponseParser; its payload holds "enabled",
     * "presets" {version, values} and "gratuity" {amountType, label, roundingMode}.
     */
    final class JsonConfigurationSource implements ConfigurationSource {
        private final ResponseParser parser;

        JsonConfigurationSource(ResponseParser parser) {
            this.parser = parser;
        }

        @Override
        public ConfigResponse parse(String body) throws IOException {
            ApiResponse response = this.parser.parse(body);
            if (!response.hasPayload()) {
                return new ConfigResponse(response.getStatusCode(), false, null, null);
            }
            return response.parsePayload(json -> {
                JSONObject presets = json.optJSONObject("presets");
                ConfigResponse.PresetsDto presetsDto = null;
                if (presets != null) {
                    JSONArray values = presets.optJSONArray("values");
                    int[] amounts = new int[values == null ? 0 : values.length()];
                    for (int i = 0; i < amounts.length; i++) {
                        amounts[i] = values.optInt(i);
                    }
                    presetsDto = new ConfigResponse.PresetsDto(presets.optLong("version"), amounts);
                }
                JSONObject gratuity = json.optJSONObject("gratuity");
                ConfigResponse.GratuityDto gratuityDto = gratuity == null ? null : new ConfigResponse.GratuityDto(
                        gratuity.optString("amountType", null), gratuity.optString("label", null), gratuity.optString("roundingMode", null));
                return new ConfigResponse(response.getStatusCode(), json.optBoolean("enabled"), presetsDto, gratuityDto);
            });
        }
    }
}
