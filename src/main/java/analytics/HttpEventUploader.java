package analytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.model.EndpointRegistry;
import net.ixrino.PaymentService;

/**
 * Sends one kind of tracked events, a batch at a time, as a JSON array to the tracking service
 * ({TRACKING}/events/{name}); the answer goes to the callback on the uploading thread.
 */
final class HttpEventUploader implements EventUploader {
    static final int BATCH_SIZE = 50;
    private final String name;

    private HttpEventUploader(String name) {
        this.name = name;
    }

    /** The flag of the given uploader factories is not used by this uploader (always false there). */
    static EventUploader create(String name, boolean unused) {
        return new HttpEventUploader(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int count() {
        return BATCH_SIZE;
    }

    @Override
    public void upload(List<? extends JSONObject> events, PaymentService.Callback callback) {
        new Thread(() -> {
            try {
                String base = EndpointRegistry.createEndpoints().get("TRACKING").current().newBuilder().appendPath("events", name).build().getValue();
                HttpURLConnection connection = (HttpURLConnection) new URL(base).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONArray(events).toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                InputStream answer = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = answer == null ? "" : new String(answer.readAllBytes(), StandardCharsets.UTF_8);
                callback.onSuccess(new PaymentService.Result2() {
                    @Override
                    public int getCode() {
                        return code;
                    }

                    @Override
                    public String getBody() {
                        return text;
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public String getReceipt() {
                        return text;
                    }

                    @Override
                    public boolean isSuccessful() {
                        return code >= 200 && code < 300;
                    }
                });
            } catch (IOException e) {
                callback.onError(e);
            }
        }, "analytics-upload").start();
    }
}
