/*
 * Maps a Venmo QR-code settings DTO to the model, turning each nullable Boolean flag into a
 * primitive where null becomes false.
 */
package app.auth.mapping;

import com.zalsavel.android.auth.dto.VenmoQrcSettingsDto;

import app.auth.model.VenmoQrcSettings;

import kotlin.jvm.internal.Intrinsics;

public final class VenmoQrcSettingsMapper {
   public VenmoQrcSettings map(VenmoQrcSettingsDto from) {
      Intrinsics.checkNotNullParameter(from, "from");
      Boolean enabled = from.isEnabled();
      // Starts false so a null checkoutEnabled flag leaves checkout disabled; for example,
      // enabled=true with checkoutEnabled=null maps to (true, false).
      boolean checkoutEnabledValue = false;
      boolean enabledValue;
      if (enabled == null) {
         enabledValue = false;
      } else {
         enabledValue = enabled.booleanValue();
      }

      Boolean checkoutEnabled = from.isCheckoutEnabled();
      if (checkoutEnabled != null) {
         checkoutEnabledValue = checkoutEnabled.booleanValue();
      }

      return new VenmoQrcSettings(enabledValue, checkoutEnabledValue);
   }
}
