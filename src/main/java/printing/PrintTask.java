package printing;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telrirex.vendeya.R;

import java.io.IOException;
import java.util.ArrayList;

import app.model.Team;

/**
 * Sends print jobs (lists of lines) to an open printer connection off the UI thread, then closes
 * it. The listener is told on the printing thread.
 */
public class PrintTask extends AsyncTask<ArrayList<PrintLine>, Void, Boolean> {

    /**
     * The screens listen in two ways: the sales screen marks the printed lines and waits for each
     * job, the print points screen saves a printer once its test page is printed.
     */
    public interface PrintTaskListener {
        /** The job is over, printed or not. */
        default void onPrintWaitDone() {
        }

        /** The job was printed on the given print point. */
        default void applyPrintParams(Team printer) {
        }

        default void onPrintCompleted(Team printer) {
        }

        default void onPrintFailed() {
        }
    }

    private final Context context;
    private final BluetoothPrinter.PrinterConnection connection;
    private final Team printer;
    private final PrintTaskListener listener;

    public PrintTask(Context context, BluetoothPrinter.PrinterConnection connection, Team printer, PrintTaskListener listener) {
        this.context = context.getApplicationContext();
        this.connection = connection;
        this.printer = printer;
        this.listener = listener;
    }

    public PrintTask(Context context, BluetoothPrinter.PrinterConnection connection, PrintTaskListener listener) {
        this(context, connection, null, listener);
    }

    public PrintTask(Context context, BluetoothPrinter.PrinterConnection connection) {
        this(context, connection, null, null);
    }

    @Override
    @SafeVarargs
    protected final Boolean doInBackground(ArrayList<PrintLine>... jobs) {
        boolean printed = false;
        try {
            for (ArrayList<PrintLine> job : jobs) {
                connection.print(job);
            }
            printed = true;
        } catch (IOException e) {
            // The printer went away mid-job: reported after the listener is told.
        } finally {
            connection.close();
        }
        if (listener != null) {
            if (printed) {
                listener.applyPrintParams(printer);
                listener.onPrintCompleted(printer);
            } else {
                listener.onPrintFailed();
            }
            listener.onPrintWaitDone();
        }
        return printed;
    }

    @Override
    protected void onPostExecute(Boolean printed) {
        if (!printed) {
            Toast.makeText(context, R.string.canal_mensaje_impresora_bluetooh_off_error, Toast.LENGTH_LONG).show();
        }
    }
}
