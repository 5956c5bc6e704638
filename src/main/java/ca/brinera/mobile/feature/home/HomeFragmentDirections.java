/*
 * Builds the navigation requests that leave the home screen. Each static factory returns a fresh
 * action object whose fields start at defaults. Setters change that object and return it, so they
 * can be chained. The navigation library then reads getActionId() for the destination and
 * getArguments() for the data.
 */
package ca.brinera.mobile.feature.home;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import ca.brinera.mobile.R;

/**
 * Each action pairs the destination id from getActionId() with the argument Bundle from
 * getArguments(). The Bundle keys must match the keys the target's Args class reads.
 */
public class HomeFragmentDirections {
  public static ToPayStatementsAction toPayStatements() {
    return new ToPayStatementsAction();
  }

  public static ToSettingsAction toSettings() {
    return new ToSettingsAction();
  }

  public static ToPersonalInfoAction toPersonalInfo() {
    return new ToPersonalInfoAction();
  }

  public static class ToPayStatementsAction implements NavDirections {
    /**
     * Stays 0 unless setMenuId is called. The target Args class also falls back to 0 when the key
     * is missing, so an unset id and an explicit 0 look the same on arrival.
     */
    private int menuId;

    public ToPayStatementsAction() {
      this.menuId = 0;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // PayStatementsFragmentArgs.fromBundle looks up this same "menu_id" key. If the key is
      // renamed on only one side, the target quietly reads 0.
      __outBundle.putInt("menu_id", this.menuId);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_homeFragment_to_payStatementsFragment;
    }

    /**
     * Returns this, so toPayStatements().setMenuId(7) sends menu_id 7 in the next Bundle built.
     */
    public ToPayStatementsAction setMenuId(int menuId) {
      this.menuId = menuId;
      return this;
    }
  }

  public static class ToSettingsAction implements NavDirections {
    /**
     * Sent under "auto_logout", which SettingsFragmentArgs.fromBundle reads. It is false unless
     * setAutoLogout(true) runs before getArguments().
     */
    private boolean autoLogout;

    public ToSettingsAction() {
      this.autoLogout = false;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      __outBundle.putBoolean("auto_logout", this.autoLogout);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_homeFragment_to_settingsFragment;
    }

    public ToSettingsAction setAutoLogout(boolean autoLogout) {
      this.autoLogout = autoLogout;
      return this;
    }
  }

  public static class ToPersonalInfoAction implements NavDirections {
    private int menuId;

    public ToPersonalInfoAction() {
      this.menuId = 0;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      __outBundle.putInt("menu_id", this.menuId);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_homeFragment_to_personalInfoFragment;
    }

    public ToPersonalInfoAction setMenuId(int menuId) {
      this.menuId = menuId;
      return this;
    }
  }

  /**
   * Has no factory method in this class, so callers build it with the constructor. Its "menu_id"
   * key matches the key WebPunchFragmentArgs reads.
   */
  public static class ToWebPunchAction implements NavDirections {
    private int menuId;

    public ToWebPunchAction() {
      this.menuId = 0;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      __outBundle.putInt("menu_id", this.menuId);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_homeFragment_to_webPunchFragment;
    }

    public ToWebPunchAction setMenuId(int menuId) {
      this.menuId = menuId;
      return this;
    }
  }
}
