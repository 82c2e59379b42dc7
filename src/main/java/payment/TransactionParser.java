/*
 * Turns a transaction JSON object into a Transaction, building its nested references map, its
 * commission with an optional model, and its details with optional coordinates. The top-level uuid
 * and amount are required, and so are latitude and longitude inside any coordinates object that is
 * present. A missing one raises JSONException, which aborts the whole parse. Other fields become
 * null when absent, and a nested section that is missing or is not an object is skipped.
 */
package payment;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.JsonOptions;

import payment.Transaction.Commission;
import payment.Transaction.Commission.CommissionModel;
import payment.Transaction.TransactionDetails;

public final class TransactionParser {


   /**
    * A coordinates object is all-or-nothing: both values must be present, or JSONException
    * propagates through parseTransactionDetails and parseTransaction.
    */
   private static final Coordinates parseCoordinates(JSONObject object) throws JSONException {
      Double value = JsonOptions.optDoubleOrNull(object, "latitude");
      if (value == null) {
         throw new JSONException("Broken json");
      } else {
         double latitude = value;
         value = JsonOptions.optDoubleOrNull(object, "longitude");
         if (value == null) {
            throw new JSONException("Broken json");
         } else {
            double longitude = value;
            return new Coordinates(latitude, longitude);
         }
      }
   }

   public static final Transaction parseTransaction(JSONObject object) throws JSONException {
      // The raw JSON text of the whole object is kept alongside the parsed fields.
      String row = object.toString();
      String type = JsonOptions.optStringOrNull(object, "type");
      String uuid = JsonOptions.optStringOrNull(object, "uuid");
      if (uuid == null) {
         throw new JSONException("Broken json");
      } else {
         String receiverOrganization = JsonOptions.optStringOrNull(object, "receiverOrganization");
         Long amount = JsonOptions.optLongOrNull(object, "amount");
         if (amount == null) {
            throw new JSONException("Broken json");
         } else {
            // Unboxed once here, after the null check, so the amount is passed on as a primitive.
            long amountValue = amount;
            String currency = JsonOptions.optStringOrNull(object, "currency");
            String country = JsonOptions.optStringOrNull(object, "country");
            String referenceNumber = JsonOptions.optStringOrNull(object, "referenceNumber");
            String createdAt = JsonOptions.optStringOrNull(object, "createdAt");
            // optJSONObject yields null for a key that is absent or not an object, so each nested
            // section is parsed only when present and otherwise stays null.
            JSONObject child = object.optJSONObject("references");
            References references = child == null ? null : parseReferences(child);
            child = object.optJSONObject("commission");
            Commission commission = child == null ? null : parseCommission(child);
            child = object.optJSONObject("details");
            TransactionDetails details = child == null ? null : parseTransactionDetails(child);
            return new TransactionValue(
                    row,
                    type,
                    uuid,
                    receiverOrganization,
                   amountValue,
                    currency,
                    country,
                    referenceNumber,
                    references,
                    createdAt,
                    commission,
                    details
            );
         }
      }
   }

   /**
    * Never throws, because every commission field, including the model, is optional and becomes
    * null when missing.
    */
   private static final Commission parseCommission(JSONObject object) {
      Long totalAmount = JsonOptions.optLongOrNull(object, "totalAmount");
      Long vatAmount = JsonOptions.optLongOrNull(object, "vatAmount");
      Double vatRate = JsonOptions.optDoubleOrNull(object, "vatRate");
      String modelId = JsonOptions.optStringOrNull(object, "modelId");
      JSONObject modelJson = object.optJSONObject("model");
      CommissionModel model;
      if (modelJson == null) {
         model = null;
      } else {
         model = parseCommissionModel(modelJson);
      }

      return new CommissionData(totalAmount, vatAmount, vatRate, modelId, model);
   }

   private static final CommissionModel parseCommissionModel(JSONObject object) {
      return new CommissionModelData(JsonOptions.optLongOrNull(object, "fixed"), JsonOptions.optDoubleOrNull(object, "percentage"));
   }

   /**
    * The transaction id may be null; only a present coordinates object can fail the parse here.
    */
   private static final TransactionDetails parseTransactionDetails(JSONObject object)
           throws JSONException {
      String transactionId = JsonOptions.optStringOrNull(object, "transactionId");
      JSONObject coordinatesJson = object.optJSONObject("coordinates");
      Coordinates coordinates;
      if (coordinatesJson == null) {
         coordinates = null;
      } else {
         coordinates = parseCoordinates(coordinatesJson);
      }

      return new TransactionDetailsData(transactionId, coordinates);
   }

   /**
    * Copies every key, in the object's iteration order, into a LinkedHashMap. Each value is read
    * with getString, and a JSONException from it ends the whole transaction parse.
    */
   private static final References parseReferences(JSONObject object) throws JSONException {
      Map<String, String> map = new LinkedHashMap<>();
      Iterator<String> keys = object.keys();

      while (keys.hasNext()) {
         String key = keys.next();
         String val = object.getString(key);
         map.put(key, val);
      }

      return new ReadOnlyReferences(map);
   }
}
