/*
 * Extracts the "menu_id" int that ToWebPunchAction writes. getMenuId() returns 0 when the Bundle
 * lacks the key.
 */
package ca.brinera.mobile.feature.webpunch;

import android.os.Bundle;

public class WebPunchFragmentArgs {
  private int menuId;

  private WebPunchFragmentArgs() {
    this.menuId = 0;
  }

  public static WebPunchFragmentArgs fromBundle(Bundle bundle) {
    WebPunchFragmentArgs __result = new WebPunchFragmentArgs();
    // The bundle must not be null, since containsKey is called on it directly.
    if (bundle.containsKey("menu_id")) {
      __result.menuId = bundle.getInt("menu_id");
    }
    return __result;
  }

  public int getMenuId() {
    return this.menuId;
  }
}
