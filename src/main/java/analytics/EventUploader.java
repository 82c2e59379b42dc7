/*
 * Contract for a named sink that reports a count and uploads JSON event batches with a callback.
 */
package analytics;

import java.util.List;

import net.ixrino.PaymentService;
import org.json.JSONObject;

public interface EventUploader {
    String getName();

    int count();

    void upload(List<? extends JSONObject> events, PaymentService.Callback callback);
}
