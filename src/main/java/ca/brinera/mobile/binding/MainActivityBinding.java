/*
 * Base binding for the main activity layout. It exposes the DrawerLayout root and the included
 * progress binding, holds a message string for subclasses to pass on to that child, and declares
 * setMessage to change it. The app bar, navigation host layout, navigation view and toolbar are
 * passed in but not stored, and setContainedBinding links layoutProgress to this parent.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public abstract class MainActivityBinding extends ViewDataBinding {
  protected String message;

  public final DrawerLayout drawerLayout;

  public final LayoutProgressBinding layoutProgress;

  protected MainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, DrawerLayout drawerLayout, LinearLayout navHostFragmentLayout,
      NavigationView navView, LayoutProgressBinding layoutProgress, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.layoutProgress = layoutProgress;
    setContainedBinding(this.layoutProgress);
  }

  public abstract void setMessage(String message);
}
