/*
 * Base view binding for a contact entry row. It exposes the input layout, the edit text, the type
 * label and the type spinner as public fields, and holds the ContactInfo that the implementation
 * binds to them.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ca.brinera.mobile.feature.personalinfo.model.ContactInfo;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ContactInfoBinding extends ViewDataBinding {

    public final TextInputLayout inputLayout;
    public final TextInputEditText inputEditText;
    public final TextView typeLabel;
    public final Spinner typeSpinner;

    protected ContactInfo contactInfo;

    protected ContactInfoBinding(Object bindingComponent, View root, int localFieldCount
            , TextInputLayout inputLayout1
            , TextInputEditText inputEditText1
            , TextView typeLabel1
            , Spinner typeSpinner1) {
        super(bindingComponent, root, localFieldCount);
        this.inputLayout = inputLayout1;
        this.inputEditText = inputEditText1;
        this.typeLabel = typeLabel1;
        this.typeSpinner = typeSpinner1;
    }
}
