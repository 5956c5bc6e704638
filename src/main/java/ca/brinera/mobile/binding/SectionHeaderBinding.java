/*
 * Base binding for a section header row, holding the SectionHeaderItem whose header text the
 * implementation shows.
 */
package ca.brinera.mobile.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import ca.brinera.mobile.feature.shared.model.SectionHeaderItem;

public abstract class SectionHeaderBinding extends ViewDataBinding {


    protected SectionHeaderItem item;

    protected SectionHeaderBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
