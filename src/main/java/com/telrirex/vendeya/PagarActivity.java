/*
 * Shows a sale ticket looked up by the folio passed in the intent, lets the user set a commission
 * percent and whether it is added on top, and charges the resulting total through a PaymentActions
 * handler chosen by the ticket's first label code. onCreate branches on whether the ticket already
 * has a payment reference: a read-only paid view built from stored values, or an editable pending
 * view whose switch and text edits save to PosRepository and rerun refreshAmounts. The card result
 * returns through paymentLauncher, and a NoticeOutcome leads to markPaid. markPaid sets
 * paymentCompleted, which finishWithResult turns into the result code. A LiveData observer swaps
 * the sign-in and sign-out links for ZETTLE tickets.
 */
package com.telrirex.vendeya;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import app.adapters.PosRepository;
import app.common.AppUtils;
import app.livedata.LiveDataBridge;
import app.login.LoginService.PresenterEvent;
import app.login.SdkFacade;
import app.model.Session;
import app.payment.method.PaymentActions;
import app.payment.method.PaymentActionsFactory;
import app.ui.Outcome;
import app.ui.Outcome.ErrorOutcome;
import app.ui.Outcome.Ignored;
import app.ui.Outcome.NoticeOutcome;

import java.util.UUID;

public class PagarActivity extends AppCompatActivity
{
    LinearLayout paidStatusLayout;
    LinearLayout pendingStatusLayout;

    PosRepository ticketService;

    EditText commissionEditText;

    TextView signInTextView;
    TextView signOutTextView;


    TextView paymentMethodTextView;
    Button payButton;
    Switch applyCommissionSwitch;

    Session ticket;

    TextView ticketTextView;
    TextView commissionTextView;
    TextView totalTextView;

    /**
     * commissionAmount is read from the stored ticket only on the paid path, while commissionValue
     * is recomputed by refreshAmounts on the pending path; one total never uses both.
     */
    Double commissionAmount;
    Double commissionPercent;
    Double commissionValue;
    Double totalAmount;

    boolean applyCommission = false;
    boolean paymentCompleted = false;
    /**
     * zettleMode becomes true only when updateSessionState sees a signed-in event for an unpaid
     * ZETTLE ticket; startSignIn reads it to choose between signing out and signing in.
     */
    boolean zettleMode = false;

    PaymentActions paymentHandler;


