/*
 * Reuses the Venmo QR payment activity but reports results in the same QrcPaymentResult shapes as
 * PayPalQrcPaymentActivity: Canceled at the start, Completed with the mapped transaction, and
 * cancellation or failure from payment errors.
 */
package com.zalsavel.android.qrc.paypal.ui.payment;

import android.os.Parcelable;

import com.zalsavel.android.qrc.venmo.ui.payment.VenmoQrcPaymentActivity;

import app.qrc.transaction.PaymentError;

import kotlin.jvm.internal.Intrinsics;

import payment.Transaction;

import app.checkout.PaymentMapper;
import app.checkout.QrcPaymentResult;

public final class VenmoPayPalQrcPaymentActivity extends VenmoQrcPaymentActivity {
  @Override
  public Parcelable createInitialPayload() {
    return new QrcPaymentResult.Canceled();
  }

  @Override
  public Parcelable toSuccessPayload(Transaction transaction) {
    String referenceId = this.getReferenceId();
    // A null reference id is mapped as an empty string.
    if (referenceId == null) {
      referenceId = "";
    }

    return new QrcPaymentResult.Completed(PaymentMapper.createTransaction(transaction, referenceId));
  }

  @Override
  public Parcelable toCancelPayload(PaymentError error) {
    // Buyer and merchant cancellations both yield Canceled; every other error becomes Failed with
    // the mapped action.
    return Intrinsics.areEqual(error, PaymentError.CancelledByBuyer.INSTANCE) ? new QrcPaymentResult.Canceled() : (Intrinsics.areEqual(error, PaymentError.CancelledByMerchant.INSTANCE) ? new QrcPaymentResult.Canceled() : new QrcPaymentResult.Failed(PaymentMapper.toAction(error)));
  }
}
