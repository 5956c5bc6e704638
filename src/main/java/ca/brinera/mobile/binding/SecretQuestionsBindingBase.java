/*
 * Base for a secret questions binding. It keeps the root layout and the included progress binding,
 * and receives the remaining views without storing them.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public abstract class SecretQuestionsBindingBase extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final LayoutProgressBinding progressLayout;
    protected SecretQuestionsBindingBase(Object _bindingComponent, View _root,
        int _localFieldCount, TextView headerQuestTextView,  ConstraintLayout rootLayout,  RecyclerView secretQuestionsRecyclerView,  LayoutProgressBinding progressLayout,  ConstraintLayout secretQuestionsLayout,  MaterialButton submitAnswerButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.progressLayout = progressLayout;
        // Makes the outer binding responsible for rebinding the include, through
        // SecretQuestionsBinding.executeBindings.
        setContainedBinding(this.progressLayout);
    }
}
