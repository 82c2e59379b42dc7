/*
 * Helpers that write request fields into an org.json JSONObject. Byte arrays are stored as hex
 * strings. putOpt adds nothing when the value is null, so absent optional values leave the key out
 * instead of writing JSON null. Every helper catches any Throwable, including the checked
 * JSONException, and rethrows it unchanged through sneakyThrow, so callers need no throws clause.
 */
package app.network;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.diagnostics.HexKt;

import core.DeviceInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilderKt {
   public static final void putByteArrays(JSONObject $this$putByteArrays, String key, List<byte[]> byteArrays) {
      try {
         JSONArray array = new JSONArray();
         Iterator<byte[]> iterator = byteArrays.iterator();

         while(iterator.hasNext()) {
            byte[] byteArray = iterator.next();
            // Each array is hex-encoded over its full length. A null element fails on
            // byteArray.length, and that exception is rethrown as it is.
            array.put(HexKt.toHex(byteArray, 0, byteArray.length));
         }

         $this$putByteArrays.put(key, array);
      } catch (Throwable thrown) {
         // sneakyThrow never returns; the throw keyword is here only so the compiler sees that the
         // method ends.
         throw sneakyThrow(thrown);
      }
   }

   public static final void putBytes(JSONObject $this$putBytes, String key, byte[] bytes) {
      try {
         $this$putBytes.put(key, HexKt.toHex(bytes, 0, bytes.length));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static final void putLocation(JSONObject $this$putLocation, Credentials location) {
      try {
         // A null location passes null to putOpt, so gpsCoordinates is left out of the object.
         $this$putLocation.putOpt("gpsCoordinates", location != null ? toJson(location) : null);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static final void putDeviceInfo(JSONObject $this$putDeviceInfo, DeviceInfo deviceInfo) {
      try {
         $this$putDeviceInfo.putOpt("DEVICE_PLATFORM", "ANDROID");
         $this$putDeviceInfo.putOpt("DEVICE_NAME", deviceInfo.getDeviceName());
         $this$putDeviceInfo.putOpt("DEVICE_MODEL", deviceInfo.getDeviceModel());
         // DEVICE_LOCALE and APP_LANGUAGE both take getLocale, so they always carry the same
         // value.
         $this$putDeviceInfo.putOpt("DEVICE_LOCALE", deviceInfo.getLocale());
         $this$putDeviceInfo.putOpt("APP_LANGUAGE", deviceInfo.getLocale());
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /** The card request builders' names for putAppInfo, putLocation and putDeviceInfo. */
   public static final void appInfo(JSONObject object, AppInfo appInfo) {
      putAppInfo(object, appInfo);
   }

   public static final void location(JSONObject object, Credentials location) {
      putLocation(object, location);
   }

   public static final void deviceInfo(JSONObject object, DeviceInfo deviceInfo) {
      putDeviceInfo(object, deviceInfo);
   }

   public static final void putAppInfo(JSONObject $this$putAppInfo, AppInfo appInfo) {
      try {
         $this$putAppInfo.putOpt("APP_ID", appInfo.getPackageName());
         $this$putAppInfo.putOpt("SDK_VERSION", appInfo.getSdkName());
         $this$putAppInfo.putOpt("UNIQUE_DEVICE_ID", appInfo.getUniqueDeviceId());
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Builds the nested coordinates object. Any coordinate that is null is left out by putOpt.
    */
   private static final JSONObject toJson(Credentials location) throws JSONException {
      JSONObject json = new JSONObject();
      json.putOpt("longitude", location.getLongitude());
      json.putOpt("latitude", location.getLatitude());
      json.putOpt("accuracyMeters", location.getAccuracyMeters());
      return json;
   }

   // Rethrows a checked exception unchanged without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so the original throwable propagates
      // with its own type. The RuntimeException return type lets callers write throw
      // sneakyThrow(...).
      throw (T) thrown;
   }
}
