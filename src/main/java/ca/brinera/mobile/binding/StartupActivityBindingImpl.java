/*
 * Concrete startup binding whose only job is to give the included progress layout a fixed
 * loading_please_wait text. mapBindings fills a 3-slot array: the FrameLayout root in slot 0, the
 * include in slot 1 and the nav_host_fragment frame in slot 2. On a full rebind (bit 0x2),
 * executeBindings calls setMessage on the child and then runs the child's pending bindings. Bit
 * 0x1 records whole-object changes reported by the child.
 */
package ca.brinera.mobile.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import ca.brinera.mobile.R;

public class StartupActivityBindingImpl extends StartupActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size 3 must match the count given to mapBindings; the include is attached to root
        // index 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"layout_progress"},
            new int[] {1},
            new int[] {ca.brinera.mobile.R.layout.layout_progress});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ca.brinera.mobile.R.id.nav_host_fragment, 2);
    }

    public StartupActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private StartupActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[2]
            , (ca.brinera.mobile.binding.LayoutProgressBinding) bindings[1]
            );
        // container is the root, so this clears the root's layout tag before setRootTag stores the
        // binding on it.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending 0x1 bit; the child is invalidated on its own.
                mDirtyFlags = 0x2L;
        }
        layoutProgress.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child also counts as pending here.
        if (layoutProgress.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutProgress((ca.brinera.mobile.binding.LayoutProgressBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutProgress(ca.brinera.mobile.binding.LayoutProgressBinding LayoutProgress, int fieldId) {
        // Only fieldId 0 ("_all") is handled.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are swapped under the lock, so bits set during binding are kept for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The text is set on full rebinds only. A child change (0x1) on its own re-runs the child
        // without resetting its message, so a message set on the child elsewhere stays until the
        // next invalidateAll.
        if ((dirtyFlags & 0x2L) != 0) {
            this.layoutProgress.setMessage(getRoot().getResources().getString(R.string.loading_please_wait));
        }
        // Brings the child up to date within this same pass.
        ViewDataBinding.executeBindingsOn(layoutProgress);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutProgress
        flag 1 (0x2L): null
    flag mapping end*/
}
