/*
 * Listens to payment session state changes and turns each change it recognises into one or more
 * analytics events sent through the EventTracker. onSelected compares the previous and current
 * states and, for every rule that matches, calls the mask-taking helper, which nulls the optional
 * arguments whose bits are set and forwards the rest to sendCardEvent. sendCardEvent builds a
 * JSONObject from the payment fields plus each non-null optional field and tracks it as a
 * Payments/Card event with the given category and name. The only state kept between calls is the
 * set of event names already reported, which limits ViewedPaymentStarting to once per reporter.
 * Any exception raised while building or tracking an event is rethrown unchecked to the caller of
 * onSelected.
 */
package app.payment;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import errors.ErrorInfo;
import gratuity.Gratuity;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns PaymentSession state transitions into analytics events. Each event carries the payment
 * session plus only the optional fields its call keeps through the mask.
 */
public final class CardEventReporter implements FlowListener {
   /**
    * Destination for every event built here; each sendCardEvent call ends in exactly one track
    * call unless building the properties throws first.
    */
   private final EventTracker analytics;
   /**
    * Names of events that may be reported only once. add returns false for a name already present,
    * and nothing in this class removes entries, so once a name is recorded it stays blocked for
    * the life of the reporter.
    */
   private final Set<String> reportedEvents;

   /**
    * The tracker is stored as given and the once-only set starts empty.
    */
   public CardEventReporter(EventTracker tracker) {
      this.analytics = tracker;
      this.reportedEvents = new LinkedHashSet<>();
   }

   /**
    * Fields on every event. The session id and amount are always written, while putOpt leaves
    * "reference" out when the reference is null instead of storing a JSON null. "amount" is taken
    * from the session limit.
    */
   private final void putPaymentInfo(JSONObject properties, CardSession cardSession) throws JSONException {
      properties.put("paymentSessionId", cardSession.getUuid());
      properties.putOpt("reference", cardSession.getData().getReference());
      properties.put("amount", cardSession.getLimit());
   }

   /**
    * Reader fields, added only when the caller passes a CardDataRequest; readerType is derived
    * from the reader model and the request's capabilities rather than read directly.
    */
   private final void putReaderInfo(JSONObject properties, CardDataRequest cardDataRequest) throws JSONException {
      properties.put("readerType", cardDataRequest.getModel().packageNameFor(cardDataRequest.getCapabilities()));
      properties.put("readerVersion", cardDataRequest.getStatus().getSoftwareVersionName());
      properties.put("serialNumber", cardDataRequest.getSerialNumber());
   }

   private final void putTotalAmount(JSONObject properties, long totalAmount) throws JSONException {
      properties.put("totalAmount", totalAmount);
   }

