package app.auth.mapping;

import com.zalsavel.android.auth.dto.TransactionConfigDto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.auth.model.Currency2;
import app.auth.model.Range;
import app.auth.model.TransactionConfig;

/** Maps the transaction config DTO; limits of currencies this build does not know are dropped. */
public final class TransactionConfigMapper {
    public TransactionConfig map(TransactionConfigDto from) {
        Map<Currency2, Map<String, Range>> byCurrency = new LinkedHashMap<>();
        if (from != null && from.getLimits() != null) {
            for (Map.Entry<String, Map<String, List<Long>>> currency : from.getLimits().entrySet()) {
                Currency2 code;
                try {
                    code = Currency2.valueOf(currency.getKey());
                } catch (IllegalArgumentException unknown) {
                    continue;
                }
                Map<String, Range> ranges = new LinkedHashMap<>();
                for (Map.Entry<String, List<Long>> range : currency.getValue().entrySet()) {
                    List<Long> bounds = range.getValue();
                    ranges.put(range.getKey(), new Range(bounds.size() > 0 ? bounds.get(0) : null, bounds.size() > 1 ? bounds.get(1) : null, range.getKey()));
                }
                byCurrency.put(code, ranges);
            }
        }
        long timestamp = from == null || from.getTimestamp() == null ? 0L : from.getTimestamp();
        List<String> readers = from == null || from.getSupportedReaders() == null ? Collections.emptyList() : from.getSupportedReaders();
        return new TransactionConfig(byCurrency, timestamp, new LinkedHashSet<>(readers));
    }
}
