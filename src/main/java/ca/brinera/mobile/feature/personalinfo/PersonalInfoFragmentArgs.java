/*
 * Reads the "menu_id" int that the home screen's personal-info action sends. getMenuId() returns 0
 * if that key was absent.
 */
package ca.brinera.mobile.feature.personalinfo;

import android.os.Bundle;

public class PersonalInfoFragmentArgs {
  private int menuId;

  private PersonalInfoFragmentArgs() {
    this.menuId = 0;
  }

  public static PersonalInfoFragmentArgs fromBundle(Bundle bundle) {
    PersonalInfoFragmentArgs __result = new PersonalInfoFragmentArgs();
    // Any other keys in the Bundle are ignored.
    if (bundle.containsKey("menu_id")) {
      __result.menuId = bundle.getInt("menu_id");
    }
    return __result;
  }

  public int getMenuId() {
    return this.menuId;
  }
}