   /**
    * Builds and sends one event. sdkVersion and the payment fields are written first, then each
    * optional argument only when it is non-null, so a null argument leaves its key out entirely
    * rather than writing a JSON null. Three arguments share the "error" key and put replaces
    * earlier values, so when several are set errorDetail wins over deviceInfo, which wins over
    * errorInfo.
    */
   private final void sendCardEvent(String category, String eventName, CardSession cardSession, CardDataRequest cardDataRequest, PaymentSessionDetails paymentSessionDetails, PaymentError paymentError, EmailAddress emailAddress, ErrorInfo errorInfo, InstallmentOption installmentOption, DeviceInfo deviceInfo, Long tippingAmount, Gratuity gratuity, Boolean tippingPreset, Long totalAmount, Boolean canBypass, String cvm, String errorDetail) {
      try {
         JSONObject properties = new JSONObject();
         // A fixed literal; this class does not read it from any build setting.
         properties.put("sdkVersion", "1.32.0");
         this.putPaymentInfo(properties, cardSession);
         if (tippingAmount != null) {
            properties.put("tippingAmount", tippingAmount.longValue());
         }

         if (gratuity != null) {
            // Any gratuity that isn't a Percent is reported as "amount", with no per-key
            // values.
            if (gratuity instanceof Gratuity.Percent) {
               // After the type, each preset percentage is written under its own key. zip ends at
               // the shorter of the two sequences, so three keys with two amounts write only two
               // properties, and amounts beyond the key count are dropped.
               properties.put("tippingType", "percent");
               // Pairs each percentage key with the matching preset value.
               for (Iterator iterator = SequencesKt.zip(ArraysKt.asSequence(AnalyticsMappings.tippingPercentKeys()), CollectionsKt.asSequence(((Gratuity.Percent)gratuity).getAmounts())).iterator(); iterator.hasNext();) {
                  Pair pair = (Pair)iterator.next();
                  // intValue narrows each amount, so any fractional part is dropped.
                  properties.put((String)pair.getFirst(), ((Number)pair.getSecond()).intValue());
               }
            } else {
               properties.put("tippingType", "amount");
            }
         }

         if (tippingPreset != null) {
            properties.put("tippingPreset", tippingPreset.booleanValue());
         }

         if (totalAmount != null) {
            this.putTotalAmount(properties, totalAmount.longValue());
         }

         if (cardDataRequest != null) {
            this.putReaderInfo(properties, cardDataRequest);
         }

         if (paymentSessionDetails != null) {
            properties.put("paymentUuid", paymentSessionDetails.getPaymentUuid());
         }

         if (emailAddress != null) {
            // The "entryMode" value is derived from the emailAddress argument by
            // AnalyticsMappings.
            properties.put("entryMode", AnalyticsMappings.entryMode(emailAddress));
         }

         if (paymentError != null) {
            // The payment error is reported as a mapped "reason", separate from the "error" key.
            properties.put("reason", AnalyticsMappings.reason(paymentError));
         }

         if (errorInfo != null) {
            properties.put("error", AnalyticsMappings.errorName(errorInfo));
         }

         if (installmentOption != null) {
            // Installment type and count are written together, so both are present or both are
            // absent.
            properties.put("type", AnalyticsMappings.installmentType(installmentOption.getType()));
            properties.put("installments", installmentOption.getInstallments());
         }

         if (deviceInfo != null) {
            properties.put("error", AnalyticsMappings.deviceError(deviceInfo));
         }

         if (canBypass != null) {
            properties.put("canBypass", canBypass.booleanValue());
         }

         if (cvm != null) {
            properties.put("cvm", cvm);
         }

         if (errorDetail != null) {
            properties.put("error", errorDetail);
         }

         // The first two event parts are always "Payments" and "Card"; only category and name vary
         // per call.
         this.analytics.track(new AnalyticsEvent("Payments", "Card", category, eventName, properties));
      } catch (Throwable thrown) {
         // Every throwable, including a JSONException from put, leaves unchanged through
         // sneakyThrow. No event is tracked for that call, and the exception reaches onSelected's
         // caller, so the remaining rules for that transition do not run.
         throw sneakyThrow(thrown);
      }
   }

