package ca.brinera.mobile.feature.paystatements;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import ca.brinera.mobile.R;

public class PayStatementDetailsFragmentDirections {
  public static ToPayStatementsPdfAction toPayStatementsPdf() {
    return new ToPayStatementsPdfAction();
  }

  public static class ToPayStatementsPdfAction implements NavDirections {
    private int menuId;

    public ToPayStatementsPdfAction() {
      this.menuId = 0;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // getArguments() reads menuId when it is called, so setMenuId must run before the Bundle is built. If
      // it is never set, 0 is sent.
      __outBundle.putInt("menu_id", this.menuId);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_payStatementDetailsFragment_to_payStatementsPDFFragment;
    }

    public ToPayStatementsPdfAction setMenuId(int menuId) {
      this.menuId = menuId;
      return this;
    }
  }
}
