/*
 * Binds the URL setup screen, whose only bound value is the message of the included progress
 * layout. It maps eight slots and observes the included LayoutProgressBinding as local field 0.
 * invalidateAll and hasPendingBindings also cover the child, and every executeBindings pass ends
 * by running the child's pending bindings. The message comes from a string resource and is set
 * only on a full rebind (bit 0x2). Bit 0x1 records a change reported by the child.
 */
package ca.brinera.mobile.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import ca.brinera.mobile.R;

import com.google.android.material.button.MaterialButton;

public class FragmentUrlSetupBindingImpl extends FragmentUrlSetupBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eight slots in total: the layout_progress include sits under slot 0, the root, and its
        // binding is placed in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, new String[]{"layout_progress"}, new int[]{1}, new int[]{R.layout.layout_progress});
        // Views found by plain id fill slots 2 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.url_setup_img, 2);
        sViewsWithIds.put(R.id.url_setup_text_view, 3);
        sViewsWithIds.put(R.id.url_text_input_layout, 4);
        sViewsWithIds.put(R.id.enter_url_appcompat_edit_text, 5);
        sViewsWithIds.put(R.id.test_url_button, 6);
        sViewsWithIds.put(R.id.verify_button, 7);
    }

    private long mDirtyFlags = -1L;

    public FragmentUrlSetupBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentUrlSetupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 gives the progress binding slot 0, which onFieldChange casts back to
        // LayoutProgressBinding.
        super(bindingComponent, root, 1, (com.google.android.material.textfield.TextInputEditText) bindings[5]
                , (LayoutProgressBinding) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (MaterialButton) bindings[6]
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
                , (com.google.android.material.textfield.TextInputLayout) bindings[4]
                , (MaterialButton) bindings[7]
        );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Also pending while the included progress binding has work not yet run.
        if (progressLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidates the child as well, so the next pass rebinds both.
        progressLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeProgressLayout((LayoutProgressBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeProgressLayout(LayoutProgressBinding ProgressLayout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x2L) != 0) {
            this.progressLayout.setMessage(getRoot().getResources().getString(R.string.validating));
        }
        // Runs after the message is set, so the child binds the new message in the same pass; it
        // runs even when this binding's own flags were zero.
        ViewDataBinding.executeBindingsOn(this.progressLayout);
    }
}