   // $FF: synthetic method
   public static void sendCardEvent$default(CardEventReporter reporter, String category, String eventName, CardSession cardSession, CardDataRequest cardDataRequest, PaymentSessionDetails paymentSessionDetails, PaymentError paymentError, EmailAddress emailAddress, ErrorInfo errorInfo, InstallmentOption installmentOption, DeviceInfo deviceInfo, Long tippingAmount, Gratuity gratuity, Boolean tippingPreset, Long totalAmount, Boolean canBypass, String cvm, String errorDetail, int mask, Object marker) {
      // Each optional parameter owns one power-of-two bit, starting at 8 for cardDataRequest and
      // ending at 65536 for errorDetail, and a set bit forces that argument to null. Bits 1, 2 and
      // 4 are never tested, so category, eventName and cardSession always pass through, and marker
      // is ignored. For example, 131064 sets every bit from 8 to 65536 and drops all optional
      // fields, while 131056 leaves the 8 bit clear and keeps cardDataRequest.
      if ((mask & 8) != 0) {
         cardDataRequest = null;
      }

      if ((mask & 16) != 0) {
         paymentSessionDetails = null;
      }

      if ((mask & 32) != 0) {
         paymentError = null;
      }

      if ((mask & 64) != 0) {
         emailAddress = null;
      }

      if ((mask & 128) != 0) {
         errorInfo = null;
      }

      if ((mask & 256) != 0) {
         installmentOption = null;
      }

      if ((mask & 512) != 0) {
         deviceInfo = null;
      }

      if ((mask & 1024) != 0) {
         tippingAmount = null;
      }

      if ((mask & 2048) != 0) {
         gratuity = null;
      }

      if ((mask & 4096) != 0) {
         tippingPreset = null;
      }

      if ((mask & 8192) != 0) {
         totalAmount = null;
      }

      if ((mask & 16384) != 0) {
         canBypass = null;
      }

      // This character literal is the mask bit for cvm.
      if ((mask & '耀') != 0) {
         cvm = null;
      }

      if ((mask & 65536) != 0) {
         errorDetail = null;
      }

      // Arguments whose bits are clear reach sendCardEvent unchanged.
      reporter.sendCardEvent(category, eventName, cardSession, cardDataRequest, paymentSessionDetails, paymentError, emailAddress, errorInfo, installmentOption, deviceInfo, tippingAmount, gratuity, tippingPreset, totalAmount, canBypass, cvm, errorDetail);
   }

