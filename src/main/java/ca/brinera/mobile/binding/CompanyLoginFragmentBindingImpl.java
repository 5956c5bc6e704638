/*
 * Concrete binding for fragment_company_login. The public constructor maps the inflated tree into
 * an 8-slot array: slot 0 is the root, slot 1 the included progress layout, and slots 2 to 7 the
 * views registered by id. It then hands these to the base constructor in parameter order. Its only
 * bound value is fixed: on a full rebind, executeBindings gives the progress child the logging_in
 * string and then runs the child's pending bindings. Dirty bit 0x2 marks that full rebind, and 0x1
 * marks whole-object changes reported by the child.
 */
package ca.brinera.mobile.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import ca.brinera.mobile.R;

public class CompanyLoginFragmentBindingImpl extends CompanyLoginFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size 8 must equal the count passed to mapBindings; the include attached to root
        // index 0 lands in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"layout_progress"},
            new int[] {1},
            new int[] {ca.brinera.mobile.R.layout.layout_progress});
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to a fixed slot, and the casts in the private constructor rely on these
        // positions; for example, companies_spinner in slot 6 is cast to Spinner.
        sViewsWithIds.put(ca.brinera.mobile.R.id.logo_imageview, 2);
        sViewsWithIds.put(ca.brinera.mobile.R.id.spacer, 3);
        sViewsWithIds.put(ca.brinera.mobile.R.id.company_login_txt, 4);
        sViewsWithIds.put(ca.brinera.mobile.R.id.business_icon, 5);
        sViewsWithIds.put(ca.brinera.mobile.R.id.companies_spinner, 6);
        sViewsWithIds.put(ca.brinera.mobile.R.id.company_login_button, 7);
    }

    public CompanyLoginFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CompanyLoginFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: one tracked child, layoutProgress, which is local field
        // 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[5]
            , (android.widget.Spinner) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (ca.brinera.mobile.binding.LayoutProgressBinding) bindings[1]
            , (android.widget.Space) bindings[3]
            );
        // Removes the layout tag that getDataBinder checked; setRootTag then stores this binding
        // on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings sets the progress message.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces any pending 0x1 bit rather than adding to it; the child is
                // invalidated separately on the next line.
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
        // A clean parent can still have pending work in the included child.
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
        // fieldId 0 is "_all" in BR_NAMES, so only whole-object changes to the child set bit 0x1;
        // any other id is reported as not handled.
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
        // Flags are read and cleared under the lock, so a change that arrives during binding sets
        // new bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only bit 0x2 sets the text; bit 0x1 alone only re-runs the child below. The string is
        // read from resources on each full rebind.
        if ((dirtyFlags & 0x2L) != 0) {
            this.layoutProgress.setMessage(getRoot().getResources().getString(R.string.logging_in));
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
