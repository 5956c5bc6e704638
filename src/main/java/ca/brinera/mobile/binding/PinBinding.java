/*
 * Binds a PIN screen layout whose only bound content is an included progress layout. The
 * constructor maps the views, hands them to the base and schedules a first pass. Each pass clears
 * this binding's flags and then rebinds the include. Changes in the include come back through
 * onFieldChange as local field 0 and set a flag that triggers the next pass.
 */
package ca.brinera.mobile.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ca.brinera.mobile.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class PinBinding extends PinBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // The progress include sits inside the view at slot 1 and takes slot 2, the same slot the
        // constructor casts to LayoutProgressBinding.
        sIncludes.setIncludes(1, new String[] { "layout_progress" }, new int[] { 2 }, new int[] { R.layout.layout_progress });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo_imageview1, 3);
        sViewsWithIds.put(R.id.spacer, 4);
        sViewsWithIds.put(R.id.pin_layout, 5);
        sViewsWithIds.put(R.id.info_text, 6);
        sViewsWithIds.put(R.id.pin_text_input_layout, 7);
        sViewsWithIds.put(R.id.pin_textinput_edittext, 8);
        sViewsWithIds.put(R.id.validate_pin_button, 9);
    }

    private final ScrollView scrollView;
    /**
     * Bits are 0x1 for a progress layout change and 0x2 for a full rebind. Starting at -1 keeps
     * hasPendingBindings true until the first pass.
     */
    private long dirtyFlags = -1;

    public PinBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private PinBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (TextView) bindings[6], (ConstraintLayout) bindings[1], (ImageView) bindings[3],
                (LinearLayout) bindings[5], (TextInputLayout) bindings[7], (TextInputEditText) bindings[8],
                (LayoutProgressBinding) bindings[2], (Space) bindings[4], (MaterialButton) bindings[9]);
        this.rootLayout.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Invalidating the include as well makes the next pass refresh both levels.
            dirtyFlags = 0x2L;
        }
        progressLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A pending change in the include alone also counts as pending here.
        if (progressLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for every id and stores nothing, because no variable field exists on this
        // binding.
        boolean variableSet = true;

        return variableSet;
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
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared without being read, since every pass does the same work whatever
        // bits were set.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // Rebinding the include here is how its own pending values reach the screen.
        executeBindingsOn(progressLayout);

    }

}
