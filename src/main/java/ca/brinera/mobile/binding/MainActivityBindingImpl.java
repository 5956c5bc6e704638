/*
 * Concrete main-activity binding that forwards its message variable to the included progress
 * layout. setMessage stores the string, sets bit 0x2 and requests a rebind. executeBindings passes
 * the message to layoutProgress whenever bit 0x2 or the full-rebind bit 0x4 is set, and it runs
 * the child's own pending bindings on every pass. Bit 0x1 records whole-object changes reported by
 * the child. The include sits inside the LinearLayout at slot 1, not under the DrawerLayout root
 * at slot 0.
 */
package ca.brinera.mobile.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class MainActivityBindingImpl extends MainActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots: 0 is the DrawerLayout, 1 the LinearLayout, 2 the included progress binding,
        // and 3 to 6 the views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // The include is registered under view index 1 rather than the root, and its binding goes
        // to slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"layout_progress"},
            new int[] {2},
            new int[] {ca.brinera.mobile.R.layout.layout_progress});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ca.brinera.mobile.R.id.app_bar_layout, 3);
        sViewsWithIds.put(ca.brinera.mobile.R.id.toolbar, 4);
        sViewsWithIds.put(ca.brinera.mobile.R.id.nav_host_fragment_layout, 5);
        sViewsWithIds.put(ca.brinera.mobile.R.id.nav_view, 6);
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public MainActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private MainActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the child binding, at local id 0.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[3]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            , (com.google.android.material.navigation.NavigationView) bindings[6]
            , (ca.brinera.mobile.binding.LayoutProgressBinding) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            );
        this.drawerLayout.setTag(null);
        // The LinearLayout has no public field; it is kept privately and its tag is cleared like
        // the root's.
        this.mboundView0 = (android.widget.LinearLayout) bindings[1];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 on its own marks a full rebind; invalidating the child as well makes it
                // rewrite its own text.
                mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // Id 6 matches the child's message id.
        if (6 == variableId) {
            setMessage((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMessage(java.lang.String Message) {
        // Stored before the flag is set, so the rebind that follows reads the new value.
        this.message = Message;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Uses the same id 6 as the child, so one id names message at both levels.
        notifyPropertyChanged(6);
        super.requestRebind();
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
        // Only fieldId 0 ("_all") is handled. The 0x1 bit it sets forces no message update; it
        // only makes the flags non-zero, so hasPendingBindings returns true.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String message = this.message;
        // The mask 0x6 is a message change (0x2) or a full rebind (0x4). For example,
        // invalidateAll gives 0x4, so the message is pushed to the child even while it is null.
        if ((dirtyFlags & 0x6L) != 0) {
            // Setting the message on the child sets the child's own 0x1 bit; the next line applies
            // it in this same pass.
            this.layoutProgress.setMessage(message);
        }
        // Runs on every pass, including one where only the child's bit was set.
        ViewDataBinding.executeBindingsOn(layoutProgress);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutProgress
        flag 1 (0x2L): message
        flag 2 (0x4L): null
    flag mapping end*/
}
