/*
 * Base for a login screen binding that keeps a progress message, the root constraint layout and an
 * included progress binding, with a concrete subclass expected to implement setMessage and run the
 * bindings.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Base for the login screen. It stores the progress message, the root layout and the included progress
 * binding; the other views are accepted but not kept.
 */
public abstract class LoginBindingBase extends ViewDataBinding {
    /**
     * Holds the last value passed to setMessage in a subclass. getMessage returns it as stored,
     * null until set.
     */
    protected String message;
    public final ConstraintLayout rootLayout;
    public final LayoutProgressBinding progressLayout;
    public abstract void setMessage(String message);
    public String getMessage() { return message; }
    protected LoginBindingBase(Object _bindingComponent, View _root,
        int _localFieldCount, ConstraintLayout buttonLayout,  MaterialButton loginButton,  ConstraintLayout rootLayout,  ImageView logoImageView,  TextInputEditText passwordEditText,  TextInputLayout passwordTextInputLayout,  LayoutProgressBinding progressLayout,  MaterialButton registerButton,  MaterialButton resetPasswordButton,  Space spacer,  TextInputEditText userNameEditText,  TextInputLayout userNameTextInputLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.progressLayout = progressLayout;
        // Registers the included progress binding as contained in this one, so the outer binding
        // drives its rebinds.
        setContainedBinding(this.progressLayout);
    }
}
