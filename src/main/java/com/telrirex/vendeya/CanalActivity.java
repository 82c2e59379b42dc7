/*
 * Drives the screen for one open sale ticket. It loads the ticket by channel or by folio from the
 * launching intent, binds its totals, lines, client and employee to the views, and writes most
 * edits straight through PosRepository. Most handlers follow one path: a repository call changes
 * the ticket, then refreshTotals reloads every figure and works out which controls stay enabled
 * from the locked, billable, archived, payment-reference and reminder-id values. Printing turns
 * PrinterOption choices into PrintLine lists in buildPrintLines and sends them through
 * BluetoothPrinter and PrintTask, which gets this activity as its listener. Manager checks go
 * through NipActivity, and their results come back by request code in onActivityResult or through
 * printLauncher.
 */
package com.telrirex.vendeya;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PosRepository;
import app.adapters.SaleLineAdapter;
import app.common.AppUtils;
import app.common.MessageLabels;
import app.common.SwipeDeleteCallback;
import app.model.Cart;
import app.model.Category;
import app.model.Category2;
import app.model.Event;
import app.model.Reminder;
import app.model.PosSettings;
import app.model.Product;
import app.model.Profile;
import app.model.Project;
import app.model.Section;
import app.model.Session;
import app.model.Tag;
import app.model.Team;
import printing.BluetoothPrinter;
import printing.PrintCodes;
import printing.PrintLine;
import printing.PrintTask;
import printing.ReceiptFormatter;

import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements three listener interfaces: the print-task callbacks onPrintWaitDone and
 * applyPrintParams, the cancel dialog's onConfirm, and onNetworkChanged, which receives events
 * only between the registration at the end of onCreate and its removal in onDestroy.
 */
public class CanalActivity extends AppCompatActivity implements PrintTask.PrintTaskListener, CancelarTicketDialog.CancelListener, ConnectionUtils.NetworkListener
{

    Button paymentButton;

    Button printButton;

    Button ficheButton;

    Button cashDrawerButton;

    Button kitchenButton;

    Button finishButton;

    /**
     * Its change listener writes through setTaxBreakdown, and refreshTotals sets it back from
     * getPinned. A programmatic setChecked with an unchanged value does not call the listener, so
     * that refresh does not loop.
     */
    Switch taxSwitch;

    Button taxButton;

    EditText cashEdit;

    EditText shippingEdit;

    EditText noteEdit;

    TextView subtotalView;

    TextView taxTotalView;

    TextView taxLabelView;

    TextView discountView;

    TextView totalView;

    TextView changeView;

    /**
     * Shows "code : name" of the assigned client, or the placeholder text after clearClient; a tap
     * opens the client picker under request 100.
     */
    Button clientButton;

    ImageButton clientDropdownButton;

    ImageButton clientClearButton;

    LinearLayoutCompat clientPanel;

    TextView employeeView;

    ImageButton employeeClearButton;

    LinearLayoutCompat employeePanel;

    /**
     * Created in onCreate before any other use; every read and write of the ticket, its lines,
     * printers and settings in this class goes through this single instance.
     */
    PosRepository repository;

    /**
     * The channel is set from CANALID or from the ticket's first tag. openAddItem reads its id,
     * and the kind 1 ticket prints its name next to the ficha label.
     */
    Category channel;

    /**
     * Every handler after onCreate assumes this is non-null. It is never reassigned after loading,
     * so the deletion paths finish the activity rather than clear it.
     */
    Session sale;

    /**
     * The adapter and the swipe helper are both built in onCreate from this result list; later
     * refreshes give the adapter fresh lists but leave this field as it was.
     */
    RealmResults<Project> saleItems;

    ActionBar actionBar;

    ItemTouchHelper itemTouchHelper;

    /**
     * Toggled by refreshEditState, refreshTotals, toggleRestrictedMode and onCreate. While
     * disabled, swipes do not reach ItemDeleteListener.
     */
    SwipeDeleteCallback itemActionHelper;
    private RecyclerView itemsRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private SaleLineAdapter itemAdapter;
    /**
     * Holds the last position picked in showTaxPicker, which equals the percent applied.
     */
    int taxIndex;
    /**
     * Starts true and is lowered by refreshTotals or refreshEditState. TicketItemListener, the
     * adapter controls and the delete-on-empty rule at the end of refreshTotals all read it.
     */
    boolean editable = true;
    /**
     * Controls the remove menu item. It is cleared for billable tickets, and for reminder id 3 on
     * an archived ticket in both onCreate and refreshSubtitle. Only the unlocked branch of
     * refreshEditState sets it back to true.
     */
    boolean deleteAllowed = true;
    /**
     * Set once in onCreate from the settings and forced false for billable tickets. When false,
     * every print button is hidden.
     */
    boolean printEnabled = true;
    /**
     * Set before each job of the multi-printer loop in printToPrinter and cleared by
     * onPrintWaitDone. Declared volatile so that a clear made on another thread is seen by the
     * waiting loop.
     */
    volatile boolean printing;
    /**
     * Created on first print and reused afterwards, so every later print gets its connections from
     * the same BluetoothPrinter instance.
     */
    BluetoothPrinter printerManager = null;
    /**
     * True means the adapter hides decrease controls, swipe is off and the remove item is hidden.
     * Entering this mode is free, but leaving it goes through NIP request 300.
     */
    boolean restricted = false;
    /**
     * Copied once from the restricted-mode setting in onCreate; onNetworkChanged shows its alert
     * only while this is true.
     */
    boolean nipRequired = false;

    @Override
    public boolean onSupportNavigateUp ()
    {
        // Result code 1 is the same one onBackPressed returns, so both ways out report the same
        // result.
        setResult (1, new Intent ());
        finish ();
        return true;
    }


    /**
     * After a job is handed over, this waits 500 ms and then clears printing, which releases the
     * wait in printToPrinter's multi-printer loop so the next batch can start. If the sleep is
     * interrupted, the flag keeps its value.
     */
    @Override
    public void onPrintWaitDone ()
    {
        try
        {
            Thread.sleep (500);
            printing = false;
        }
        catch ( InterruptedException e )
        {

        }
    }


