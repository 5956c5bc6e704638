/*
 * Recovers the "auto_logout" flag that ToSettingsAction sends. A Bundle without the key yields
 * false, the same result as an explicit false.
 */
package ca.brinera.mobile.feature.settings;

import android.os.Bundle;

public class SettingsFragmentArgs {
  private boolean autoLogout;

  private SettingsFragmentArgs() {
    this.autoLogout = false;
  }

  public static SettingsFragmentArgs fromBundle(Bundle bundle) {
    SettingsFragmentArgs __result = new SettingsFragmentArgs();
    // The key is checked first so the constructor's false stays in place when the key is absent.
    if (bundle.containsKey("auto_logout")) {
      __result.autoLogout = bundle.getBoolean("auto_logout");
    }
    return __result;
  }

  public boolean getAutoLogout() {
    return this.autoLogout;
  }
}
