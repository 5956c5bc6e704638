/*
 * Describes the single navigation step from personal info to the edit screen. It carries a menuId
 * that defaults to 0 until setMenuId changes it.
 */
package ca.brinera.mobile.feature.personalinfo;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import ca.brinera.mobile.R;

public class PersonalInfoFragmentDirections {
  /**
   * Each call gives a separate action, so setting a menuId on one never affects another.
   */
  public static ToEditPersonalInfoAction toEditPersonalInfo() {
    return new ToEditPersonalInfoAction();
  }

  public static class ToEditPersonalInfoAction implements NavDirections {
    private int menuId;

    public ToEditPersonalInfoAction() {
      this.menuId = 0;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Each call to getArguments() builds a new Bundle, so changing menuId afterwards leaves an earlier
      // Bundle unchanged.
      __outBundle.putInt("menu_id", this.menuId);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_personalInfoFragment_to_editPersonalInfoFragment;
    }

    /**
     * Chain this call before passing the action to navigation. For example, setMenuId(3) makes the
     * next getArguments() write menu_id 3.
     */
    public ToEditPersonalInfoAction setMenuId(int menuId) {
      this.menuId = menuId;
      return this;
    }
  }
}