   /**
    * Checks every rule in order against one transition, so a single transition can emit several
    * events; for example, PresentCard to PinEntrance emits PresentedCard and then ViewedPinEntry.
    * Most rules fire on entering a state (previous not of the type, current of it), so staying in
    * the same state type sends nothing again.
    */
   @Override
   public void onSelected(PaymentSession.State previous, PaymentSession.State current) {
      // The add call is evaluated last and only on entry, so the name is recorded only when the
      // event is about to be sent; a later re-entry into LoadingConfiguration sends nothing. Mask
      // 131064 drops every optional field, leaving only the payment fields.
      if (!(previous instanceof PaymentSession.State.LoadingConfiguration) && current instanceof PaymentSession.State.LoadingConfiguration && this.reportedEvents.add("ViewedPaymentStarting")) {
         PaymentSession.State.LoadingConfiguration state = (PaymentSession.State.LoadingConfiguration)current;
         sendCardEvent$default(this, "Card", "ViewedPaymentStarting", state.getCardSession(), (CardDataRequest)null, (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131064, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.WaitingReaderConnected) && current instanceof PaymentSession.State.WaitingReaderConnected) {
         PaymentSession.State.WaitingReaderConnected state = (PaymentSession.State.WaitingReaderConnected)current;
         // 131056 differs from 131064 only in the cardDataRequest bit, so the reader fields are
         // kept; the other reader-stage rules below use the same mask.
         sendCardEvent$default(this, "Background", "ViewedConnectingToReader", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.WaitingReaderTurnedOn) && current instanceof PaymentSession.State.WaitingReaderTurnedOn) {
         PaymentSession.State.WaitingReaderTurnedOn state = (PaymentSession.State.WaitingReaderTurnedOn)current;
         sendCardEvent$default(this, "Background", "ViewedPowerOnReader", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.NoReaderAvailable) && current instanceof PaymentSession.State.NoReaderAvailable) {
         PaymentSession.State.NoReaderAvailable state = (PaymentSession.State.NoReaderAvailable)current;
         sendCardEvent$default(this, "Card", "ViewedConnectReader", state.getCardSession(), (CardDataRequest)null, (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131064, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.ReaderUpdating) && current instanceof PaymentSession.State.ReaderUpdating) {
         PaymentSession.State.ReaderUpdating state = (PaymentSession.State.ReaderUpdating)current;
         sendCardEvent$default(this, "Reader", "ViewedReaderUpdating", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.ReaderRebooting) && current instanceof PaymentSession.State.ReaderRebooting) {
         PaymentSession.State.ReaderRebooting state = (PaymentSession.State.ReaderRebooting)current;
         sendCardEvent$default(this, "Reader", "ViewedReaderRebooting", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.UpdateFailed) && current instanceof PaymentSession.State.UpdateFailed) {
         PaymentSession.State.UpdateFailed state = (PaymentSession.State.UpdateFailed)current;
         // 130928 additionally keeps errorInfo, which is written under "error".
         sendCardEvent$default(this, "Reader", "ViewedReaderUpdateFailed", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, state.getErrorInfo(), (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130928, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.ReservingReader) && current instanceof PaymentSession.State.ReservingReader) {
         PaymentSession.State.ReservingReader state = (PaymentSession.State.ReservingReader)current;
         sendCardEvent$default(this, "Card", "ViewedInitializingTransaction", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.WakingUpReader) && current instanceof PaymentSession.State.WakingUpReader) {
         PaymentSession.State.WakingUpReader state = (PaymentSession.State.WakingUpReader)current;
         sendCardEvent$default(this, "Background", "StartedWakingUpReader", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      boolean wasSelectingInstallment = previous instanceof PaymentSession.State.SelectInstallmentState;
      if (!wasSelectingInstallment && current instanceof PaymentSession.State.SelectInstallmentState) {
         PaymentSession.State.SelectInstallmentState state = (PaymentSession.State.SelectInstallmentState)current;
         sendCardEvent$default(this, "Background", "ViewedInstallments", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      // ClickedInstallments fires only on a move from SelectInstallmentState into
      // SelectingInstallment. Mask 130800 keeps the chosen installment option, so "type" and
      // "installments" are reported.
      if (wasSelectingInstallment && current instanceof PaymentSession.State.SelectingInstallment) {
         PaymentSession.State.SelectingInstallment state = (PaymentSession.State.SelectingInstallment)current;
         sendCardEvent$default(this, "Background", "ClickedInstallments", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, state.getInstallmentOption(), (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130800, (Object)null);
      }

      // Coming back from ConfirmingGratuity, or moving between WaitingForGratuity states, does not
      // repeat ViewedRequestGratuity.
      if (current instanceof PaymentSession.State.WaitingForGratuity && !(previous instanceof PaymentSession.State.ConfirmingGratuity) && !(previous instanceof PaymentSession.State.WaitingForGratuity)) {
         PaymentSession.State.WaitingForGratuity state = (PaymentSession.State.WaitingForGratuity)current;
         sendCardEvent$default(this, "Reader", "ViewedRequestGratuity", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131056, (Object)null);
      }

      if (previous instanceof PaymentSession.State.WaitingForGratuity && current instanceof PaymentSession.State.ConfirmingGratuity) {
         PaymentSession.State.ConfirmingGratuity state = (PaymentSession.State.ConfirmingGratuity)current;
         CardSession session = state.getCardSession();
         CardDataRequest request = state.getCardDataRequest();
         DeviceInfo deviceInfo = state.getDeviceInfo();
         // Mask 122352 keeps cardDataRequest, deviceInfo and totalAmount. The device info's
         // timestamp fills the totalAmount slot, and deviceInfo also sets the "error" key.
         sendCardEvent$default(this, "Reader", "ViewedRequestGratuityError", session, request, (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, deviceInfo, (Long)null, (Gratuity)null, (Boolean)null, deviceInfo.getTimestamp(), (Boolean)null, (String)null, (String)null, 122352, (Object)null);
      }

      boolean wasPresentCard = previous instanceof PaymentSession.State.PresentCard;
      if (!wasPresentCard && current instanceof PaymentSession.State.PresentCard) {
         PaymentSession.State.PresentCard state = (PaymentSession.State.PresentCard)current;
         // Only an AmountOutcome supplies a value. It is sent in the tippingAmount slot, which
         // mask 130032 keeps, and any other outcome leaves that key out.
         TransactionOutcome outcome = state.getCardSession().getOutcome();
         Long amount;
         if (outcome instanceof TransactionOutcome.AmountOutcome) {
            amount = ((TransactionOutcome.AmountOutcome)outcome).getAmount();
         } else {
            amount = null;
         }

         sendCardEvent$default(this, "Card", "ViewedPresentCard", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, amount, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130032, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.CardPresented) && current instanceof PaymentSession.State.CardPresented) {
         PaymentSession.State.CardPresented state = (PaymentSession.State.CardPresented)current;
         // 130992 keeps cardDataRequest and emailAddress, the source of "entryMode"; most
         // card-stage events below use this mask.
         sendCardEvent$default(this, "Reader", "PresentedCard", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      // Leaving PresentCard directly for Authorizing or PinEntrance also counts as a presented
      // card, so PresentedCard can come from three different rules and is not deduplicated.
      if (wasPresentCard && current instanceof PaymentSession.State.Authorizing) {
         PaymentSession.State.Authorizing state = (PaymentSession.State.Authorizing)current;
         sendCardEvent$default(this, "Reader", "PresentedCard", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      if (wasPresentCard && current instanceof PaymentSession.State.PinEntrance) {
         PaymentSession.State.PinEntrance state = (PaymentSession.State.PinEntrance)current;
         CardSession session = state.getCardSession();
         CardDataRequest request = state.getCardDataRequest();
         sendCardEvent$default(this, "Reader", "PresentedCard", session, request, (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      boolean wasPinEntrance = previous instanceof PaymentSession.State.PinEntrance;
      if (!wasPinEntrance && current instanceof PaymentSession.State.PinEntrance) {
         PaymentSession.State.PinEntrance state = (PaymentSession.State.PinEntrance)current;
         // 114608 also keeps canBypass, taken from the state.
         sendCardEvent$default(this, "Card", "ViewedPinEntry", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, state.canBypass(), (String)null, (String)null, 114608, (Object)null);
      }

      // Both digit rules cast previous to PinEntrance, which wasPinEntrance guarantees.
      if (wasPinEntrance && current instanceof PaymentSession.State.PinEntrance) {
         PaymentSession.State.PinEntrance state = (PaymentSession.State.PinEntrance)current;
         // Only growth counts: 3 to 4 digits sends ClickedPinDigit, while 4 to 3 sends nothing.
         if (state.getDigitCount() > ((PaymentSession.State.PinEntrance) previous).getDigitCount()) {
            sendCardEvent$default(this, "Reader", "ClickedPinDigit", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
         }
      }

      if (wasPinEntrance && current instanceof PaymentSession.State.PinEntrance) {
         PaymentSession.State.PinEntrance state = (PaymentSession.State.PinEntrance)current;
         // Only a drop to zero from a non-zero count is a clear: 4 to 0 sends ClickedPinClear,
         // while 4 to 2 and 0 to 0 send nothing.
         if (state.getDigitCount() == 0 && ((PaymentSession.State.PinEntrance) previous).getDigitCount() > 0) {
            sendCardEvent$default(this, "Reader", "ClickedPinClear", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
         }
      }

      // Any exit from PinEntrance, whatever the new state, is reported as ClickedPinConfirm. The
      // data comes from previous because current is not a PinEntrance.
      if (wasPinEntrance && !(current instanceof PaymentSession.State.PinEntrance)) {
         PaymentSession.State.PinEntrance state = (PaymentSession.State.PinEntrance)previous;
         sendCardEvent$default(this, "Reader", "ClickedPinConfirm", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      boolean wasAuthorizing = previous instanceof PaymentSession.State.Authorizing;
      if (!wasAuthorizing && current instanceof PaymentSession.State.Authorizing) {
         PaymentSession.State.Authorizing state = (PaymentSession.State.Authorizing)current;
         // The cvm text is the session's cvm via toString; mask 98224 keeps it along with the
         // request and email fields.
         sendCardEvent$default(this, "Card", "ViewedAuthorzing", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, state.getCardSession().getCvm().toString(), (String)null, 98224, (Object)null);
      }

      boolean wasSignature = previous instanceof PaymentSession.State.RequireSignature;
      if (!wasSignature && current instanceof PaymentSession.State.RequireSignature) {
         PaymentSession.State.RequireSignature state = (PaymentSession.State.RequireSignature)current;
         sendCardEvent$default(this, "Card", "ViewedSignature", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      // Confirming a signature emits two events, in this order, with the same fields.
      if (wasSignature && current instanceof PaymentSession.State.UploadingSignature) {
         PaymentSession.State.UploadingSignature state = (PaymentSession.State.UploadingSignature)current;
         sendCardEvent$default(this, "Card", "ClickedConfirmSignature", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
         sendCardEvent$default(this, "Background", "StartedUploadingSignature", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      // current is Canceling, so the session data is read from the previous RequireSignature
      // state.
      if (wasSignature && current instanceof PaymentSession.State.Canceling) {
         PaymentSession.State.RequireSignature state = (PaymentSession.State.RequireSignature)previous;
         sendCardEvent$default(this, "Card", "CancelledSignature", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      // A move from Authorizing straight to RequireSignature is reported as a bypass, with
      // canBypass set to true rather than read from a state.
      if (wasAuthorizing && current instanceof PaymentSession.State.RequireSignature) {
         PaymentSession.State.RequireSignature state = (PaymentSession.State.RequireSignature)current;
         sendCardEvent$default(this, "Card", "BypassedPin", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, Boolean.TRUE, (String)null, (String)null, 114608, (Object)null);
      }

      boolean wasRemoveCard = previous instanceof PaymentSession.State.RemoveCard;
      if (!wasRemoveCard && current instanceof PaymentSession.State.RemoveCard) {
         PaymentSession.State.RemoveCard state = (PaymentSession.State.RemoveCard)current;
         sendCardEvent$default(this, "Card", "ViewedRemoveCard", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      // A removal that ends in Completed reads its data from the new state.
      if (wasRemoveCard && current instanceof PaymentSession.State.Completed) {
         PaymentSession.State.Completed state = (PaymentSession.State.Completed)current;
         sendCardEvent$default(this, "Reader", "RemovedCard", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      // A removal that ends in Failed reads its data from the previous RemoveCard state.
      if (wasRemoveCard && current instanceof PaymentSession.State.Failed) {
         PaymentSession.State.RemoveCard state = (PaymentSession.State.RemoveCard)previous;
         sendCardEvent$default(this, "Reader", "RemovedCard", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130992, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.Completed) && current instanceof PaymentSession.State.Completed) {
         PaymentSession.State.Completed state = (PaymentSession.State.Completed)current;
         // 130976 also keeps paymentSessionDetails, which gives "paymentUuid"; this is the only
         // rule that sends it.
         sendCardEvent$default(this, "Background", "FinalizedPayment", state.getCardSession(), state.getCardDataRequest(), state.getPaymentSessionDetails(), (PaymentError)null, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 130976, (Object)null);
      }

      // Any exit from Authorizing sends CompletedAuthorizing with the previous state's data. error
      // and errorDetail stay null unless the new state is Failed.
      if (wasAuthorizing && !(current instanceof PaymentSession.State.Authorizing)) {
         String errorDetail;
         PaymentError error;
         if (current instanceof PaymentSession.State.Failed) {
            PaymentSession.State.Failed failed = (PaymentSession.State.Failed)current;
            error = failed.getError();
            PaymentError failure = failed.getError();
            // Only these two error kinds supply a detail; it is sent under "error".
            if (failure instanceof PaymentError.BackendError) {
               errorDetail = ((PaymentError.BackendError)failed.getError()).getDetail();
            } else if (failure instanceof PaymentError.CanceledByBackend) {
               errorDetail = ((PaymentError.CanceledByBackend)failed.getError()).getDetail();
            } else {
               errorDetail = null;
            }
         } else {
            error = null;
            errorDetail = null;
         }

         PaymentSession.State.Authorizing state = (PaymentSession.State.Authorizing)previous;
         // 65424 keeps cardDataRequest, paymentError, emailAddress and errorDetail.
         sendCardEvent$default(this, "Card", "CompletedAuthorizing", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, error, state.getEmailAddress(), (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, errorDetail, 65424, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.Failed) && current instanceof PaymentSession.State.Failed) {
         PaymentSession.State.Failed failed = (PaymentSession.State.Failed)current;
         // An amount-range failure sends an extra event before the cancel or abort event below;
         // for example, BelowMinimum sends AmountBelowMinimum and then AbortedPayment.
         if (failed.getError() instanceof PaymentError.BelowMinimum) {
            sendCardEvent$default(this, "Background", "AmountBelowMinimum", failed.getCardSession(), (CardDataRequest)null, (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131064, (Object)null);
         } else if (failed.getError() instanceof PaymentError.AboveMaximum) {
            sendCardEvent$default(this, "Background", "AmountAboveMaximum", failed.getCardSession(), (CardDataRequest)null, (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131064, (Object)null);
         }

         PaymentError error = failed.getError();
         boolean cancelledByUser;
         // User cancels, reader cancels, gratuity cancels by the reader, and backend errors whose
         // detail equals "USER_ABORTED" count as cancelled by the user. areEqual accepts a null
         // detail, which counts as not matching.
         if (!(error instanceof PaymentError.CanceledByUser) && !(error instanceof PaymentError.CanceledByReader) && !(error instanceof PaymentError.GratuityCanceledByReader) && (!(error instanceof PaymentError.BackendError) || !Intrinsics.areEqual(((PaymentError.BackendError)failed.getError()).getDetail(), "USER_ABORTED"))) {
            cancelledByUser = false;
         } else {
            cancelledByUser = true;
         }

         String eventName;
         CardDataRequest request;
         PaymentError reportedError;
         CardSession session;
         // The two branches differ only in the event name; the request stays null, so reader
         // fields are never sent for these events.
         if (cancelledByUser) {
            eventName = "CancelledByUser";
            session = failed.getCardSession();
            request = null;
            reportedError = failed.getError();
         } else {
            eventName = "AbortedPayment";
            session = failed.getCardSession();
            request = null;
            reportedError = failed.getError();
         }

         // 131032 keeps only paymentError, reported as "reason".
         sendCardEvent$default(this, "Background", eventName, session, request, (PaymentSessionDetails)null, reportedError, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, (Long)null, (Gratuity)null, (Boolean)null, (Long)null, (Boolean)null, (String)null, (String)null, 131032, (Object)null);
      }

      if (!(previous instanceof PaymentSession.State.SelectingGratuity) && current instanceof PaymentSession.State.SelectingGratuity) {
         PaymentSession.State.SelectingGratuity state = (PaymentSession.State.SelectingGratuity)current;
         // 123888 keeps tippingAmount, gratuity and tippingPreset; a percent gratuity expands into
         // tippingType plus one key per preset.
         sendCardEvent$default(this, "Card", "SelectedInAppTipping", state.getCardSession(), state.getCardDataRequest(), (PaymentSessionDetails)null, (PaymentError)null, (EmailAddress)null, (ErrorInfo)null, (InstallmentOption)null, (DeviceInfo)null, state.getTippingAmount(), state.getGratuity(), state.getTippingPreset(), (Long)null, (Boolean)null, (String)null, (String)null, 123888, (Object)null);
      }

   }

   // Rethrows checked exceptions such as JSONException without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
      // method never returns normally; its return type only lets call sites write "throw
      // sneakyThrow(...)" so the compiler sees that the path ends.
      throw (T)thrown;
   }
}
