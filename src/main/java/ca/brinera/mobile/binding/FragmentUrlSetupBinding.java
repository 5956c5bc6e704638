/*
 * Base binding for the URL setup screen; of the views it receives, only the included progress
 * layout binding and the root layout are kept as fields.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentUrlSetupBinding extends ViewDataBinding {

    public final LayoutProgressBinding progressLayout;
    public final ConstraintLayout rootLayout;

    protected FragmentUrlSetupBinding(Object bindingComponent, View root, int localFieldCount
            , TextInputEditText enterUrlAppcompatEditText
            , LayoutProgressBinding progressLayout1
            , ConstraintLayout rootLayout1
            , MaterialButton testUrlButton
            , ImageView urlSetupImg
            , TextView urlSetupTextView
            , TextInputLayout urlTextInputLayout
            , MaterialButton verifyButton) {
        super(bindingComponent, root, localFieldCount);
        this.progressLayout = progressLayout1;
        // Registers the included progress binding as a child of this one, so its rebinds run
        // through this binding rather than on their own.
        setContainedBinding(this.progressLayout);
        this.rootLayout = rootLayout1;
    }
}
