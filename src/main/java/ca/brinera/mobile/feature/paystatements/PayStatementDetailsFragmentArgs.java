/*
 * Turns a navigation Bundle into a holder whose menuId is the "menu_id" int, or 0 when that key is
 * absent.
 */
package ca.brinera.mobile.feature.paystatements;

import android.os.Bundle;

public class PayStatementDetailsFragmentArgs {
  private int menuId;

  private PayStatementDetailsFragmentArgs() {
    this.menuId = 0;
  }

  public static PayStatementDetailsFragmentArgs fromBundle(Bundle bundle) {
    PayStatementDetailsFragmentArgs __result = new PayStatementDetailsFragmentArgs();
    // The bundle must be non-null, because containsKey is called on it directly.
    if (bundle.containsKey("menu_id")) {
      __result.menuId = bundle.getInt("menu_id");
    }
    return __result;
  }

  public int getMenuId() {
    return this.menuId;
  }
}