    /**
     * Stores the switch state through setVentaCobrada, then re-applies the ticket's current
     * percent. That makes setTaxPercent recompute the ticket and lets refreshTotals redraw the tax
     * label and amount in the new mode; the percent itself stays the same.
     */
    private void setTaxBreakdown (boolean whether)
    {

        try
        {
            repository.setVentaCobrada (sale, whether);
            setTaxPercent (sale.getOrder ());
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_desglosar_impuesto_error));
        }
    }


    /**
     * Runs after every edit of the shipping field, including the setText done by refreshTotals. An
     * empty field or a lone '.' throws NumberFormatException and only marks the field. Negative
     * values pass through unchecked here, unlike in updateCashAmount.
     */
    private void updateShippingCost (String newCost)
    {
        try
        {
            double shipping = Double.parseDouble(newCost);
            // For the text "12.5" the repository receives 12.5. Only the change and total views
            // are then rewritten, not the rest of the summary.
            repository.setVentaAmount (sale, shipping);
            changeView.setText(AppUtils.formatNumber(sale.getRemainingHours(), "$#,##0.##"));
            totalView.setText(AppUtils.formatNumber(sale.getCompletedHours(), "$#,##0.##"));

        }
        catch ( NumberFormatException nfe )
        {
            shippingEdit.setError ("Error");
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_costo_envio_error));
        }
    }


    /**
     * Parses the cash field with the same rules as shipping, but a negative value such as "-5"
     * sets the field error and returns before anything is stored.
     */
    private void updateCashAmount (String newAmount)
    {
        try
        {
            double cash = Double.parseDouble(newAmount);
            if(cash < 0)
            {
                cashEdit.setError ("Error");
                return;
            }

            // The cash amount is stored through setVentaDescuento. Afterwards only changeView is
            // refreshed, and totalView keeps its text.
            repository.setVentaDescuento (sale, cash);
            changeView.setText(AppUtils.formatNumber(sale.getRemainingHours(), "$#,##0.##"));
        }
        catch ( NumberFormatException nfe )
        {
            cashEdit.setError ("Error");
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_efectivo_error));
        }
    }


    /**
     * Runs from the note field's onTextChanged, so every keystroke is stored at once through
     * setPedidoNota, and the change view is rewritten after each one.
     */
    private void updateNote (String newNote)
    {
        try
        {
            repository.setPedidoNota (sale, newNote);
            changeView.setText(AppUtils.formatNumber(sale.getRemainingHours(), "$#,##0.##"));
        }
        catch ( NumberFormatException nfe )
        {
            cashEdit.setError ("Error");
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_nota_error));
        }
    }


    /**
     * Reopens a ticket after the NIP check started from the edit menu item (request 1002). It
     * first sets the state returned by findEstadoTicket(2), then enables controls according to
     * getLocked().
     */
    private void refreshEditState ()
    {

        try
        {
            Tag label = repository.findEstadoTicket(2);
            repository.setVentaEstado (sale, label);
            // The subtitle and menu are rebuilt after the state change, so they are built from the
            // updated ticket.
            refreshSubtitle ();
            invalidateOptionsMenu ();
            if ( !sale.getLocked() )
            {
                // Unlocked: every control opens, deleting is allowed again, and the client clear
                // button appears only when a client is assigned.
                editable = true;
                deleteAllowed = true;
                taxButton.setEnabled(true);
                paymentButton.setEnabled (editable);
                cashEdit.setEnabled (editable);
                taxSwitch.setClickable(editable);
                noteEdit.setEnabled (editable);
                shippingEdit.setEnabled (editable);
                clientButton.setEnabled (editable);
                clientDropdownButton.setEnabled (editable);
                clientClearButton.setEnabled (editable);
                if ( sale.getFirstComment() != null )
                {
                    clientClearButton.setVisibility (View.VISIBLE);
                }
                else
                {
                    clientClearButton.setVisibility (View.GONE);
                }
                itemActionHelper.enable ();

                // The adapter gets a fresh result list for the folio with controls turned on; the
                // locked branch below leaves the adapter untouched.
                RealmResults<Project> mainList = repository.findLineasByFolio (sale.getUuid ());
                itemAdapter.setShowControls (editable);
                itemAdapter.setSaleLines (mainList);

                if ( kitchenButton != null )
                {
                    kitchenButton.setVisibility (View.VISIBLE);
                }
            }
            else
            {
                // Locked: tax, payment, cash, note and shipping stay editable, but the client
                // controls are disabled, the kitchen button is hidden and swipe is turned off.
                // deleteAllowed keeps its value.
                editable = false;
                taxButton.setEnabled(true);
                paymentButton.setEnabled (true);
                cashEdit.setEnabled (true);
                taxSwitch.setClickable(true);
                noteEdit.setEnabled (true);
                shippingEdit.setEnabled (true);
                clientButton.setEnabled (editable);
                clientDropdownButton.setEnabled (editable);
                clientClearButton.setEnabled (editable);
                clientClearButton.setVisibility (View.GONE);
                if ( kitchenButton != null )
                {
                    kitchenButton.setVisibility (View.GONE);
                }
                itemActionHelper.disable ();
            }

        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_editar_ticket_error));
        }
    }


    /**
     * Asks for confirmation only when getRevision() is 0 and printing is enabled in the settings;
     * any other ticket finishes at once. Answering no leaves the ticket unchanged.
     */
    private void confirmFinish ()
    {
        PosSettings settings = repository.getConfiguracion();
        if ( sale.getRevision() == 0 && settings.isPrintEnabled() )
        {
            new AlertDialog.Builder(this).setTitle(R.string.dialogo_finalizar_titulo)
                    .setMessage(R.string.dialogo_finalizar_mensaje)
                    .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick (DialogInterface dialog, int id)
                        {
                            finishTicket();
                        }
                    }).setNegativeButton(R.string.dialog_boton_no, null).create().show ();
        }
        else
        {
            finishTicket ();
        }
    }

    /**
     * Closes the ticket with result code 3. Any exception shows the toast and leaves the activity
     * open, keeping whatever repository writes were already made.
     */
    private void finishTicket ()
    {
        try
        {
            // A payment label code other than "POR_COBRAR" sets the findEstadoTicket(3) state and
            // clears both flags. With "POR_COBRAR", an unlocked ticket gets state 2 and its sale
            // flag set, and a locked one keeps its state and flags.
            if ( !sale.getFirstLabel().getCode().equals("POR_COBRAR") )
            {
                Tag label = repository.findEstadoTicket(3);
                repository.setVentaEstado (sale, label);
                repository.setVentaFlag (sale, false);
                repository.setPedidoFlag (sale, false);
            }
            else if ( !sale.getLocked() )
            {
                Tag label = repository.findEstadoTicket(2);
                repository.setVentaEstado (sale, label);
                repository.setVentaFlag (sale, true);
            }
            // Each path fills in the active employee when none is assigned, so a finished ticket
            // always has one if findActiveEmpleado returns one.
            if ( sale.getFirstAttachment() == null )
            {
                Category2 employee = repository.findActiveEmpleado();
                repository.setEmpleadoVenta (sale, employee);
            }
            // An archived ticket's order is marked pending, and a linked order is moved to
            // "EST_ENTREGADO" whatever its current state.
            if ( sale.getArchived() )
            {
                repository.markPedidoPending (sale);
            }
            if ( sale.getLocation() != null )
            {
                Section state = repository.findEstadoPedido("EST_ENTREGADO");
                repository.changeEstadoPedido (sale.getLocation(), state);
            }
            setResult (3, new Intent ());
            finish ();

        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_estado_error));
        }
    }


    /**
     * Passes true, so the Caja printer can appear as ficha and ticket entries; showKitchenPrinters
     * passes false and gets only the kitchen rules.
     */
    private ArrayList<PrinterOption> getPrintOptions ()
    {
        return buildPrintOptions (true);
    }


    /**
     * Turns the printers from findImpresorasSinId into menu entries. Each entry's kind picks the
     * branch in buildPrintLines: 0 for the ficha, 1 for the full ticket, 2 for lines per printer.
     * It returns null when there are no printers, which callers report as having none, and it can
     * return an empty list when no printer qualifies.
     */
    private ArrayList<PrinterOption> buildPrintOptions (boolean showFicha)
    {
        ArrayList<PrinterOption> result = null;
        PosSettings settings = repository.getConfiguracion();
        boolean preparacionOn = settings.isMultiPrinterMode();
        boolean showFichaSetting = settings.isFichaEnabled();
        RealmResults<Team> printers = repository.findImpresorasSinId();
        if ( printers.size() <= 0 )
        {
            return result;
        }
        result = new ArrayList<>();
        for ( Team printer : printers )
        {
            PrinterOption option;
            // With showFicha on and reminder id 3, only the printer named Caja (matched ignoring
            // case) yields an entry, as kind 1, and the loop ends there.
            if ( showFicha && sale.getFirstReminder().getId() == 3 )
            {
                if ( !printer.getName().equalsIgnoreCase("Caja") )
                {
                    continue;
                }
                option = new PrinterOption(printer.getName(), printer, 1);
            }
            else if ( !sale.getLocked() )
            {
                // Unlocked ticket: Caja gives a ficha entry, added only when the ficha setting is
                // on, plus a kind 1 entry. The loop then goes on to the other printers.
                if ( showFicha && printer.getName().equalsIgnoreCase("Caja") )
                {
                    if ( showFichaSetting )
                    {
                        result.add(new PrinterOption(getString(R.string.punto_impresion_ficha_option_name), printer, 0));
                    }
                    result.add(new PrinterOption(printer.getName(), printer, 1));
                    continue;
                }
                // The other printers count only when findLineasImpresion finds lines for them and
                // this ticket's folio.
                boolean hasPrintItems = true;
                if ( repository.findLineasImpresion(printer, sale.getUuid()).size() <= 0 )
                {
                    hasPrintItems = false;
                }
                // With multi-printer mode off, each printer that has lines gets its own kind 2
                // entry, named after the printer.
                if ( !preparacionOn && hasPrintItems )
                {
                    result.add(new PrinterOption(printer.getName(), printer, 2));
                    continue;
                }
                if ( !hasPrintItems )
                {
                    continue;
                }
                // With multi-printer mode on, the first printer that has lines produces one
                // combined entry with a null printer, because printToPrinter then collects every
                // printer itself. The shared add below breaks the loop, so later printers, Caja
                // included, are not visited.
                option = new PrinterOption(getString(R.string.punto_impresion_preparacion_option_name), null, 2);
            }
            else
            {
                // Locked ticket: only Caja is offered, as kind 1, and the loop stops after it.
                if ( !printer.getName().equalsIgnoreCase("Caja") )
                {
                    continue;
                }
                option = new PrinterOption(printer.getName(), printer, 1);
            }
            result.add(option);
            break;
        }

        return result;
    }


    /**
     * Builds the lines for one printer and one option kind, and also applies the state changes
     * that printing implies. It may change the ticket state and the linked order, calls
     * markPedidoUnsynced for kind 1, shows toasts and always ends with refreshTotals. Kinds other
     * than 0, 1 and 2 give an empty list. Each kind runs in its own try, so an exception shows the
     * state-error toast and returns the lines added before it.
     */
    private ArrayList<PrintLine> buildPrintLines (Team printer, Integer index)
    {
        ArrayList<PrintLine> lines = new ArrayList<>();

        //Configuracion de impresion.
        PosSettings settings = repository.getConfiguracion();
        int size = settings.getKitchenFontSize();

        //Cuando se cobra.
        Event settingsClient = repository.getSettings();

        // Kind 2 needs lines assigned to this printer. With none, nothing is added, no state
        // changes, and only refreshTotals runs.
        if ( index == 2 )
        {
            RealmResults<Project> printList = repository.findLineasImpresion(printer, sale.getUuid());
            if ( printList.size() > 0 )
            {
                try
                {
                    byte[] emphasizeMode;
                    // normalMode holds an alignment code. It is passed as the alignment argument
                    // of the centred headings, while emphasizeMode sets the item font.
                    byte[] normalMode = PrintCodes.ALIGN_CENTER;
                    // Kitchen font size 0, 1 or 2 picks normal, large or extra-large text for the
                    // items; any other stored value falls back to normal.
                    switch ( size )
                    {
                        case 0:
                            emphasizeMode = PrintCodes.FONT_NORMAL;
                            break;
                        case 1:
                            emphasizeMode = PrintCodes.FONT_LARGE;
                            break;
                        case 2:
                            emphasizeMode = PrintCodes.FONT_EXTRA_LARGE;
                            break;
                        default:
                            emphasizeMode = PrintCodes.FONT_NORMAL;
                    }

                    // Take the ticket into kitchen status.
                    if ( sale.getFirstReminder().getId() != 3 )
                    {
                        // For any reminder id other than 3, the ticket takes the
                        // findEstadoTicket(2) state before the lines are built. With id 3, nothing
                        // changes and no lines are produced, but the toast at the end of this
                        // block still shows.
                        Tag label = repository.findEstadoTicket(2);
                        repository.setVentaEstado(sale, label);
                        refreshSubtitle();

                        // Lines are produced only when the reminder id read after that state
                        // change is 2; any other id leaves the list empty, and printToPrinter then
                        // reports an empty ticket.
                        if ( sale.getFirstReminder().getId() == 2 )
                        {
                            // When only pending items are printed, list only the unprinted lines.
                            boolean splitOn = settings.isSummaryCommand();
                            // The four queries split printList by the "impreso", "adicionado",
                            // "adicionadoCancelado" and "modificado" fields. Each has-flag is true
                            // when its query found at least one line, and one line can fall into
                            // several groups.
                            RealmResults<Project> receivedItems = printList
                                    .where()
                                    .equalTo("impreso", Boolean.FALSE)
                                    .findAll();
                            boolean hasReceived = (receivedItems != null) && (receivedItems.size () > 0);
                            RealmResults<Project> newItems = printList
                                    .where()
                                    .greaterThan("adicionado", 0.0)
                                    .findAll();
                            boolean hasNewItems = (newItems != null) && (newItems.size () > 0);
                            RealmResults<Project> newCancelItems = printList
                                    .where()
                                    .notEqualTo("adicionadoCancelado", 0.0)
                                    .findAll();
                            boolean hasNewCancelItems = (newCancelItems != null) && (newCancelItems.size () > 0);
                            RealmResults<Project> modifiedItems = printList
                                    .where()
                                    .equalTo("modificado", Boolean.TRUE)
                                    .findAll();
                            boolean hasModifiedItems = (modifiedItems != null) && (modifiedItems.size () > 0);
                            StringBuilder header = new StringBuilder ();
                            double total = 0;

                            // The header is printed when split printing is off, or when at least
                            // one group has lines. So a split ticket with every group empty
                            // produces no header and no lines at all.
                            if ( (!splitOn) || hasReceived || hasNewItems || hasNewCancelItems || hasModifiedItems )
                            {
                                // Four blank feeds come before the header, matching the four at
                                // the end of the footer.
                                for ( int i = 0; i < 4; i++ )
                                {
                                    lines.add(ReceiptFormatter.feedLine());
                                }
                                // The first heading joins the channel label from the settings and
                                // the ticket's tag name with one space.
                                header.append(settings.getCanalLabel()
                                        + " " + sale.getFirstTag().getName());
                                lines.add(ReceiptFormatter.textLine(header.toString(), PrintCodes.FONT_BOLD, normalMode));

                                header.setLength(0);
                                header.append(getString(R.string.impresion_comanda_ficha_label));
                                header.append(sale.getPriority());
                                lines.add(ReceiptFormatter.textLine(header.toString(), PrintCodes.FONT_BOLD, normalMode));

                                header.setLength(0);
                                header.append(getString(R.string.impresion_comanda_terminal_label));
                                header.append(AppUtils.getDeviceName(getContentResolver()));

                                lines.add(ReceiptFormatter.textLine(
                                        header.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));

                                if ( sale.getFirstAttachment() != null )
                                {
                                    header.setLength(0);
                                    header.append(getString(R.string.impresion_comanda_empleado_label));
                                    header.append(sale.getFirstAttachment().getName());

                                    lines.add(ReceiptFormatter.textLine(
                                            header.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                                }
                                header.setLength(0);
                                header.append(getString(R.string.impresion_comanda_impresion_label));
                                // The time printed is the current time from AppUtils.currentDate,
                                // not the ticket's own date.
                                header.append(DateFormat.format("dd-MM-yyyy HH:mm:ss", AppUtils.currentDate()));
                                lines.add(ReceiptFormatter.textLine(
                                        header.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                                lines.add(ReceiptFormatter.separatorLine('.'));
                            }

                            // With pending-only printing, list only unprinted items; otherwise list all items.
                            if ( (!splitOn) || hasReceived )
                            {
                                RealmResults<Project> toPrint;
                                // With split printing on and unprinted lines present, only those
                                // lines are listed. With split printing off, the whole printList
                                // is listed, lines already printed included.
                                if ( splitOn && hasReceived )
                                {
                                    toPrint = receivedItems;
                                }
                                else
                                {
                                    toPrint = printList;
                                }
                                for ( Project line : toPrint )
                                {
                                    // The printed quantity is getMarginRate minus getWeightScore:
                                    // 5 and 2 print 3 and add 3 to total. A difference of zero or
                                    // less, or a hidden line, skips the line together with its
                                    // complements and note.
                                    double quantity = line.getMarginRate() - line.getWeightScore();
                                    if ( quantity > 0 && !line.getHidden() )
                                    {
                                        total += quantity;
                                        StringBuilder builder = new StringBuilder();
                                        // When the sort-index setting is on, each item is prefixed
                                        // with its index in parentheses, e.g. "(4) 3 name"; the
                                        // other groups below follow the same rule.
                                        if ( settings.isShowSortIndex() )
                                        {
                                            builder.append("(");
                                            builder.append(line.getSortIndex());
                                            builder.append(") ");
                                        }
                                        builder.append(AppUtils.formatNumber(quantity, "#,##0.##"));
                                        builder.append(" ");
                                        builder.append(line.getFirstMilestone().getName());
                                        lines.add(ReceiptFormatter.textLine(
                                                builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                        // Each entry of getTasks prints under its line as " *
                                        // name", in the same emphasis font as the item.
                                        if ( line.getTasks().size() > 0 )
                                        {
                                            for ( Cart comp : line.getTasks() )
                                            {
                                                builder.setLength(0);
                                                builder.append(" * ");
                                                builder.append(comp.getName());

                                                lines.add(ReceiptFormatter.textLine(
                                                        builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                            }
                                        }
                                        if ( line.getNote().length() > 0 )
                                        {
                                            builder.setLength(0);
                                            builder.append ("* ");
                                            builder.append(line.getNote());
                                            lines.add(ReceiptFormatter.textLine(
                                                    builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                        }
                                    }
                                }
                            }

                            // Print new items.
                            StringBuilder builder = new StringBuilder();
                            // New lines print through highlightedLine and add getWeightScore to
                            // total: a weight score of 2 prints "2 name" and adds 2.
                            if ( hasNewItems )
                            {
                                lines.add(ReceiptFormatter.textLine(
                                        getString(R.string.impresion_comanda_nuevos_label),
                                        PrintCodes.FONT_BOLD, normalMode));
                                for ( Project line : newItems )
                                {
                                    total += line.getWeightScore();
                                    builder.setLength(0);
                                    if ( settings.isShowSortIndex() )
                                    {
                                        builder.append("(");
                                        builder.append(line.getSortIndex());
                                        builder.append(") ");
                                    }
                                    builder.append(AppUtils.formatNumber(line.getWeightScore(), "#,##0.##"));
                                    builder.append(" ");
                                    builder.append(line.getFirstMilestone().getName());
                                    lines.add(ReceiptFormatter.highlightedLine(
                                            builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                    if ( line.getTasks().size() > 0 )
                                    {
                                        for ( Cart comp : line.getTasks() )
                                        {
                                            builder.setLength(0);
                                            builder.append(" * ");
                                            builder.append(comp.getName());

                                            lines.add(ReceiptFormatter.textLine(
                                                    builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                        }
                                    }
                                    if ( line.getNote().length() > 0 )
                                    {
                                        builder.setLength(0);
                                        builder.append ("* ");
                                        builder.append(line.getNote());
                                        lines.add(ReceiptFormatter.textLine(
                                                builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                    }
                                }
                            }
                            // Print cancelled items.
                            if ( hasNewCancelItems )
                            {
                                // Cancelled lines print getDiscount as their quantity through
                                // cancelledLine. Unlike the other groups, they add nothing to
                                // total and list no complements or note.
                                lines.add(ReceiptFormatter.textLine(
                                        getString(R.string.impresion_comanda_cancelados_label),
                                        PrintCodes.FONT_BOLD, normalMode));
                                for ( Project line : newCancelItems )
                                {
                                    builder.setLength(0);
                                    if ( settings.isShowSortIndex() )
                                    {
                                        builder.append("(");
                                        builder.append(line.getSortIndex());
                                        builder.append(") ");
                                    }
                                    builder.append(AppUtils.formatNumber(line.getDiscount(), "#,##0.##"));
                                    builder.append(" ");
                                    builder.append(line.getFirstMilestone().getName());
                                    lines.add(ReceiptFormatter.cancelledLine(
                                            builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                }
                            }
                            // Print updated items.
                            if ( hasModifiedItems )
                            {
                                // Modified lines print getMarginRate minus getWeightScore like the
                                // main list, but with no positive-quantity or hidden check, and
                                // that amount is added to total even when it is zero or negative.
                                lines.add(ReceiptFormatter.textLine(
                                        getString(R.string.impresion_comanda_modificados_label),
                                        PrintCodes.FONT_BOLD, normalMode));
                                for ( Project line : modifiedItems )
                                {
                                    double quantity = line.getMarginRate() - line.getWeightScore();
                                    total += quantity;
                                    builder.setLength(0);
                                    if ( settings.isShowSortIndex() )
                                    {
                                        builder.append("(");
                                        builder.append(line.getSortIndex());
                                        builder.append(") ");
                                    }
                                    builder.append(AppUtils.formatNumber(quantity, "#,##0.##"));
                                    builder.append(" ");
                                    builder.append(line.getFirstMilestone().getName());
                                    lines.add(ReceiptFormatter.highlightedLine(
                                            builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                    if ( line.getTasks().size() > 0 )
                                    {
                                        for ( Cart comp : line.getTasks() )
                                        {
                                            builder.setLength(0);
                                            builder.append(" * ");
                                            builder.append(comp.getName());

                                            lines.add(ReceiptFormatter.textLine(
                                                    builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                        }
                                    }
                                    if ( line.getNote().length() > 0 )
                                    {
                                        builder.setLength(0);
                                        builder.append ("* ");
                                        builder.append(line.getNote());
                                        lines.add(ReceiptFormatter.textLine(
                                                builder.toString(), emphasizeMode, PrintCodes.ALIGN_LEFT));
                                    }
                                }
                            }

                            // Print footer for ticket.
                            if ( (!splitOn) || hasReceived || hasNewItems || hasNewCancelItems || hasModifiedItems )
                            {
                                // The footer uses the same condition as the header, so the two
                                // always appear together.
                                lines.add(ReceiptFormatter.separatorLine('.'));
                                builder.setLength(0);
                                builder.append(getString(R.string.impresion_comanda_total_articulos_label));
                                // total goes through StringBuilder.append(double) rather than
                                // formatNumber, so three items appear as "3.0".
                                builder.append(total);
                                lines.add(ReceiptFormatter.textLine(
                                        builder.toString(), PrintCodes.FONT_NORMAL, normalMode));

                                lines.add(ReceiptFormatter.textLine(sale.getFirstTag().getName(), PrintCodes.FONT_BOLD, PrintCodes.ALIGN_CENTER));
                                lines.add(ReceiptFormatter.separatorLine('.'));

                                lines.add(ReceiptFormatter.feedLine());
                                lines.add(ReceiptFormatter.feedLine());
                                lines.add(ReceiptFormatter.feedLine());
                                lines.add(ReceiptFormatter.feedLine());
                            }
                        }

                        // A linked order still at "EST_CONFIRMADO" advances to "EST_ENPROCESO"; an
                        // order in any other state is left alone. Kind 1 repeats this step after
                        // its ticket is built.
                        if ( sale.getLocation() != null )
                        {
                            if ( sale.getLocation().getFirstItem().getCode().equals("EST_CONFIRMADO") )
                            {
                                Reminder current = sale.getLocation();
                                Section state = repository.findEstadoPedido("EST_ENPROCESO");
                                repository.changeEstadoPedido (current, state);
                            }
                        }
                    }
                    // This toast shows whenever the printer had lines, whatever the reminder id.
                    showToast (getString (R.string.canal_mensaje_ticket_preparacion));

                }
                catch ( Exception e )
                {
                    showToast (getString (R.string.canal_mensaje_actualizar_estado_error));
                }
            }
        }

        // Kind 1, the full ticket. It first settles the state. With no linked order, a reminder id
        // other than 3 and an archived ticket, the ticket takes the findEstadoTicket(3) state and
        // a finished toast is kept for the end. With a linked order not yet at "EST_ENTREGADO", it
        // takes the findEstadoTicket(2) state.
        if ( index == 1 )
        {
            try
            {

                boolean showCompleted = false;
                Reminder order = sale.getLocation();
                if ( order == null )
                {
                    if ( sale.getFirstReminder().getId() != 3 )
                    {
                        if ( sale.getArchived() )
                        {
                            showCompleted = true;
                            Tag label = repository.findEstadoTicket(3);
                            repository.setVentaEstado (sale, label);
                            refreshSubtitle ();
                            invalidateOptionsMenu ();
                        }
                    }
                }
                else
                {
                    if ( !sale.getLocation().getFirstItem().getCode().equals("EST_ENTREGADO") )
                    {
                        Tag label = repository.findEstadoTicket(2);
                        repository.setVentaEstado (sale, label);
                        refreshSubtitle ();
                    }
                }
                // markPedidoUnsynced runs on every kind 1 print, whatever the state branch above
                // did.
                repository.markPedidoUnsynced (sale);
                // Up to five header lines from getSettings are printed centred; each one is
                // skipped when null or empty, so there can be zero to five.
                if(settingsClient.getHeaderLine1() != null && !settingsClient.getHeaderLine1().isEmpty())
                {
                    lines.add(ReceiptFormatter.textLine(settingsClient.getHeaderLine1(),
                            PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));
                }
                if(settingsClient.getHeaderLine2() != null && !settingsClient.getHeaderLine2().isEmpty())
                {
                    lines.add(ReceiptFormatter.textLine(settingsClient.getHeaderLine2(),
                            PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));
                }
                if(settingsClient.getHeaderLine3() != null && !settingsClient.getHeaderLine3().isEmpty())
                {
                    lines.add(ReceiptFormatter.textLine(settingsClient.getHeaderLine3(),
                            PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));
                }
                if(settingsClient.getHeaderLine4() != null && !settingsClient.getHeaderLine4().isEmpty())
                {
                    lines.add(ReceiptFormatter.textLine(settingsClient.getHeaderLine4(),
                            PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));
                }
                if(settingsClient.getHeaderLine5() != null && !settingsClient.getHeaderLine5().isEmpty())
                {
                    lines.add(ReceiptFormatter.textLine(settingsClient.getHeaderLine5(),
                            PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));
                }
                lines.add(ReceiptFormatter.separatorLine('.'));

                StringBuilder builder = new StringBuilder ();
                builder.append(getString(R.string.impresion_ticket_ficha_label));
                builder.append(sale.getPriority());
                String ficha = builder.toString();
                builder.setLength(0);
                // The ficha line and the "channel-label:channel-name" text share one two-column
                // line, in that order.
                builder.append(MessageLabels.getInstance ().getChannelName());
                builder.append(":");
                builder.append(channel.getName());
                String canal = builder.toString();

                lines.add(ReceiptFormatter.columnsLine(
                        ficha, canal, PrintCodes.FONT_NORMAL));
                builder.setLength(0);

                builder.append(getString(R.string.impresion_ticket_terminal_label));
                builder.append(AppUtils.getDeviceName(getContentResolver()));
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));

                if ( sale.getFirstAttachment() != null )
                {
                    builder.setLength(0);
                    builder.append(getString(R.string.impresion_ticket_empleado_label));
                    builder.append(sale.getFirstAttachment().getName());
                    lines.add(ReceiptFormatter.textLine(
                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                }

                builder.setLength(0);
                // The payment label name is printed as stored on the ticket, then the ticket's own
                // date, then the current print time.
                builder.append(getString(R.string.impresion_ticket_forma_pago_label));
                builder.append(sale.getFirstLabel().getName());
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));

                builder.setLength(0);
                builder.append(getString(R.string.impresion_ticket_fecha_label));
                builder.append(DateFormat.format("dd-MM-yyyy HH:mm:ss", sale.getFecha()));
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));

                builder.setLength(0);
                builder.append(getString(R.string.impresion_ticket_impresion_label));
                builder.append(DateFormat.format("dd-MM-yyyy HH:mm:ss", AppUtils.currentDate()));
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));

                lines.add(ReceiptFormatter.separatorLine('.'));
                String col1 = getString(R.string.impresion_ticket_col_titulo1_label);
                String col2 = getString(R.string.impresion_ticket_col_titulo2_label);
                // Column headings sit between two dotted separators, ahead of the line rows.
                lines.add(ReceiptFormatter.columnsLine(
                        col1, col2, PrintCodes.FONT_NORMAL));
                lines.add(ReceiptFormatter.separatorLine('.'));
                builder.setLength(0);
                double totalItems = 0;
                // Lines are reloaded by folio; getProjects only acts as a null guard. Lines with
                // getMarginRate of zero or less are left off the ticket and out of totalItems.
                if ( sale.getProjects() != null )
                {
                    RealmResults<Project> services = repository.findLineasByFolio (sale.getUuid());
                    for ( Project lineaVenta : services )
                    {
                        if ( lineaVenta.getMarginRate() > 0 )
                        {
                            // totalItems sums getMarginRate of the printed lines: lines at 2 and
                            // 1.5 print a total of 3.5 items further down.
                            totalItems += lineaVenta.getMarginRate();
                            String totalAmount = AppUtils.formatNumber(lineaVenta.getMarginRate(), "#,##0.##");
                            totalAmount += AppUtils.formatNumber(lineaVenta.getUnitCost(), "#,##0.##");
                            totalAmount += AppUtils.formatNumber(lineaVenta.getSpentAmount(), "$#,##0.##");
                            // Product name is truncated so the line fits the paper width.
                            int maxEllipsize = 27 - totalAmount.length();
                            // The name may use 27 characters minus the length of the three
                            // formatted amounts, and never fewer than 6. If the amounts format to
                            // "2", "35" and "$70" (6 characters), the name keeps 21 characters;
                            // amounts 22 characters long give 5, which is raised to 6.
                            if ( maxEllipsize <= 6 )
                            {
                                maxEllipsize = 6;
                            }
                            // Column one carries quantity, the possibly cut name and the unit
                            // cost; column two carries getSpentAmount with a currency sign.
                            col1 = AppUtils.formatNumber(lineaVenta.getMarginRate(), "#,##0.##");
                            col1 += " ";
                            String milestoneName = lineaVenta.getFirstMilestone().getName();
                            if ( milestoneName.length() > maxEllipsize )
                            {
                                milestoneName = milestoneName.substring(0, maxEllipsize);
                            }
                            col1 += milestoneName;
                            col1 += ": ";
                            col1 += AppUtils.formatNumber(lineaVenta.getUnitCost(), "#,##0.##");
                            col1 += " ";
                            col2 = AppUtils.formatNumber(lineaVenta.getSpentAmount(), "$#,##0.##");
                            lines.add(ReceiptFormatter.columnsLine(
                                    col1, col2, PrintCodes.FONT_NORMAL));
                            // On the ticket, complements show their price only when it is
                            // positive.
                            if ( lineaVenta.getTasks().size() > 0 )
                            {
                                for ( Cart comp : lineaVenta.getTasks() )
                                {
                                    builder.setLength(0);
                                    builder.append(" * ");
                                    builder.append(comp.getName());
                                    if ( comp.getPrice() > 0 )
                                    {
                                        builder.append(": ");
                                        builder.append(AppUtils.formatNumber(comp.getPrice(), "#,##0.##"));
                                    }
                                    lines.add(ReceiptFormatter.textLine(
                                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                                }
                            }
                        }
                    }
                }


                lines.add(ReceiptFormatter.separatorLine('.'));

                builder.setLength(0);
                builder.append(getString(R.string.impresion_ticket_subtotal_label));
                // The subtotal comes from getPlannedHours. A separate tax line follows only when
                // getPinned is false; the pinned case prints an included-tax line after the total
                // instead.
                builder.append(AppUtils.formatNumber(sale.getPlannedHours(), "$#,##0.##"));
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));

                if ( !sale.getPinned() )
                {
                    builder.setLength(0);
                    builder.append(getString(R.string.impresion_ticket_impuesto_label));
                    builder.append(AppUtils.formatNumber(sale.getSpentHours(), "$#,##0.##"));
                    lines.add(ReceiptFormatter.textLine(
                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));
                }

                builder.setLength (0);
                builder.append (getString (R.string.impresion_ticket_descuento_label));
                // The discount line is always printed, even when getAdjustedHours is zero.
                builder.append (AppUtils.formatNumber (sale.getAdjustedHours(), "$#,##0.##"));
                lines.add (ReceiptFormatter.textLine (
                        builder.toString (), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));

                // Shipping is printed only when getBudget is above zero.
                if(sale.getBudget() > 0)
                {
                    builder.setLength(0);
                    builder.append(getString(R.string.impresion_ticket_envio_label));
                    builder.append(AppUtils.formatNumber(sale.getBudget(), "$#,##0.##"));
                    lines.add(ReceiptFormatter.textLine(
                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));
                }

                // The commission line and the commission added to the total use the same
                // condition: a payment reference exists and getFlagged is true.
                if(sale.getPaymentReference() != null && sale.getFlagged())
                {
                    builder.setLength(0);
                    builder.append (getString (R.string.impresion_ticket_comision_label));
                    builder.append (AppUtils.formatNumber (sale.getRate().doubleValue(), "$#,##0.##"));
                    lines.add (ReceiptFormatter.textLine (
                            builder.toString (), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));
                }

                lines.add(ReceiptFormatter.separatorLine('.'));
                builder.setLength(0);

                // With getCompletedHours 100 and getRate 3.5 and both conditions met, the printed
                // total is 103.5; otherwise it is just 100. getRate is unboxed only when the
                // condition holds.
                Double totalWithComission = sale.getCompletedHours() + ((sale.getPaymentReference() != null && sale.getFlagged())?sale.getRate():0d);

                builder.append(getString(R.string.impresion_ticket_total_label));
                builder.append(AppUtils.formatNumber(
                        totalWithComission, "$#,##0.##"));
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));

                if ( sale.getPinned() )
                {
                    builder.setLength(0);
                    builder.append(getString(R.string.impresion_ticket_impuestos_incluidos_label));
                    // Included tax is the subtotal times the percent over 100: a 200 subtotal at
                    // 16 gives 32. refreshTotals computes the on-screen figure from the summed
                    // "importe" of the lines instead.
                    builder.append(AppUtils.formatNumber(
                            sale.getPlannedHours() * sale.getOrder() / 100d, "$#,##0.##"));
                    lines.add(ReceiptFormatter.textLine(
                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));
                }


                builder.setLength(0);
                builder.append(getString(R.string.impresion_ticket_efectivo_label));
                // The cash line shows getTargetHours, the value written from the cash field
                // through updateCashAmount.
                builder.append(AppUtils.formatNumber(
                        sale.getTargetHours(), "$#,##0.##"));
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));
                builder.setLength(0);
                builder.append(getString(R.string.impresion_ticket_cambio_label));
                // Change never prints negative: cash 100 against a total of 85 prints 15, while
                // cash 50 prints 0.
                builder.append(AppUtils.formatNumber(
                        (sale.getTargetHours() - sale.getCompletedHours() < 0)?0d:(sale.getTargetHours() - sale.getCompletedHours()),
                        "$#,##0.##"));

                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_RIGHT));

                lines.add(ReceiptFormatter.separatorLine('.'));
                builder.setLength(0);
                builder.append(getString(R.string.impresion_ticket_total_articulos_label));
                // Unlike the kitchen total, this count goes through formatNumber, so whole amounts
                // print without a decimal part.
                builder.append(AppUtils.formatNumber(totalItems, "#,##0.##"));
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));

                lines.add(ReceiptFormatter.separatorLine('.'));
                // The client block prints the code, then the name, then address, phone and email
                // when each is non-null and non-empty, and ends with its own separator.
                if ( sale.getFirstComment() != null )
                {
                    builder.setLength(0);
                    builder.append(getString(R.string.impresion_ticket_cliente_label));
                    builder.append(sale.getFirstComment().getCode());
                    lines.add(ReceiptFormatter.textLine(
                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                    builder.setLength(0);
                    builder.append("");
                    builder.append(sale.getFirstComment().getName());
                    lines.add(ReceiptFormatter.textLine(
                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                    if ( sale.getFirstComment().getAddress() != null && sale.getFirstComment().getAddress().length() > 0 )
                    {
                        builder.setLength(0);
                        builder.append("");
                        builder.append(sale.getFirstComment().getAddress());
                        lines.add(ReceiptFormatter.textLine(
                                builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                    }
                    if ( sale.getFirstComment().getPhone() != null && sale.getFirstComment().getPhone().length() > 0 )
                    {
                        builder.setLength(0);
                        builder.append("");
                        builder.append(sale.getFirstComment().getPhone());
                        lines.add(ReceiptFormatter.textLine(
                                builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                    }
                    if ( sale.getFirstComment().getEmail() != null && sale.getFirstComment().getEmail().length() > 0 )
                    {
                        builder.setLength(0);
                        builder.append("");
                        builder.append(sale.getFirstComment().getEmail());
                        lines.add(ReceiptFormatter.textLine(
                                builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT));
                    }


                    lines.add(ReceiptFormatter.separatorLine('.'));
                }

                // The ticket note and the footer from getSettings are each printed centred, and
                // only when non-empty.
                if(sale.getNote() != null && sale.getNote().length () > 0)
                {
                    builder.setLength(0);
                    builder.append(getString(R.string.impresion_ticket_nota_label));
                    builder.append(sale.getNote());
                    lines.add(ReceiptFormatter.textLine(
                            builder.toString(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));
                    lines.add(ReceiptFormatter.separatorLine('.'));
                }
                if(settingsClient.getFooter() != null && settingsClient.getFooter().length() > 0)
                {
                    lines.add(ReceiptFormatter.textLine(
                            settingsClient.getFooter(), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_CENTER));
                }

                // Four trailing feeds follow the footer, the same count the kitchen ticket ends
                // with.
                lines.add(ReceiptFormatter.feedLine());
                lines.add(ReceiptFormatter.feedLine());
                lines.add(ReceiptFormatter.feedLine());
                lines.add(ReceiptFormatter.feedLine());


                // The same confirmed-to-in-process order step as kind 2, done after the ticket
                // lines are built.
                if (sale.getLocation() != null)
                {
                    if (sale.getLocation().getFirstItem().getCode().equals("EST_CONFIRMADO"))
                    {
                        Reminder current = sale.getLocation();
                        Section state = repository.findEstadoPedido("EST_ENPROCESO");
                        repository.changeEstadoPedido(current, state);
                    }
                }
                // Shown only when the archived-ticket branch at the start of this kind changed the
                // state.
                if (showCompleted)
                {
                    showToast (getString (R.string.canal_mensaje_ticket_finalizado));
                }
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_estado_error));
            }
        }

        // Kind 0, the ficha: priority and tag name in extra-large centred text between two dashed
        // separators, with one feed before and two after.
        if ( index == 0 )
        {
            try
            {
                byte[] fichaMode =  PrintCodes.FONT_EXTRA_LARGE;
                byte[] normalMode = PrintCodes.ALIGN_CENTER;
                lines.add(ReceiptFormatter.feedLine());
                lines.add(ReceiptFormatter.separatorLine('-'));

                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.impresion_ficha_ficha_label));
                builder.append(sale.getPriority());
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), fichaMode, normalMode));
                builder.setLength(0);
                builder.append(sale.getFirstTag().getName());
                lines.add(ReceiptFormatter.textLine(
                        builder.toString(), fichaMode, normalMode));
                lines.add(ReceiptFormatter.separatorLine('-'));


                lines.add(ReceiptFormatter.feedLine());
                lines.add(ReceiptFormatter.feedLine());

            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_estado_error));
            }
        }
        // Runs for every kind, even when no lines were built, so the screen reflects any state
        // change made above.
        refreshTotals ();
        return lines;
    }


    /**
     * Prints kind 0 or 1 straight to the first printer named Caja (matched ignoring case) among
     * findImpresorasSinId; without one, the no-printers toast is shown.
     */
    private void printTicket (final int index)
    {
        RealmResults<Team> impresoras = repository.findImpresorasSinId();
        Team targetPrinter = null;
        for ( Team p : impresoras )
        {
            if ( p.getName().equalsIgnoreCase("Caja") )
            {
                targetPrinter = p;
                break;
            }
        }
        if ( targetPrinter != null )
        {
            // A kind 1 print asks first only when the reminder id is 1 and more than one printer
            // exists. Kind 0 never asks.
            if ( index != 0 && sale.getFirstReminder().getId() == 1 && impresoras.size() > 1 && index == 1 )
            {
                // The printer is copied to a final local so the dialog's listener can reach it.
                final Team cajaPrinterFinal = targetPrinter;
                new AlertDialog.Builder(this).setTitle(R.string.dialogo_imprimir_ticket_titulo)
                        .setMessage(R.string.dialogo_imprimir_ticket_mensaje)
                        .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick (DialogInterface dialog, int id)
                            {
                                printToPrinter(cajaPrinterFinal, index);
                            }
                        }).setNegativeButton(R.string.dialog_boton_no, null).create().show ();
            }
            else
            {
                printToPrinter(targetPrinter, index);
            }
        }
        else
        {
            showToast (getString (R.string.canal_mensaje_no_impresoras_error));
        }
    }


    /**
     * Offers the kitchen entries from buildPrintOptions(false), where Caja is treated like any
     * other printer. null means there are no printers, an empty list means there is nothing to
     * print, a single entry prints at once, and two or more open a chooser.
     */
    private void showKitchenPrinters ()
    {

        repository.getConfiguracion().isMultiPrinterMode();
        ArrayList<String> pOptionsKitchen = new ArrayList<>();
        ArrayList<PrinterOption> pOptions = buildPrintOptions(false);
        if ( pOptions == null )
        {
            showToast (getString (R.string.canal_mensaje_no_impresoras_error));
        }
        else
        {
            for ( PrinterOption p : pOptions )
            {
                pOptionsKitchen.add(p.label);
            }
            if ( pOptionsKitchen.size() == 0 )
            {
                showToast (getString (R.string.canal_mensaje_ticket_vacio));
            }
            else if ( pOptionsKitchen.size() > 0 && pOptionsKitchen.size() < 2 )
            {
                // One entry is sent without a dialog. For the combined multi-printer entry,
                // p.printer is null and printToPrinter ignores it.
                PrinterOption p = pOptions.get(0);
                printToPrinter(p.printer, p.kind);
            }
            else
            {
                ArrayAdapter<String> pOptionsAdapter
                        = new ArrayAdapter<> (this, R.layout.fat_simple_list_item, pOptionsKitchen);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.canal_imprimir_label));
                builder.setAdapter(pOptionsAdapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int index)
                    {
                        // The list position maps straight back to pOptions, because the labels
                        // were added in the same order.
                        PrinterOption p = pOptions.get(index);
                        printToPrinter(p.printer, p.kind);
                    }
                });
                builder.create ().show ();
            }
        }
    }


    /**
     * Launches NipActivity under request 900; a result of 11 clears the employee in
     * onActivityResult.
     */
    private void requestManagerAuth()
    {
        Intent intent = new Intent(this, NipActivity.class);
        intent.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
        intent.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
        startActivityForResult(intent, 900);
    }


    /**
     * Sends one option to the printer. Kinds 0 and 1, and kind 2 with multi-printer mode off, go
     * to targetPrinter as a single PrintTask. Kind 2 with the mode on ignores targetPrinter and
     * prints to every non-Caja printer that has lines. Bluetooth errors become toasts.
     */
    private void printToPrinter(Team targetPrinter, Integer index)
    {
        try
        {
            if ( printerManager == null )
            {
                printerManager = new BluetoothPrinter();
            }
            boolean multiPrinterModeOn = repository.getConfiguracion().isMultiPrinterMode();
            // multiPrinterModeOn is read fresh on each call, so it may differ from the value
            // buildPrintOptions saw when the menu was built.
            if ( (!multiPrinterModeOn && index == 2) || index == 0 || index == 1 )
            {
                // A null connection is reported as no printers. Lines are built only after a
                // connection exists, so the state changes in buildPrintLines happen only when a
                // printer was reached.
                BluetoothPrinter.PrinterConnection connection = printerManager.getConnection(targetPrinter);
                if ( connection != null )
                {
                    ArrayList<PrintLine> lines = buildPrintLines(targetPrinter, index);
                    // An empty line list shows the empty-ticket toast instead of starting a task.
                    if ( lines.size() > 0 )
                    {
                        new PrintTask (this, connection, targetPrinter, this).execute(new ArrayList[]{lines});
                        return;
                    }
                    showToast (getString (R.string.canal_mensaje_ticket_vacio));
                }
                else
                {
                    showToast (getString (R.string.canal_mensaje_no_impresoras_error));
                }
            }
            else
            {
                // Reached with the mode off only for kinds other than 0, 1 and 2, which are
                // dropped silently.
                if ( !multiPrinterModeOn )
                {
                    return;
                }
                // Sorting by "impresoraId" fixes the order. The merge below joins only printers
                // that are adjacent in that order and share a device address.
                RealmResults<Team> allPrinters = repository.findImpresorasSinId().sort("impresoraId", Sort.ASCENDING);
                ArrayList<Team> modifiedPrinters = new ArrayList<>();
                for ( Team p : allPrinters )
                {
                    // Caja and printers with no lines for this folio are left out, so only
                    // printers with something to prepare take part.
                    boolean itemAdded = repository.findLineasImpresion(p, sale.getUuid()).size() > 0;
                    if ( !p.getName().equalsIgnoreCase("Caja") && itemAdded )
                    {
                        modifiedPrinters.add(p);
                    }
                }
                // Printers sharing the same device receive a single combined job.
                ArrayList<ArrayList<PrintLine>> taskLines = new ArrayList<>();
                ArrayList<Team> taskPrinters = new ArrayList<>();
                ArrayList<PrintLine> lines = new ArrayList<>();
                String lastUnique = null;
                int taskSize = 0;
                Team historyPrinter = null;
                // Example with A and B on address X and C on Y: A starts the batch and B is
                // appended to it. C's different address sends [A+B] under B and starts [C], and
                // since C is the last printer, [C] is sent under C, giving two jobs.
                for ( Team printer : modifiedPrinters )
                {
                    if ( lastUnique != null && !lastUnique.equals(printer.getDeviceAddress()) )
                    {
                        taskLines.add(lines);
                        taskPrinters.add(historyPrinter);
                        // buildPrintLines runs once per printer, so its state changes, toasts and
                        // refreshTotals repeat for each one.
                        lines = buildPrintLines(printer, index);
                    }
                    else
                    {
                        lines.addAll(buildPrintLines(printer, index));
                    }
                    if ( taskSize == modifiedPrinters.size() - 1 )
                    {
                        taskLines.add(lines);
                        taskPrinters.add(printer);
                    }
                    lastUnique = printer.getDeviceAddress();
                    taskSize++;
                    historyPrinter = printer;
                }
                boolean nothingPrinted = true;
                int tLineIndex = 0;
                // Batches go out one at a time. A printer with no connection skips its batch, but
                // tLineIndex still advances so batches and printers stay paired.
                for ( Team printer : taskPrinters )
                {
                    BluetoothPrinter.PrinterConnection connection = printerManager.getConnection(printer);
                    if ( connection != null )
                    {
                        printing = true;
                        ArrayList<PrintLine> taskLine = taskLines.get(tLineIndex);
                        if ( taskLine.size() > 0 )
                        {
                            new PrintTask(this, connection, printer, this).execute(new ArrayList[]{taskLine});
                            // Wait until the current job finishes before sending the next one.
                            while ( printing )
                            {
                                // Polls every millisecond until onPrintWaitDone clears the flag;
                                // the volatile field makes that clear visible here.
                                Thread.sleep(1);
                            }
                            nothingPrinted = false;
                        }
                    }
                    tLineIndex++;
                }
                // The empty-ticket toast appears only when no batch was sent at all.
                if ( !nothingPrinted )
                {
                    return;
                }
                showToast (getString (R.string.canal_mensaje_ticket_vacio));
            }
        }
        catch ( IOException e )
        {
            showToast (getString (R.string.canal_mensaje_impresora_bluetooh_off_error));
        }
        catch ( BluetoothPrinter.PrinterConfigException pe )
        {
            showToast (pe.getMessage ());
        }
        catch ( BluetoothPrinter.BluetoothDisabledException be )
        {
            // This is the platform's request-enable Bluetooth action. Its result comes back as
            // request 1, whose RESULT_OK reopens the print menu.
            Intent enableBtIntent = new Intent ("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult (enableBtIntent, 1);
        }
        catch ( InterruptedException ie )
        {
            // An interrupted wait only logs the trace; batches not yet sent are dropped.
            ie.printStackTrace();
        }
    }


    /**
     * Builds the subtitle from the priority and reminder name through the canal_subtitle_label
     * template. For reminder id 3 on an archived ticket, it also withdraws the delete action and
     * rebuilds the menu.
     */
    private void refreshSubtitle ()
    {
        if ( sale != null && sale.getFirstReminder() != null )
        {
            String[] args = new String[]{"" + sale.getPriority (), sale.getFirstReminder ().getName ()};
            actionBar.setSubtitle (AppUtils.formatTemplate (getString (R.string.canal_subtitle_label), args));
            if ( sale.getFirstReminder ().getId () == 3 && sale.getArchived() )
            {
                deleteAllowed = false;
                invalidateOptionsMenu ();
            }
        }
    }


    /**
     * Removes or cancels the ticket according to the reminder id, read once before any repository
     * change.
     */
    private void deleteTicket ()
    {
        Tag canalAnt = sale.getFirstReminder ();
        try
        {
            // The linked order is read before the ticket is deleted or cancelled, so it is still
            // available for the final step.
            Reminder order = sale.getLocation();
            // Id 1 deletes the whole ticket and returns 2. Id 2 cancels it, clears the order flag
            // and returns 2. Id 3 does the same but returns 3. finish() only schedules the close,
            // so the code below still runs.
            if ( canalAnt.getId () == 1 )
            {
                repository.deleteVentaComplete (sale);
                setResult(2, new Intent ());
                finish ();
            }
            if ( canalAnt.getId () == 2 )
            {
                repository.cancelVenta (sale);
                repository.setPedidoFlag (sale, false);
                setResult(2, new Intent ());
                finish ();
            }
            if ( canalAnt.getId () == 3 )
            {
                repository.cancelVenta (sale);
                repository.setPedidoFlag (sale, false);
                setResult(3, new Intent ());
                finish ();
            }
            // Any linked order ends as "EST_CANCELADO", even for a reminder id outside 1 to 3,
            // where nothing else is done and the screen stays open.
            if ( order != null )
            {
                Section state = repository.findEstadoPedido("EST_CANCELADO");
                repository.changeEstadoPedido (order, state);
            }

        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_eliminar_ticket_error));
        }
    }


    /**
     * Opens the employee list under request 200, passing the current employee's id when one is
     * assigned; result 4 applies the choice.
     */
    private void openEmployeePicker ()
    {
        Intent employeePicker = new Intent(this, EmpleadosActivity.class);
        if ( sale.getFirstAttachment() != null )
        {
            employeePicker.putExtra("com.telrirex.vendeya.EMPLEADOID", sale.getFirstAttachment().getId());
        }
        startActivityForResult(employeePicker, 200);
    }


    /**
     * Lists payment methods by name. The chosen name is shown on the button and looked up again by
     * name in setPaymentMethod, so the stored method is whatever findFormaPagoByNombre returns for
     * that name.
     */
    private void showPaymentMethods ()
    {
        final RealmResults<Product> methods = repository.findFormasPago();
        CharSequence[] methodMenu = new CharSequence[methods.size()];
        int index = 0;
        for ( Product m : methods )
        {
            methodMenu[index] = m.getName();
            index++;
        }
        final CharSequence[] finalM = methodMenu;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.canal_forma_pago_dialog_label));
        builder.setItems(finalM, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int index)
            {
                // The button text changes before the repository write, so it shows the new name
                // even if the write fails.
                paymentButton.setText (finalM[index]);
                setPaymentMethod (finalM[index].toString ());
            }
        });


        builder.create ().show ();
    }


    /**
     * Shows the entries from getPrintOptions. A null result means no printers; an empty list still
     * opens an empty chooser.
     */
    private void showPrintMenu ()
    {
        PosSettings settings = repository.getConfiguracion();
        settings.isMultiPrinterMode();
        boolean showFicha = settings.isFichaEnabled();
        ArrayList<String> pOptionsLabeled = new ArrayList<>();
        final ArrayList<PrinterOption> pOptions = getPrintOptions();
        final Context context = this;

        if ( pOptions == null )
        {
            showToast (getString (R.string.canal_mensaje_no_impresoras_error));
        }
        else
        {
            for ( PrinterOption p : pOptions )
            {
                pOptionsLabeled.add(p.label);
            }
            final ArrayList<String> pOptionsLabeledFinal = pOptionsLabeled;
            ArrayAdapter<String> pOptionsAdapter
                    = new ArrayAdapter<> (this, R.layout.fat_simple_list_item, pOptionsLabeled);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.canal_imprimir_label));
            builder.setAdapter(pOptionsAdapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick (DialogInterface dialog, final int index)
                {
                    final PrinterOption p = pOptions.get(index);
                    // On a reminder-id-1 ticket, a kind 1 entry asks for confirmation when the
                    // list holds more than one entry with the ficha setting off, or more than two
                    // with it on. In effect, it asks when entries other than Caja and its ficha
                    // exist.
                    if ( sale.getFirstReminder().getId () == 1 && ((!showFicha && pOptionsLabeledFinal.size() > 1) || (showFicha && pOptionsLabeledFinal.size() > 2)) && p.kind == 1 )
                    {
                        new AlertDialog.Builder(context).setTitle(R.string.dialogo_imprimir_ticket_titulo)
                                .setMessage(R.string.dialogo_imprimir_ticket_mensaje)
                                .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick (DialogInterface dialog, int id)
                                    {
                                        printToPrinter(p.printer, p.kind);
                                    }
                                }).setNegativeButton(R.string.dialog_boton_no, null).create().show ();
                    }
                    else
                    {
                        printToPrinter(p.printer, p.kind);
                    }
                }
            });

            builder.create ().show ();
        }
    }


    private void showTaxPicker ()
    {
        // 101 entries, 0% to 100%, so the tapped position is the percent itself: position 16 shows
        // "16%" and stores 16.
        CharSequence[] taxMenu = new CharSequence[101];
        for ( int i = 0; i < 101; i++ )
        {
            taxMenu[i] = String.valueOf(i) + "%";
        }
        final CharSequence[] finalT = taxMenu;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.canal_porcentaje_impuesto_label);
        builder.setItems(finalT, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int index)
            {
                taxButton.setText (finalT[index]);
                taxIndex = index;
                setTaxPercent (taxIndex);
            }
        });


        builder.create ().show ();
    }


    /**
     * Every message in this activity uses this long toast.
     */
    private void showToast (String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Request 500; a result of 11 runs deleteTicket.
     */
    private void requestDeleteAuth()
    {
        Intent employeePicker = new Intent(this, NipActivity.class);
        employeePicker.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
        employeePicker.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
        startActivityForResult(employeePicker, 500);
    }


    /**
     * Applies the restricted flag, which callers set before calling. While restricted, the adapter
     * hides decrease controls and swipe is disabled; otherwise swipe is enabled again.
     */
    private void toggleRestrictedMode ()
    {
        boolean unrestricted = !restricted;
        itemAdapter.setHideDecrease (restricted);
        // The adapter is given a fresh list so the changed control set is redrawn.
        RealmResults<Project> itemList = repository.findLineasByFolio (sale.getUuid());
        itemAdapter.setSaleLines (itemList);
        if ( restricted )
        {
            itemActionHelper.disable ();
        }
        else
        {
            itemActionHelper.enable ();
        }
        // The warning colour shows only when setup is complete and the mode is off; every other
        // case uses the primary colour. The menu is rebuilt so the remove and mode items follow
        // the flag.
        if ( repository.isSetupComplete () && unrestricted )
        {
            actionBar.setBackgroundDrawable (getDrawable(R.color.colorWarning));
        }
        else
        {
            actionBar.setBackgroundDrawable (getDrawable(R.color.colorPrimary));
        }
        invalidateOptionsMenu ();
    }


    /**
     * The menu is rebuilt after the change because the pay item's visibility depends on the
     * payment label code.
     */
    private void setPaymentMethod (String methodName)
    {
        Product method = repository.findFormaPagoByNombre (methodName);
        try
        {
            repository.setVentaFormaPago (sale, method);
            invalidateOptionsMenu ();
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_forma_pago_error));
        }
    }


    /**
     * Request 800 only for reminder ids other than 3; a result of 11 opens the employee picker.
     * With id 3, a tap does nothing.
     */
    private void requestEmployeeAuth ()
    {
        if ( sale.getFirstReminder().getId() != 3 )
        {
            Intent employeePicker = new Intent(this, NipActivity.class);
            employeePicker.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
            employeePicker.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
            startActivityForResult(employeePicker, 800);
        }
    }


    /**
     * The views are reset before removeVentaFromCliente runs, so if the call throws, the toast
     * appears while the button already shows the placeholder.
     */
    public void clearClient ()
    {
        try
        {
            clientButton.setText(getText(R.string.canal_cliente_placeholder));
            clientClearButton.setVisibility(View.GONE);
            repository.removeVentaFromCliente (sale);
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_cliente_error));
        }
    }


    /**
     * Passes the line id as a string extra and the channel id as a long, under request 2001;
     * result 20 runs saveAndRefresh.
     */
    public void openAddItem (Project lineaVenta)
    {
        Intent addItem = new Intent(this, AgregarArticuloActivity.class);
        addItem.putExtra("com.telrirex.vendeya.VENTAID", "" + lineaVenta.getId());
        addItem.putExtra("com.telrirex.vendeya.CANALID", channel.getId());
        startActivityForResult(addItem, 2001);
    }


    /**
     * Passes the folio and, when set, the current client id. Result 2 with CLIENTEID assigns the
     * chosen client.
     */
    public void openClientPicker ()
    {
        Intent clientPicker = new Intent(this, ClientesActivity.class);
        clientPicker.putExtra("com.telrirex.vendeya.TICKETFOLIO", sale.getUuid());
        if ( sale.getFirstComment() != null )
        {
            clientPicker.putExtra("com.telrirex.vendeya.CLIENTEID", sale.getFirstComment().getId());
        }
        startActivityForResult(clientPicker, 100);
    }

    /**
     * Copies every figure from the ticket to the views and then decides which controls stay
     * usable. Writing cashEdit, shippingEdit and noteEdit fires their text watchers, so each
     * refresh also writes those values back through updateCashAmount, updateShippingCost and
     * updateNote.
     */
    public void refreshTotals ()
    {
        taxSwitch.setChecked (sale.getPinned());
        // The percent is shown with a literal percent sign, e.g. 16 appears as "16%".
        taxButton.setText(AppUtils.formatNumber(sale.getOrder(), "#,##0.##'%'"));
        subtotalView.setText(AppUtils.formatNumber(sale.getPlannedHours(), "$#,##0.##"));
        if (sale.getPinned())
        {
            taxLabelView.setText(R.string.canal_impuesto_incluidos_total_label);
            // With taxes included, the amount comes from the summed "importe" of the lines: lines
            // totalling 200 at 16 percent show 32.
            Double totalTaxAmount = sale.getProjects().sum("importe").doubleValue() * sale.getOrder() / 100d;
            taxTotalView.setText(AppUtils.formatNumber(totalTaxAmount, "$#,##0.##"));
        }
        else
        {
            taxLabelView.setText(R.string.canal_impuesto_total_label);
            taxTotalView.setText(AppUtils.formatNumber(sale.getSpentHours(), "$#,##0.##"));
        }
        discountView.setText(AppUtils.formatNumber(sale.getAdjustedHours(), "$#,##0.##"));
        totalView.setText(AppUtils.formatNumber(sale.getCompletedHours(), "$#,##0.##"));
        // cashEdit and shippingEdit get plain numbers without a currency sign or grouping, so the
        // watchers can parse them back with Double.parseDouble.
        cashEdit.setText(AppUtils.formatNumber(sale.getTargetHours(), "###0.##"));
        shippingEdit.setText(AppUtils.formatNumber(sale.getBudget(), "###0.##"));
        noteEdit.setText(sale.getNote ());
        changeView.setText(AppUtils.formatNumber(sale.getRemainingHours(), "$#,##0.##"));
        // Locked and not billable: editable goes false and swipe is disabled. Reminder id 2 keeps
        // tax, payment, cash, switch, note and shipping open while the client controls close.
        if ( sale.getLocked() && !sale.getBillable() )
        {
            editable = false;
            if(sale.getFirstReminder().getId()==2)
            {
                taxButton.setEnabled(true);
                paymentButton.setEnabled(true);
                cashEdit.setEnabled(true);
                taxSwitch.setClickable(true);
                noteEdit.setEnabled(true);
                shippingEdit.setEnabled(true);
                clientButton.setEnabled(editable);
                clientDropdownButton.setEnabled(editable);
                clientClearButton.setEnabled(editable);
                clientClearButton.setVisibility(View.GONE);
                if ( kitchenButton != null )
                {
                    kitchenButton.setVisibility(View.GONE);
                }
            }
            else
            {
                // Other ids disable the tax button and keep payment, cash and shipping open only
                // while no payment reference is set; the note always stays open.
                taxButton.setEnabled(false);
                if(sale.getPaymentReference() == null)
                {
                    paymentButton.setEnabled(true);
                    cashEdit.setEnabled(true);
                    shippingEdit.setEnabled(true);
                }
                else
                {
                    paymentButton.setEnabled(false);
                    cashEdit.setEnabled(false);
                    shippingEdit.setEnabled(false);
                }
                taxSwitch.setClickable(editable);
                noteEdit.setEnabled(true);
                clientButton.setEnabled(editable);
                clientDropdownButton.setEnabled(editable);
                clientClearButton.setEnabled(editable);
                if ( !editable )
                {
                    clientClearButton.setVisibility(View.GONE);
                }
                if ( kitchenButton != null )
                {
                    kitchenButton.setVisibility(View.GONE);
                }
            }
            itemActionHelper.disable ();
        }
        else if ( sale.getFirstReminder ().getId () == 3 || sale.getBillable() || sale.getPaymentReference() != null )
        {
            // Reminder id 3, billable, or paid by reference: a non-archived ticket has every
            // control disabled, while an archived one follows the same rules as the non-id-2
            // locked case above.
            editable = false;
            if ( !sale.getArchived() )
            {
                taxButton.setEnabled(false);
                paymentButton.setEnabled(editable);
                cashEdit.setEnabled(editable);
                taxSwitch.setClickable(editable);
                noteEdit.setEnabled(editable);
                shippingEdit.setEnabled(editable);
                clientButton.setEnabled(editable);
                clientDropdownButton.setEnabled(editable);
                clientClearButton.setEnabled(editable);
                if ( !editable )
                {
                    clientClearButton.setVisibility(View.GONE);
                }
            }
            else
            {
                taxButton.setEnabled(false);
                if(sale.getPaymentReference() == null)
                {
                    paymentButton.setEnabled(true);
                    cashEdit.setEnabled(true);
                    shippingEdit.setEnabled(true);
                }
                else
                {
                    paymentButton.setEnabled(false);
                    cashEdit.setEnabled(false);
                    shippingEdit.setEnabled(false);
                }
                taxSwitch.setClickable(editable);
                noteEdit.setEnabled(true);
                clientButton.setEnabled(editable);
                clientDropdownButton.setEnabled(editable);
                clientClearButton.setEnabled(editable);
                if ( !editable )
                {
                    clientClearButton.setVisibility(View.GONE);
                }
            }

            // In this branch the kitchen button is hidden and swipe disabled, whether or not the
            // ticket is archived.
            if ( kitchenButton != null )
            {
                kitchenButton.setVisibility(View.GONE);
            }
            itemActionHelper.disable ();
        }
        // A ticket that matches neither branch keeps its current editable value and enabled
        // states. The adapter is given that value either way.
        RealmResults<Project> mainList = repository.findLineasByFolio (sale.getUuid ());
        itemAdapter.setShowControls (editable);
        itemAdapter.setSaleLines (mainList);
        // An editable ticket without lines is discarded.
        if ( editable && mainList.size() == 0 )
        {
            // onCreate also calls this method, so opening an editable ticket with no lines deletes
            // it at once and closes the screen.
            deleteTicket ();
        }
    }


    @Override
    public boolean dispatchKeyEvent (KeyEvent event)
    {

        // An Enter key-up returns false without calling super, so no view receives it. Its
        // key-down and every other event go through as normal.
        if ( event.getAction() == KeyEvent.ACTION_UP )
        {
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_ENTER:
                    return false;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent (event);
    }


    /**
     * Callback from CancelarTicketDialog. complete is stored through setVentaPendiente first, and
     * the routing below runs even if that call fails.
     */
    @Override
    public void onConfirm (boolean complete)
    {

        try
        {
            repository.setVentaPendiente (sale, complete);
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_ticket_error));
        }
        Tag label = sale.getFirstReminder ();
        // Reminder id 3, and id 2 on a locked ticket, go through NIP request 500 before
        // deleteTicket; any other ticket is deleted without a NIP.
        if ( label.getId () == 3 )
        {
            // Cancelling a completed ticket requires the manager NIP.
            requestDeleteAuth ();
        }
        else if(label.getId () == 2 && sale.getLocked())
        {
            requestDeleteAuth ();
        }
        else
        {
            deleteTicket ();
        }
    }


    /**
     * nipRequired is read from the restricted-mode setting once in onCreate, so a settings change
     * takes effect only when this screen is created again.
     */
    @Override
    public void onNetworkChanged (boolean isConnected)
    {
        // The alert is shown only when the connection alert setting is on and isConnected is false.
        if ( nipRequired && !isConnected )
        {
            ConnectionUtils.showNoConnectionAlert (this);
        }
    }


    /**
     * Dispatches on the request code, and each block checks its own code. Result 11 is the value
     * that requests 300, 500, 800, 900 and 1002 act on; request 1 is the Bluetooth enable request
     * from printToPrinter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ( requestCode == 1  )
        {
            if ( resultCode == RESULT_OK )
            {
                showPrintMenu();
            }
        }
        // Result 2 carries the client id in CLIENTEID. A missing intent throws inside the try, and
        // the toast replaces the update.
        if ( requestCode == 100 && resultCode == 2 )
        {
            try
            {
                String clientId = data.getStringExtra("com.telrirex.vendeya.CLIENTEID");
                Profile client = repository.findClienteById (clientId);
                repository.setClienteVenta (sale, client);
                // The button shows the same "code : name" format that onCreate uses.
                clientButton.setText(client.getCode() + " : " + client.getName());
                clientClearButton.setVisibility(View.VISIBLE );
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_cliente_error));
            }
        }
        // Result 4 assigns the chosen employee. When getNotified is true, the order flag is also
        // cleared.
        if ( requestCode == 200 && resultCode == 4 )
        {
            try
            {
                String employeeId = data.getStringExtra("com.telrirex.vendeya.EMPLEADOID");
                Category2 employee = repository.findEmpleadoById (employeeId);
                repository.setEmpleadoVenta (sale, employee);
                if ( sale.getNotified() )
                {
                    repository.setPedidoFlag(sale, false);
                }
                employeeView.setText (employee.getName ());
                employeeClearButton.setVisibility(View.VISIBLE );
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_empleado_error));
            }
        }
        // NIP success here only opens the picker; the employee changes later, in the request 200
        // result.
        if ( requestCode == 800 && resultCode == 11 )
        {
            openEmployeePicker ();
        }
        // After NIP success the employee is cleared, and the order flag is cleared again for a
        // notified ticket.
        if ( requestCode == 900 && resultCode == 11 )
        {
            try
            {
                employeeView.setText(getText(R.string.canal_empleado_placeholder));
                employeeClearButton.setVisibility(View.GONE);
                repository.removeVentaFromEmpleado (sale);
                if ( sale.getNotified() )
                {
                    repository.setPedidoFlag(sale, false);
                }
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_empleado_error));
            }
        }
        // NIP success for a protected cancel goes straight to deleteTicket.
        if ( requestCode == 500 && resultCode == 11 )
        {
            deleteTicket ();
        }
        // NIP success from the edit menu item reopens the ticket.
        if ( requestCode == 1002 && resultCode == 11 )
        {
            refreshEditState ();
        }
        // This only turns restricted mode off. Turning it on needs no NIP and happens in
        // onOptionsItemSelected.
        if ( requestCode == 300 && resultCode == 11 )
        {
            if ( restricted )
            {
                // Leave restricted mode.
                restricted = false;
                toggleRestrictedMode();
            }
        }

        // After the line editor reports result 20, the ticket is recalculated and redrawn.
        if ( requestCode == 2001 && resultCode == 20 )
        {
            saveAndRefresh ();
        }

        // Result 14 from PagarActivity sets the findEstadoTicket(3) state and redraws. A failure
        // is only logged.
        if ( requestCode == 1003 && resultCode == 14 )
        {
            try
            {
                Tag label = repository.findEstadoTicket(3);
                repository.setVentaEstado (sale, label);
                refreshSubtitle ();
                refreshTotals ();
            }
            catch ( Exception e )
            {
                e.printStackTrace ();
            }
        }
    }


    /**
     * Same result code 1 as Up navigation.
     */
    @Override
    public void onBackPressed()
    {
        setResult(1, new Intent());
        finish();
    }


    /**
     * Loads the ticket, wires every view and listener, and calls refreshTotals only once all views
     * exist, since it touches almost every field.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canal);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();
        // Bluetooth permissions must be granted at runtime on Android 12 and later.
        int hasBtConnectPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        // The check runs on every version, but only acts from S onward; the ticket is loaded
        // below either way.
        if ((hasBtConnectPermission != PackageManager.PERMISSION_GRANTED)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S))
        {
            // Android 12 and later request both Bluetooth permissions with request code 2; loading
            // continues without waiting for the answer.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN},
                    2);
        }
        repository = new PosRepository();
        PosSettings settings = repository.getConfiguracion();
        // Read once here; onNetworkChanged uses this value for the lifetime of the screen.
        nipRequired = settings.isRestrictedMode();
        Intent launcher = getIntent();
        // The launching intent must carry CANALID or TICKETFOLIO. With both, the folio wins
        // because it is read second; with neither, sale stays null and its first use below throws.
        if(launcher.hasExtra("com.telrirex.vendeya.CANALID"))
        {
            long canal = launcher.getLongExtra("com.telrirex.vendeya.CANALID", 0);
            channel = repository.findCanalById(canal);
            // CANALID loads the channel's active order. Reminder id 3 on an archived ticket
            // withdraws delete here as well as in refreshSubtitle.
            sale = repository.findActivePedidoByCanal (canal);
            actionBar.setTitle(channel.getName());
            refreshSubtitle();
            if(sale.getFirstReminder ().getId () == 3 && sale.getArchived())
            {
                deleteAllowed = false;
            }
        }
        if(launcher.hasExtra("com.telrirex.vendeya.TICKETFOLIO"))
        {
            String ticketID = launcher.getStringExtra("com.telrirex.vendeya.TICKETFOLIO");
            sale = repository.findVentaByFolio(ticketID);
            // Loading by folio takes the channel from the ticket's first tag rather than from an
            // extra.
            channel = sale.getFirstTag();
            actionBar.setTitle(channel.getName());
            refreshSubtitle();
        }
        printEnabled = settings.isPrintEnabled();
        // Billable tickets can neither print nor be deleted, whatever the settings say.
        printEnabled = sale.getBillable() ? false : printEnabled;
        deleteAllowed = sale.getBillable() ? false : deleteAllowed;
        itemsRecycler = (RecyclerView) findViewById(R.id.venta_recycler_view);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.addItemDecoration(new DividerItemDecoration (this, LinearLayoutManager.VERTICAL));

        taxSwitch = (Switch) findViewById (R.id.canal_desglosa_impuestos_switch);
        taxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                setTaxBreakdown (isChecked);
            }
        });


        taxButton = (Button) findViewById(R.id.canal_impuesto_button);
        taxButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                showTaxPicker ();
            }
        });
        paymentButton = (Button) findViewById(R.id.canal_forma_pago_button);
        paymentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                showPaymentMethods ();
            }
        });
        cashEdit = (EditText) findViewById(R.id.canal_efectivo_edittext);
        // The cash and shipping watchers clear the error while typing and store the value once the
        // edit is applied. Each change, including the setText calls in refreshTotals, causes a
        // repository write.
        cashEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {

            }


            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                cashEdit.setError (null);
            }


            @Override
            public void afterTextChanged (Editable e)
            {
                updateCashAmount (e.toString ());
            }
        });

        shippingEdit = (EditText) findViewById(R.id.canal_costo_envio_edittext);
        shippingEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {

            }


            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                shippingEdit.setError (null);
            }


            @Override
            public void afterTextChanged (Editable e)
            {
                updateShippingCost (e.toString ());
            }
        });
        subtotalView = (TextView) findViewById(R.id.canal_subtotal_textview);
        taxTotalView = (TextView) findViewById(R.id.canal_impuesto_total_textview);
        taxLabelView = (TextView) findViewById(R.id.canal_impuesto_label_textview);
        discountView = (TextView) findViewById(R.id.canal_descuento_total_textview);
        totalView = (TextView) findViewById(R.id.canal_total_textview);

        changeView = (TextView) findViewById(R.id.canal_cambio_textview);
        noteEdit = (EditText) findViewById(R.id.canal_nota_edittext);
        // The note is stored from onTextChanged instead of afterTextChanged, using the full
        // current text each time.
        noteEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {

            }


            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2)
            {
                updateNote (charSequence.toString ());
            }


            @Override
            public void afterTextChanged (Editable e)
            {

            }
        });
        // restricted starts equal to isSetupComplete, so a completed setup opens the screen in
        // restricted mode. The adapter is built with editable at its initial true, and
        // refreshTotals corrects it later in onCreate.
        restricted = repository.isSetupComplete();
        saleItems = repository.findLineasByFolio (sale.getUuid ());
        itemAdapter = new SaleLineAdapter(saleItems, new TicketItemListener(this), editable, settings.isShowSortIndex(), restricted);
        itemsRecycler.setAdapter(itemAdapter);

        // The swipe helper works from a query over the same results the adapter shows at creation.
        itemActionHelper = new SwipeDeleteCallback(saleItems.where(), this, new ItemDeleteListener());
        itemTouchHelper = new ItemTouchHelper(itemActionHelper);
        itemTouchHelper.attachToRecyclerView(itemsRecycler);
        if(restricted)
        {
            itemActionHelper.disable ();
        }
        clientPanel = (LinearLayoutCompat) findViewById(R.id.canal_cliente_panel_linearlayout);
        clientButton = (Button) findViewById(R.id.canal_cliente_button);
        clientButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                openClientPicker ();
            }
        });
        clientDropdownButton = (ImageButton) findViewById(R.id.canal_cliente_dropdown_button);
        clientDropdownButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                openClientPicker ();
            }
        });
        clientClearButton = (ImageButton) findViewById(R.id.canal_cliente_limpiar_button);
        clientClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
            clearClient ();
            }
        });
        // With no client, only the clear button is hidden; the button keeps its text from the
        // layout.
        if ( sale.getFirstComment() != null )
        {
            clientButton.setText(sale.getFirstComment().getCode() + " : " + sale.getFirstComment().getName());
        }
        else
        {
            clientClearButton.setVisibility(View.GONE);
        }

        // The client panel is hidden when AppUtils reports no stored clients.
        if ( AppUtils.getStoredClientCount(this) == 0 )
        {
            clientPanel.setVisibility(View.GONE);
        }

        employeePanel = (LinearLayoutCompat) findViewById(R.id.canal_panel_empleado_layout);
        RealmResults<Category2> employees = repository.findEmpleadosSorted ();
        // The employee panel shows only when at least one employee exists.
        if (employees.size() <= 0 )
        {
            employeePanel.setVisibility(View.GONE);
        }
        else
        {
            employeePanel.setVisibility(View.VISIBLE);
        }

        employeeView = (TextView) findViewById(R.id.canal_empleado_textview);
        employeeClearButton = (ImageButton) findViewById(R.id.canal_empleado_limpiar_button);
        // An assigned employee's name is shown together with a visible clear button.
        if ( sale.getFirstAttachment() != null )
        {
            employeeView.setText(sale.getFirstAttachment().getName ());
            employeeClearButton.setVisibility(View.VISIBLE );
        }
        employeeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestEmployeeAuth ();
            }
        });
        // Clearing asks for confirmation, then requests the manager NIP under request 900. On
        // reminder id 3, the button does nothing.
        employeeClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Only allow clearing employee if not complete.
                if ( sale.getFirstReminder().getId() != 3 )
                {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(R.string.dialogo_limpiar_empleado_titulo).setMessage(R.string.dialogo_limpiar_empleado_mensaje).setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            requestManagerAuth();
                        }
                    }).setNegativeButton(R.string.dialog_boton_no, null).create().show();
                }
            }
        });

        // Hide employee selection options on completed sales.
        if ( sale != null )
        {
            // For reminder id 3 on a non-archived ticket the employee can no longer change: an
            // assigned one stays shown without its clear button, and without one the whole panel
            // is hidden.
            if ( sale.getFirstReminder().getId() == 3 && !sale.getArchived() )
            {
                if ( sale.getFirstAttachment() != null )
                {
                    employeeClearButton.setVisibility(View.GONE);
                }
                else
                {
                    employeePanel.setVisibility(View.GONE);
                }
            }
        }
        // The payment button starts with the ticket's current payment label name.
        paymentButton.setText (sale.getFirstLabel ().getName ());
        printButton = (Button) findViewById(R.id.canal_imprimir_button);
        printButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                showPrintMenu ();
            }
        });
        if(!printEnabled)
        {
            printButton.setVisibility(View.GONE);
        }
        finishButton = (Button) findViewById(R.id.canal_finalizar_button);
        // Without a linked order, finish is hidden for an unlocked, non-archived ticket whose
        // reminder id is 3 or that is billable. With an order, it is hidden once the order is at
        // "EST_ENTREGADO" and the same id-or-billable test holds.
        if(sale.getLocation () == null)
        {
            if(!sale.getLocked () && !sale.getArchived () && (sale.getFirstReminder ().getId () == 3 || sale.getBillable()))
            {
                finishButton.setVisibility(View.GONE);
            }
        }
        else
        {
            if ( sale.getLocation ().getFirstItem ().getCode ().equals("EST_ENTREGADO") && (sale.getFirstReminder ().getId () == 3 || sale.getBillable()))
            {
                finishButton.setVisibility(View.GONE);
            }
        }
        finishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                // When the settings restrict finishing, the NIP screen goes through printLauncher
                // and a result of 11 leads on to confirmFinish; otherwise confirmFinish runs
                // directly.
                if (settings.isRestrictFinished())
                {
                    Intent employeePicker = new Intent(view.getContext(), NipActivity.class);
                    employeePicker.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                    employeePicker.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
                    printLauncher.launch(employeePicker);
                }
                else
                {
                    confirmFinish ();
                }
            }
        });

        ficheButton = (Button) findViewById(R.id.canal_ficha_button);
        // The ficha and cash buttons are looked up null-safely, since findViewById returns null
        // when the layout lacks the id. They print kinds 0 and 1 to Caja through printTicket.
        if ( ficheButton != null )
        {
            if(!settings.isFichaEnabled())
            {
                ficheButton.setVisibility(View.GONE);
            }
            ficheButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    printTicket (0);
                }
            });
        }

        cashDrawerButton = (Button) findViewById(R.id.canal_caja_button);

        if ( cashDrawerButton != null)
        {
            cashDrawerButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    printTicket (1);
                }
            });
        }

        kitchenButton = (Button) findViewById(R.id.canal_preparacion_button);
        if ( kitchenButton != null )
        {
            // The kitchen button is hidden for reminder id 3 or when fewer than two printers
            // exist; its listener is attached either way.
            if ( sale.getFirstReminder().getId() == 3 || repository.findAllImpresoras().size() < 2 )
            {
                kitchenButton.setVisibility(View.GONE);
            }
            kitchenButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    showKitchenPrinters ();
                }
            });
        }



        // Runs after every view is bound. It may hide the kitchen button and, for an editable
        // ticket without lines, delete it and close the screen.
        refreshTotals ();
        // With printing disabled, the ficha, cash and kitchen buttons are hidden in addition to
        // the main print button.
        if (!printEnabled)
        {
            if(ficheButton != null)
            {
                ficheButton.setVisibility(View.GONE);
            }
            if(cashDrawerButton != null)
            {
                cashDrawerButton.setVisibility(View.GONE);
            }
            if(kitchenButton != null)
            {
                kitchenButton.setVisibility(View.GONE);
            }
        }

        // Registers for network changes; onDestroy removes the registration before the activity
        // goes away.
        VendeYAApplication.getInstance ().setConnectivityListener (this);
    }


    @Override
    protected void onDestroy ()
    {
        VendeYAApplication.getInstance ().clearConnectivityListener (this);
        super.onDestroy ();
    }


    /**
     * Rebuilt after every invalidateOptionsMenu, so the ticket and flags are read fresh each time.
     * Items not set here keep the visibility from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.canal, menu);

        MenuItem itemRemove = menu.findItem (R.id.boton_canal_accion_remover);
        MenuItem itemPagar = menu.findItem(R.id.boton_canal_accion_pagar);
        // Remove is hidden when deleteAllowed is false. Otherwise, for reminder ids other than 3,
        // it shows only outside restricted mode; for id 3, the resource default applies.
        if ( !deleteAllowed )
        {
            itemRemove.setVisible (false);
        }
        else
        {
            if ( sale.getFirstReminder().getId() != 3 )
            {
                itemRemove.setVisible(!restricted);
            }
        }

        MenuItem itemEdit = menu.findItem(R.id.boton_canal_accion_editar);
        // Edit shows for reminder id 3 when the ticket is locked, or when it is archived without a
        // payment reference.
        if((sale.getPaymentReference()==null && sale.getArchived() &&  sale.getFirstReminder ().getId () == 3) || (sale.getLocked() && sale.getFirstReminder().getId() == 3 ))
        {
            itemEdit.setVisible (true);
        }
        else
        {
            itemEdit.setVisible (false);
        }

        MenuItem modo = menu.findItem (R.id.boton_modo_restringido_accion_cambiar);

        // The mode item is made visible only when setup is complete, the reminder id is not 3 and
        // the ticket is not billable; it is never hidden here.
        if ( repository.isSetupComplete() )
        {
            if (sale.getFirstReminder().getId() != 3 && !sale.getBillable())
            {
                modo.setVisible(true);
            }
        }

        // The pay item shows for two of the listed payment codes only when a payment reference
        // exists, and for the third code whether or not one exists.
        if ( (sale.getFirstLabel().getCode().equals("CLIP") && sale.getPaymentReference() != null) || (sale.getFirstLabel().getCode().equals("PAYPAL") && sale.getPaymentReference() != null) || sale.getFirstLabel().getCode().equals("ZETTLE") )
        {
            itemPagar.setVisible(true);
        }
        else
        {
            itemPagar.setVisible(false);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch ( item.getItemId() )
        {
            case R.id.boton_modo_restringido_accion_cambiar:
                // Entering restricted mode happens at once; leaving it needs the manager NIP under
                // request 300.
                if(!restricted)
                {
                    restricted = true;
                    toggleRestrictedMode ();
                }
                else
                {
                    // Request NIP.
                    Intent employeePicker = new Intent(this, NipActivity.class);
                    employeePicker.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                    employeePicker.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
                    startActivityForResult(employeePicker, 300);
                }
                return true;

            case R.id.boton_canal_accion_editar:
                // Request 1002; NIP success reopens the ticket through refreshEditState.
                Intent employeePicker = new Intent(this, NipActivity.class);
                employeePicker.putExtra("com.telrirex.vendeya.GERENTECONSULTARBTN", false);
                employeePicker.putExtra("com.telrirex.vendeya.SECCIONID", 1099);
                startActivityForResult(employeePicker, 1002);
                return true;

            case R.id.boton_canal_accion_pagar:
                // Request 1003 with the folio; result 14 sets the findEstadoTicket(3) state.
                Intent pagarActivity = new Intent (this, PagarActivity.class);
                pagarActivity.putExtra("com.telrirex.vendeya.TICKETFOLIO", sale.getUuid());
                startActivityForResult(pagarActivity, 1003);
                return true;

            case R.id.boton_canal_accion_remover:
                // Reminder ids 2 and 3 go through CancelarTicketDialog, whose onConfirm decides
                // whether a NIP is needed; other tickets only need a yes/no confirmation.
                if(sale.getFirstReminder ().getId () == 3 || sale.getFirstReminder ().getId () == 2)
                {
                    new CancelarTicketDialog ().show (getSupportFragmentManager (), "CancelarTicket");
                }
                else
                {
                    new AlertDialog.Builder(this).setTitle(R.string.dialogo_remover_titulo)
                            .setMessage(R.string.dialogo_remover_mensaje)
                            .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick (DialogInterface dialog, int id)
                                {
                                    deleteTicket();
                                }
                            }).setNegativeButton(R.string.dialog_boton_no, null).create().show ();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * recalculateVenta runs before refreshTotals so the views show the recomputed figures. Every
     * line edit from the adapter and from the line editor ends here.
     */
    public void saveAndRefresh ()
    {
        try
        {
            repository.recalculateVenta (sale);
            refreshTotals ();
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_ticket_error));
        }
    }


    /**
     * Stores the percent and redraws; for setTaxBreakdown it re-applies the same percent to force
     * the recomputation.
     */
    public void setTaxPercent (int percent)
    {
        try
        {
            repository.setVentaImpuesto (sale, percent);
            refreshTotals ();
        }
        catch ( Exception e )
        {
            showToast (getString (R.string.canal_mensaje_actualizar_porcentaje_impuesto_error));
        }
    }


    /**
     * Marks the printed lines on the UI thread. For each line found, it calls markLineaNoImpresa
     * and markLineaInactive, resets the discount when getWeightScore is positive and the cost when
     * getDiscount is positive.
     */
    @Override
    public void applyPrintParams(final Team targetPrinter)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // In multi-printer mode, every printer sharing the target's device address is
                // processed, to match the combined job printToPrinter sends for each address.
                if ( repository.getConfiguracion().isMultiPrinterMode() )
                {
                    // Mark the lines of every printer on the same device.
                    for ( Team p : repository.findAllImpresoras() )
                    {
                        if(p.getDeviceAddress().equals(targetPrinter.getDeviceAddress()))
                        {
                            // A failure on one printer's lines shows the toast and moves on to the
                            // next matching printer.
                            RealmResults<Project> markItems = repository.findLineasImpresion(p, sale.getUuid());
                            try
                            {
                                for ( Project lineaVenta : markItems )
                                {
                                    repository.markLineaNoImpresa(lineaVenta);
                                    repository.markLineaInactive(lineaVenta);
                                    if ( lineaVenta.getWeightScore() > 0 )
                                    {
                                        repository.resetDescuento(lineaVenta);
                                    }
                                    if ( lineaVenta.getDiscount() > 0 )
                                    {
                                        repository.resetCosto(lineaVenta);
                                    }
                                }
                            }
                            catch ( Exception e )
                            {
                                showToast (getString (R.string.canal_mensaje_actualizar_print_params_error));
                            }
                        }
                    }
                }
                else
                {
                    // Single-printer mode marks only the target printer's lines for this folio.
                    RealmResults<Project> markItems = repository.findLineasImpresion(targetPrinter, sale.getUuid());
                    try
                    {
                        for ( Project lineaVenta : markItems )
                        {
                            repository.markLineaNoImpresa(lineaVenta);
                            repository.markLineaInactive(lineaVenta);
                            if ( lineaVenta.getWeightScore() > 0 )
                            {
                                repository.resetDescuento(lineaVenta);
                            }
                            if ( lineaVenta.getDiscount() > 0 )
                            {
                                repository.resetCosto(lineaVenta);
                            }
                        }
                    }
                    catch ( Exception e )
                    {
                        showToast (getString (R.string.canal_mensaje_actualizar_print_params_error));
                    }
                }
            }
        });
    }


    /**
     * Registered in a field initializer so it exists before the activity starts, as the activity
     * result API requires. Only result 11 from NipActivity leads to confirmFinish.
     */
    ActivityResultLauncher<Intent> printLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            if(result.getResultCode() == 11)
            {
                confirmFinish ();
            }
        }
    });


    /**
     * label is the text the chooser shows, printer is the target (null for the combined
     * multi-printer entry), and kind is the index passed to buildPrintLines.
     */
    private class PrinterOption
    {
        String label;
        Team printer;
        int kind;


        PrinterOption (String tagUnico, Team impresora, int tipo)
        {
            label = tagUnico;
            printer = impresora;
            kind = tipo;
        }
    }


    /**
     * Handles the adapter's line events. Each handler catches its own repository failure and then
     * always runs saveAndRefresh.
     */
    public class TicketItemListener implements SaleLineAdapter.SaleLineListener
    {
        Context context;

        public TicketItemListener (Context ctx)
        {
            context = ctx;
        }


        @Override
        public void onSelected(Project venta)
        {
            try
            {
                // Reminder id 1 always opens the line editor and id 2 only while editable; other
                // ids ignore the tap. saveAndRefresh runs right away, before the editor returns.
                if ( venta.getSale().getFirstReminder().getId() == 1 )
                {
                    openAddItem(venta);
                }
                else if ( venta.getSale().getFirstReminder().getId() == 2)
                {
                    if (editable)
                    {
                        openAddItem(venta);
                    }
                }
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_cantidad_error));
            }
            saveAndRefresh();
        }

        @Override
        public void onIncrease (Project lineaVenta)
        {
            try
            {
                double unitCost = lineaVenta.getMarginRate();
                // Raises getMarginRate by one through setCostoComplementos, so 2 becomes 3.
                // Reminder id 2 also adds 1 through addDescuento.
                repository.setCostoComplementos(lineaVenta, unitCost + 1);
                if ( lineaVenta.getSale().getFirstReminder().getId() == 2 )
                {
                    repository.addDescuento(lineaVenta, 1);
                }
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_cantidad_error));
            }
            saveAndRefresh();
        }

        @Override
        public void onDecrease (Project lineaVenta)
        {
            try
            {
                if(lineaVenta.getSale().getFirstReminder().getId() == 1)
                {
                    // For reminder id 1, a value that would reach zero or less deletes the line: 3
                    // becomes 2, while 1 removes it.
                    double unitCost = lineaVenta.getMarginRate() - 1;
                    if ( unitCost <= 0 )
                    {
                        repository.deleteLinea (lineaVenta);
                    }
                    else
                    {
                        repository.setCostoComplementos (lineaVenta, unitCost);
                        if ( lineaVenta.getSale().getFirstReminder().getId() == 2 )
                        {
                            repository.addDescuento (lineaVenta, -1);
                        }
                    }
                }
                else
                {
                    // Other ids call decrementCantidad. Id 2 also takes one back with addDescuento
                    // and adds one with addSaldo.
                    repository.decrementCantidad (lineaVenta);
                    if ( lineaVenta.getSale().getFirstReminder().getId() == 2 )
                    {
                        repository.addDescuento (lineaVenta, -1);
                        repository.addSaldo (lineaVenta,1);
                    }
                }
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_cantidad_error));
            }
            saveAndRefresh();
        }
    }

    public class ItemDeleteListener implements SwipeDeleteCallback.OnItemSwipedListener
    {
        @Override
        public void onItemSwiped (Project lineaVenta)
        {
            try
            {
                // Read before any repository call, so the adjustment uses the value the line had
                // when it was swiped.
                double unitCost = lineaVenta.getMarginRate();
                if(lineaVenta.getSale().getFirstReminder().getId() == 1)
                {
                    // Reminder id 1 deletes the line outright. Other ids keep it with quantity 0,
                    // and id 2 moves the full amount: a line at 4 gives addDescuento(-4) and
                    // addSaldo(4).
                    repository.deleteLinea(lineaVenta);
                }
                else
                {
                    repository.setCantidad (lineaVenta, 0);
                    if ( lineaVenta.getSale().getFirstReminder().getId() == 2 )
                    {
                        repository.addDescuento(lineaVenta, -1 * unitCost);
                        repository.addSaldo(lineaVenta, unitCost);
                    }
                }
            }
            catch ( Exception e )
            {
                showToast (getString (R.string.canal_mensaje_actualizar_cantidad_error));
            }
            saveAndRefresh();

        }
    }
}
