/*
 * Serializes a ServiceRequest into a tagged-field parcel and rebuilds it from one. writeRequest
 * writes each field under a numeric id between a begin and finish header call. createFromParcel
 * starts from defaults and reads fields until the header's end offset, dispatching on each field's
 * id. Both methods must keep the same id for each field; neither uses id 9.
 */
package app.util;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import feature.Feature;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public final class RequestCreator implements Parcelable.Creator {
  static void writeRequest(ServiceRequest request, Parcel dest, int flags) {
    // The returned start offset must be handed to finishObjectHeader so that the header can be
    // completed once every field is written.
    int start = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeInt(dest, 1, request.versionCode);
    ParcelWriter.writeInt(dest, 2, request.serviceId);
    ParcelWriter.writeInt(dest, 3, request.clientVersion);
    ParcelWriter.writeString(dest, 4, request.packageName, false);
    ParcelWriter.writeIBinder(dest, 5, request.binder, false);
    ParcelWriter.writeTypedArray(dest, 6, request.scopes, flags, false);
    ParcelWriter.writeBundle(dest, 7, request.extras, false);
    ParcelWriter.writeParcelable(dest, 8, request.account, flags, false);
    ParcelWriter.writeTypedArray(dest, 10, request.features, flags, false);
    ParcelWriter.writeTypedArray(dest, 11, request.featuresExtra, flags, false);
    ParcelWriter.writeBoolean(dest, 12, request.requiresAuth);
    ParcelWriter.writeInt(dest, 13, request.apiVersion);
    ParcelWriter.writeBoolean(dest, 14, request.forceRefresh);
    // The auth token is written through its getter rather than a direct field read.
    ParcelWriter.writeString(dest, 15, request.getAuthToken(), false);
    ParcelWriter.finishObjectHeader(dest, start);
  }

  @Override
  public final Object createFromParcel(Parcel source) {
    int end = ParcelReader.validateObjectHeader(source);
    // These defaults stand whenever the matching field is absent from the parcel, so an old or
    // partial writer still yields a usable request.
    Scope[] scopes = ServiceRequest.DEFAULT_SCOPES;
    Bundle extras = new Bundle();
    Feature[] features = ServiceRequest.DEFAULT_FEATURES;
    // This copies the default array, not the decoded one: if field 11 is missing, featuresExtra
    // stays DEFAULT_FEATURES even when field 10 was read.
    Feature[] featuresExtra = features;
    String packageName = null;
    IBinder binder = null;
    Account account = null;
    String authToken = null;
    int versionCode = 0;
    int serviceId = 0;
    int clientVersion = 0;
    boolean requiresAuth = false;
    int apiVersion = 0;
    boolean forceRefresh = false;
    // Each case consumes exactly one field, so the position advances until it reaches the end
    // offset taken from the object header.
    while (source.dataPosition() < end) {
      int header = ParcelReader.readHeader(source);
      switch (ParcelReader.getFieldId(header)) {
        case 1:
          versionCode = ParcelReader.readInt(source, header);
          break;
        case 2:
          serviceId = ParcelReader.readInt(source, header);
          break;
        case 3:
          clientVersion = ParcelReader.readInt(source, header);
          break;
        case 4:
          packageName = ParcelReader.createString(source, header);
          break;
        case 5:
          binder = ParcelReader.readIBinder(source, header);
          break;
        case 6:
          scopes = ParcelReader.createTypedArray(source, header, Scope.CREATOR);
          break;
        case 7:
          extras = ParcelReader.createBundle(source, header);
          break;
        case 8:
          account = ParcelReader.createParcelable(source, header, Account.CREATOR);
          break;
        case 10:
          features = ParcelReader.createTypedArray(source, header, Feature.CREATOR);
          break;
        case 11:
          featuresExtra = ParcelReader.createTypedArray(source, header, Feature.CREATOR);
          break;
        case 12:
          requiresAuth = ParcelReader.readBoolean(source, header);
          break;
        case 13:
          apiVersion = ParcelReader.readInt(source, header);
          break;
        case 14:
          forceRefresh = ParcelReader.readBoolean(source, header);
          break;
        case 15:
          authToken = ParcelReader.createString(source, header);
          break;
        default:
          // Ids with no case, such as 9 or any id above 15, are skipped, so a writer that adds
          // fields can still be read here.
          ParcelReader.skipUnknownField(source, header);
          break;
      }
    }
    // Checks that reading stopped at the object's end offset before the object is built.
    ParcelReader.ensureAtEnd(source, end);
    // The argument order must match the ServiceRequest constructor, which shares several int and
    // array types, so a swap would still compile.
    return new ServiceRequest(versionCode, serviceId, clientVersion, packageName, binder, scopes, extras, account, features, featuresExtra, requiresAuth, apiVersion, forceRefresh, authToken);
  }

  @Override
  public final Object[] newArray(int size) {
    // Returns a typed ServiceRequest array even though the signature declares Object[].
    return new ServiceRequest[size];
  }
}
