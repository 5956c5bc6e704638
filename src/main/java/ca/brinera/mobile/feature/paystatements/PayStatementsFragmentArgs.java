/*
 * Unpacks the "menu_id" value that HomeFragmentDirections.ToPayStatementsAction puts into its
 * Bundle, and defaults to 0 when the key is missing.
 */
package ca.brinera.mobile.feature.paystatements;

import android.os.Bundle;

public class PayStatementsFragmentArgs {
  private int menuId;

  private PayStatementsFragmentArgs() {
    this.menuId = 0;
  }

  public static PayStatementsFragmentArgs fromBundle(Bundle bundle) {
    PayStatementsFragmentArgs __result = new PayStatementsFragmentArgs();
    // A Bundle without this key leaves menuId at 0 rather than failing.
    if (bundle.containsKey("menu_id")) {
      __result.menuId = bundle.getInt("menu_id");
    }
    return __result;
  }

  public int getMenuId() {
    return this.menuId;
  }
}
