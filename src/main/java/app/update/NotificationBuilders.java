/*
 * Static helpers that create and adjust Notification.Builder objects for update notifications,
 * with sdk checks through VersionChecker deciding which builder APIs are used. Each public method
 * only delegates to a private one, and the private ones carry the NewApi suppression. Callers
 * create a builder first, then pass it through setColor and setSortKey, which return the same
 * builder so calls can be chained.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;

import platform.SdkVersion;
import platform.VersionChecker;

public final class NotificationBuilders {

  public static final Notification.Builder createBuilder(Context withContext, VersionChecker sdk) {
      return newBuilder(withContext, sdk);
  }


  public static final Notification.Builder setColor(Notification.Builder receiver, Context ctx) {
      return tintColor(receiver, ctx);
  }

  public static final Notification.Builder setSortKey(Notification.Builder receiver, String key, VersionChecker sdk) {
      return applySortKey(receiver, key, sdk);
  }

  @SuppressLint("NewApi")
  private static final Notification.Builder newBuilder(Context ctx, VersionChecker sdk) {
       // Oreo and later get the channel-based constructor with one fixed channel id shared by
       // every update notification; older versions use the constructor without a channel.
       if (sdk.isAtLeast(SdkVersion.Oreo)) {
           return new Notification.Builder(ctx, "zalsaVel-Reader-Update-Channel-Id");
       } else {
           return new Notification.Builder(ctx);
       }
    }
 
    
    @SuppressLint("NewApi")
    private static final Notification.Builder tintColor(Notification.Builder builder, Context ctx) {
        Resources resources = ctx.getResources();
        int uiMode = resources.getConfiguration().uiMode;
        // Masking keeps only the night-mode bits, so the other uiMode flags cannot affect the
        // choice; any value other than UI_MODE_NIGHT_NO, including UI_MODE_NIGHT_UNDEFINED, picks
        // the lighter tint.
        uiMode &= Configuration.UI_MODE_NIGHT_MASK;
        builder.setColor(uiMode != Configuration.UI_MODE_NIGHT_NO ? Color.parseColor("#A18EF0") : Color.parseColor("#192550"));
        return builder;
    }


    @SuppressLint("NewApi")
    private static final Notification.Builder applySortKey(Notification.Builder builder, final String key, VersionChecker sdk) {
          // The sort key is applied only on KitKatWatch and later; on older versions the builder
          // comes back unchanged.
          if (sdk.isAtLeast(SdkVersion.KitKatWatch)) {
             builder.setSortKey(key);
         }
         return builder;
    }

}
