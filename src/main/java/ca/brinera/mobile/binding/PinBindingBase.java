/*
 * Base for a PIN screen binding. It keeps only the root constraint layout and the included
 * progress binding, and accepts the other views without storing them.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class PinBindingBase extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final LayoutProgressBinding progressLayout;
    protected PinBindingBase(Object _bindingComponent, View _root,
        int _localFieldCount, TextView pinInfoText, ConstraintLayout rootLayout, ImageView logoImageView,
        LinearLayout pinLayout, TextInputLayout pinTextInputLayout, TextInputEditText pinTextInputEditText,
        LayoutProgressBinding progressLayout, Space spacer, MaterialButton validatePinButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.progressLayout = progressLayout;
        // Links the include to this binding, so PinBinding can rebind it through executeBindingsOn
        // in its own pass.
        setContainedBinding(this.progressLayout);
    }
}
