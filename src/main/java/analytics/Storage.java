/*
 * Defines persistence for queued events: write stores a JSON payload under an event name, read
 * returns a batch id with its events, and remove deletes that batch.
 */
package analytics;

import android.content.Context;
import java.io.File;
import java.util.List;
import kotlin.Pair;
import platform.ClockFactory;
import org.json.JSONObject;

public interface Storage {

  Factory factory = Factory.instance;

  Pair<String, List<JSONObject>> read(String offloaded);

  boolean write(String eventName, JSONObject payload, int offloadBatchSize);

  void remove(String batchId);

  public final class Factory {

    public static final Factory instance = new Factory();

    private Factory() {
    }

    public Storage create(Context context) {
      File dir = context.getFilesDir();
      // Events are kept in an events folder under the app's private files directory.
      return new FileEventStorage(new File(dir, "/events"), ClockFactory.INSTANCE.getClock());
    }
  }
}
