/*
 * Base binding for the startup activity. It exposes the FrameLayout container root and the
 * included progress binding, which setContainedBinding links to this parent; the navHostFragment
 * frame is passed in but not stored.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class StartupActivityBinding extends ViewDataBinding {
  public final FrameLayout container;

  public final LayoutProgressBinding layoutProgress;

  protected StartupActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, FrameLayout navHostFragment,
      LayoutProgressBinding layoutProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.layoutProgress = layoutProgress;
    setContainedBinding(this.layoutProgress);
  }
}
