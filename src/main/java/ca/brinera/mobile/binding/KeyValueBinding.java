/*
 * Base binding for a header-and-value row; it receives both text views from the subclass but keeps
 * neither as a field.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class KeyValueBinding extends ViewDataBinding {

    protected KeyValueBinding(Object bindingComponent, View root, int localFieldCount
            , TextView headerTextView
            , TextView valueTextView) {
        super(bindingComponent, root, localFieldCount);
    }
}
