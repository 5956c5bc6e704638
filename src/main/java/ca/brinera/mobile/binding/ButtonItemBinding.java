/*
 * Base view binding for a button row; it holds the ButtonItem that the implementation reads on
 * rebind and on click.
 */
package ca.brinera.mobile.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import ca.brinera.mobile.feature.shared.model.ButtonItem;

public abstract class ButtonItemBinding extends ViewDataBinding {

    protected ButtonItem item;

    protected ButtonItemBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
