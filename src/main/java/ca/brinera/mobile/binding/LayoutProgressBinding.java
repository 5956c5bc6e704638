/*
 * Base binding for the shared progress layout. It holds the message text and declares setMessage,
 * which parent bindings call to set the status line; the ProgressBar argument is not kept.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutProgressBinding extends ViewDataBinding {
  protected String message;

  protected LayoutProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setMessage(String message);
}
