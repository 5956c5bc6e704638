/*
 * Binds a secret questions layout whose bound content is an included progress layout attached to
 * the root view. A pass clears this binding's flags and rebinds the include. The include's changes
 * return as local field 0 and mark this binding dirty again.
 */
package ca.brinera.mobile.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ca.brinera.mobile.R;

import com.google.android.material.button.MaterialButton;

public class SecretQuestionsBinding extends SecretQuestionsBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The include is attached to the root view at slot 0 and mapped to slot 1, matching the
        // LayoutProgressBinding cast in the constructor.
        sIncludes.setIncludes(0, new String[] { "layout_progress" }, new int[] { 1 }, new int[] { R.layout.layout_progress });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.secret_questions_layout, 2);
        sViewsWithIds.put(R.id.header_quest_text_view, 3);
        sViewsWithIds.put(R.id.my_recycler_view, 4);
        sViewsWithIds.put(R.id.submit_answer_button, 5);
    }

    /**
     * Bits are 0x1 for a progress layout change and 0x2 for a full rebind. Starting at -1 keeps
     * bindings pending until the first pass.
     */
    private long dirtyFlags = -1L;

    public SecretQuestionsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SecretQuestionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (TextView) bindings[3], (ConstraintLayout) bindings[0],
                (RecyclerView) bindings[4], (LayoutProgressBinding) bindings[1], (ConstraintLayout) bindings[2],
                (MaterialButton) bindings[5]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The include is invalidated as well, so a full rebind reaches its views.
            dirtyFlags = 0x2L;
        }
        this.progressLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
     // Pending work in the include alone keeps this binding pending.
     if (this.progressLayout.hasPendingBindings()) {
                return true;
            }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always returns true and ignores the value, since this binding has no variables.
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
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The bits are dropped unread. Every pass only rebinds the include, whichever bit was
            // set.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.progressLayout);
    }

}