    private void startSignIn()
    {
        // A null handler comes from the factory not matching the label code, and then every
        // payment action only shows the no-payment message.
        if (paymentHandler != null)
        {
            if (zettleMode)
                paymentHandler.cancel(); //sign out
            else
                paymentHandler.startSession(); //sign in
        }
        else
        {
            showToast(getString(R.string.pagar_no_payment_message));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back and the toolbar up arrow both leave through finishWithResult, so the caller always
        // gets result code 14 or 15 instead of a plain cancel.
        finishWithResult();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finishWithResult();
        return true;
    }


    private void startPayment()
    {
        if (paymentHandler != null)
        {
            // Each tap creates a new random reference, so two taps send two charges with different
            // references.
            String ref = UUID.randomUUID().toString();
            // totalAmount was last set by refreshAmounts or the paid branch of onCreate; on the
            // paid path the pay button is hidden.
            paymentHandler.charge(totalAmount, ref); //sale
        }
        else
        {
            showToast(getString(R.string.pagar_no_payment_message));
        }
    }

    private void cancelPayment()
    {
        if (paymentHandler != null)
        {
            // Opens the handler's reader screen; the only caller is the config menu item.
            paymentHandler.openReaders();
        }
        else
        {
            showToast(getString(R.string.pagar_no_payment_message));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.boton_pagar_accion_config)
        {
            cancelPayment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Recomputes commission and total from the current percent and flag and writes all four
     * labels. Example with 100 completed hours and 4 percent: flag off gives commission 4.64 and
     * total 100; flag on gives commission about 4.87 and total about 104.87.
     */
    private void refreshAmounts()
    {
        String currencyFormat = "$#,##0.00";

        paymentMethodTextView.setText(ticket.getFirstLabel().getName());
        ticketTextView.setText(AppUtils.formatNumber(ticket.getCompletedHours(), currencyFormat));
        commissionValue = calcCommission(ticket.getCompletedHours(), commissionPercent);
        commissionTextView.setText(AppUtils.formatNumber(commissionValue, currencyFormat));
        // The commission joins the total only when the flag is on; otherwise it is only displayed.
        totalAmount = ticket.getCompletedHours() + (applyCommission ? commissionValue : 0);
        totalTextView.setText(AppUtils.formatNumber(totalAmount, currencyFormat));
    }

    /**
     * paymentCompleted becomes true only if applyPayment returns without throwing. On failure the
     * screen stays pending, the exception is printed and a message is shown.
     */
    private void markPaid(String reference)
    {
        try
        {
            ticketService.applyPayment(ticket, reference, commissionValue, commissionPercent, applyCommission);
            showPaidStatus();
            paymentCompleted = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showToast("Payment could not be saved " + ex.toString());
        }
    }

    /**
     * Besides swapping the status layouts, disables the switch and percent field so a paid
     * ticket's amounts can no longer be edited from the screen.
     */
    private void showPaidStatus()
    {
        pendingStatusLayout.setVisibility(View.GONE);
        paidStatusLayout.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);

        applyCommissionSwitch.setEnabled(false);
        commissionEditText.setEnabled(false);
    }

    /**
     * With the flag on, the amount is grossed up: with p as percent/100, the total T = hours / (1
     * - 1.16p), so T - hours equals 1.16p times T. With the flag off it is p times hours plus 0.16
     * times that. The gross-up denominator reaches zero as percent nears 100/1.16.
     */
    private Double calcCommission(Double hours, Double percent)
    {
        if (applyCommission)
            return hours / (1 - percent / 100 - (percent / 100 * .16)) - hours;
        else
            return ((percent / 100) * hours) + (.16 * ((percent / 100) * hours));
    }

    private void setApplyCommission(boolean apply)
    {
        try
        {
            // The field is assigned before the repository call, so if that call throws, the field
            // keeps the new value while the shown amounts stay unchanged.
            applyCommission = apply;

            // The flag is stored on the ticket's first label, not on the ticket itself.
            ticketService.setFormaPagoFlag(ticket.getFirstLabel(), applyCommission);

            refreshAmounts();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void setCommissionPercent(Double percent)
    {
        try
        {
            commissionPercent = percent;
            // As with the flag, the percent is stored on the first label, and a thrown exception
            // leaves commissionPercent changed but the labels not refreshed.
            ticketService.setFormaPagoMonto(ticket.getFirstLabel(), commissionPercent);

            refreshAmounts();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateSessionState(boolean isSignedIn)
    {
        // Acts only on unpaid ZETTLE tickets; for any other code the two links keep whatever
        // visibility the layout gives them.
        if (ticket.getPaymentReference() == null)
        {
            if (ticket.getFirstLabel().getCode().equals("ZETTLE"))
            {
                // Resets to the signed-out look first, then flips to the signed-out link and
                // zettleMode only when the event counts as signed in.
                zettleMode = false;

                signInTextView.setVisibility(View.VISIBLE);
                signOutTextView.setVisibility(View.GONE);

                if (isSignedIn)
                {
                    zettleMode = true;
                    signInTextView.setVisibility(View.GONE);
                    signOutTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showToast(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private void finishWithResult()
    {
        Intent intent = new Intent();
        // 14 only after markPaid saved successfully; a failed, canceled or unsaved payment returns
        // 15.
        setResult(paymentCompleted ? 14 : 15, intent);
        finish();
    }


    private void showLogoutDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pagar_dialogo_cerrar_sesion_titulo)
                .setMessage(R.string.pagar_dialogo_cerrar_sesion_mensaje)
                .setPositiveButton(R.string.dialog_boton_si, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Signs out through cancel, the same call startSignIn makes when
                        // zettleMode is set.
                        paymentHandler.cancel(); //signout
                    }
                })
                .setNegativeButton(R.string.dialog_boton_no, null);
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; the launcher is handed to the factory so the handler can start
     * the card screen through it.
     */
    private final ActivityResultLauncher<Intent> paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // Any result that is not RESULT_OK with data is dropped without a message.
            if (result.getResultCode() == RESULT_OK && result.getData() != null)
            {
                Intent data = result.getData();

                Outcome output = data.getParcelableExtra("CardPaymentActivity::Result::Payload");

                if (output instanceof NoticeOutcome)
                {
                    NoticeOutcome noticeOutcome = (NoticeOutcome) output;
                    showToast("Payment completed");
                    String referenceNumber = noticeOutcome.getNotice().getConfig().getReference();
                    // The success toast appears before saving, so if markPaid fails a second toast
                    // reports that the payment could not be saved.
                    markPaid(referenceNumber);
                }
                else if (output instanceof ErrorOutcome)
                {
                    ErrorOutcome errorOutcome = (ErrorOutcome) output;
                    showToast("Payment failed " + errorOutcome.getError().toString());
                }
                else if (output instanceof Ignored)
                {
                    showToast("Payment canceled");
                }
            }
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagar);


        Intent intent = getIntent();
        String folio = intent.getStringExtra("com.telrirex.vendeya.TICKETFOLIO");

        ticketService = new PosRepository();
        // The rest of onCreate reads ticket and its first label directly, so the folio must match
        // a stored sale.
        ticket = ticketService.findVentaByFolio(folio);

        paymentHandler = PaymentActionsFactory.create(ticket.getFirstLabel().getCode(),this,paymentLauncher);
        if(paymentHandler == null)
            showToast(getString(R.string.pagar_no_payment_message));

        paymentMethodTextView = findViewById(R.id.pagar_forma_pago_textview);
        commissionTextView = findViewById(R.id.pagar_comision_textview);
        ticketTextView = findViewById(R.id.pagar_ticket_textview);
        totalTextView = findViewById(R.id.pagar_total_textview);
        signInTextView = findViewById(R.id.pagar_iniciar_sesion_text);
        signOutTextView = findViewById(R.id.pagar_cerrar_sesion_text);
        payButton = findViewById(R.id.pagar_pagar_button);
        applyCommissionSwitch = findViewById(R.id.pagar_aplicar_switch);
        commissionEditText = findViewById(R.id.pagar_porcentaje_comision_edittext);

        pendingStatusLayout = findViewById(R.id.pagar_por_pagar_status);
        paidStatusLayout = findViewById(R.id.pagar_pagado_status);

        // Paid path: amounts come from the stored rate, cost and flag, not from calcCommission,
        // and no edit listeners are attached.
        if (ticket.getPaymentReference() != null)
        {
            showPaidStatus();
            commissionAmount = ticket.getRate();
            commissionPercent = ticket.getCost();
            applyCommission = ticket.getFlagged();

            paymentMethodTextView.setText(ticket.getFirstLabel().getName());
            applyCommissionSwitch.setChecked(applyCommission);
            commissionEditText.setText(AppUtils.formatNumber(commissionPercent, "##0.##"));
            commissionTextView.setText(AppUtils.formatNumber(commissionAmount, "$#,##0.00"));
            ticketTextView.setText(AppUtils.formatNumber(ticket.getCompletedHours(), "$#,##0.00"));
            // The total here adds the stored commission only when the stored flag is on, as in
            // refreshAmounts.
            totalAmount = ticket.getCompletedHours() + (applyCommission ? commissionAmount : 0);
            totalTextView.setText(AppUtils.formatNumber(totalAmount, "$#,##0.00"));
        }
        else
        {
            // A null percent on the label becomes 0.0, so refreshAmounts always has a number to
            // work with.
            commissionPercent = ticket.getFirstLabel().getCommissionPercent() != null ? ticket.getFirstLabel().getCommissionPercent() : 0.0;
            applyCommission = ticket.getFirstLabel().isCommissionApplied();
            // The switch and text are set before their listeners are attached at the next steps,
            // so loading the initial values does not write back to the repository.
            applyCommissionSwitch.setChecked(applyCommission);
            commissionEditText.setText(AppUtils.formatNumber(ticket.getFirstLabel().getCommissionPercent() != null ? ticket.getFirstLabel().getCommissionPercent() : 0, "##0.##"));

            applyCommissionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    setApplyCommission(isChecked);
                }
            });
            commissionEditText.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable s)
                {
                }

                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after)
                {
                }

                public void onTextChanged(CharSequence s,
                                          int start, int before, int count)
                {
                    // Clearing the field keeps the last valid percent; with 4 set, deleting the
                    // text leaves 4 in use until a new number is typed.
                    if (s.length() > 0)
                    {
                        try
                        {
                            Double input = Double.parseDouble(s.toString());
                            setCommissionPercent(input);
                        }
                        catch (NumberFormatException ex)
                        {
                            // partial input such as "." is not a number yet
                        }
                    }
                }
            });

            // First calculation for the pending view; until now the amount labels hold no computed
            // values.
            refreshAmounts();
        }

        payButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PagarActivity.this.startPayment();
            }
        });

        signInTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PagarActivity.this.startSignIn();
            }
        });

        signOutTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PagarActivity.this.showLogoutDialog();
            }
        });

        SdkFacade.SdkFacadeImpl sdk = SdkFacade.Companion;
        // The observer follows the activity lifecycle, and a ShowDialog event is taken to mean
        // signed in; every other event means signed out.
        LiveDataBridge.toLiveData(sdk.getHttpClient().getState()).observe(this, new Observer<PresenterEvent>()
        {
            @Override
            public void onChanged(PresenterEvent presenterEvent)
            {
                updateSessionState(presenterEvent instanceof PresenterEvent.ShowDialog);
            }
        });

        // The up arrow shown here is handled by onSupportNavigateUp, which finishes with a result.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.pagar, menu);
        return true;
    }
}
