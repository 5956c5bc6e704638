/*
 * Base binding for the company login screen. It exposes the root ConstraintLayout and the binding
 * of the included progress layout, and the other views passed to the constructor are not stored.
 * setContainedBinding registers layoutProgress as contained in this binding, so rebind requests
 * from the child go through this one.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class CompanyLoginFragmentBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final LayoutProgressBinding layoutProgress;

  protected CompanyLoginFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView businessIcon, Spinner companiesSpinner, ConstraintLayout rootLayout,
      MaterialButton companyLoginButton, TextView companyLoginTxt, ImageView logoImageview,
      LayoutProgressBinding layoutProgress, Space spacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.layoutProgress = layoutProgress;
    setContainedBinding(this.layoutProgress);
  }
}
