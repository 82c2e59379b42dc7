package analytics;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import org.json.JSONException;
import org.json.JSONObject;
import platform.Clock;

/**
 * Events on disk, one folder per event name, one file per batch (one JSON object a line); a
 * batch is closed once it holds the uploader's batch size, and is deleted when it was sent.
 */
final class FileEventStorage implements Storage {
    private final File root;
    private final Clock clock;

    FileEventStorage(File root, Clock clock) {
        this.root = root;
        this.clock = clock;
    }

    @Override
    public synchronized Pair<String, List<JSONObject>> read(String eventName) {
        File[] batches = new File(root, eventName).listFiles();
        if (batches == null || batches.length == 0) {
            return null;
        }
        File oldest = batches[0];
        for (File batch : batches) {
            if (batch.getName().compareTo(oldest.getName()) < 0) {
                oldest = batch;
            }
        }
        List<JSONObject> events = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(oldest.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    events.add(new JSONObject(line));
                }
            }
        } catch (IOException | JSONException e) {
            oldest.delete();
            return read(eventName);
        }
        return new Pair<>(eventName + "/" + oldest.getName(), events);
    }

    @Override
    public synchronized boolean write(String eventName, JSONObject payload, int offloadBatchSize) {
        File dir = new File(root, eventName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File batch = null;
        File[] batches = dir.listFiles();
        if (batches != null) {
            for (File candidate : batches) {
                if (batch == null || candidate.getName().compareTo(batch.getName()) > 0) {
                    batch = candidate;
                }
            }
        }
        try {
            if (batch == null || Files.readAllLines(batch.toPath(), StandardCharsets.UTF_8).size() >= offloadBatchSize) {
                batch = new File(dir, String.format("%019d", clock.now()));
            }
            Files.write(batch.toPath(), (payload.toString() + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized void remove(String batchId) {
        new File(root, batchId).delete();
    }
}
