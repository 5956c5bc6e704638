/*
 * Binds an Employee onto a profile screen, filling the address and name text views; the other
 * mapped views go to the ProfileBindingBase constructor untouched. setEmployee sets bit 0x2 and
 * requests a rebind, and invalidateAll replaces the flags with 0x4. executeBindings re-reads the
 * employee whenever either bit is set. A PersonalInfoViewModel can be observed in local field slot
 * 0, and its change sets bit 0x1.
 */
package ca.brinera.mobile.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import ca.brinera.mobile.R;
import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel;
import ca.brinera.mobile.feature.personalinfo.model.Employee;

import com.makeramen.roundedimageview.RoundedImageView;

public class EmployeeProfileBindingImpl extends ProfileBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views with no bound data are found by these ids in slots 3 to 14; slots 0 to 2 are the
        // tagged views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_wrapper_layout, 3);
        sViewsWithIds.put(R.id.profile_page_top_wrapper, 4);
        sViewsWithIds.put(R.id.photo_image_view, 5);
        sViewsWithIds.put(R.id.profile_divider1, 6);
        sViewsWithIds.put(R.id.address_wrapper, 7);
        sViewsWithIds.put(R.id.address_header_text_view, 8);
        sViewsWithIds.put(R.id.phone_numbers_wrapper, 9);
        sViewsWithIds.put(R.id.grey_divider_profile_1, 10);
        sViewsWithIds.put(R.id.phone_numbers_recyclerview, 11);
        sViewsWithIds.put(R.id.emails_numbers_wrapper, 12);
        sViewsWithIds.put(R.id.grey_divider_profile_2, 13);
        sViewsWithIds.put(R.id.emails_recyclerview, 14);
    }

    private long mDirtyFlags = -1L;

    public EmployeeProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 15 slots: the three tagged views plus the 12 views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private EmployeeProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 reserves observable slot 0, which onFieldChange casts to
        // PersonalInfoViewModel.
        super(bindingComponent, root, 1, (TextView) bindings[8]
                , (TextView) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
                , (androidx.recyclerview.widget.RecyclerView) bindings[14]
                , (View) bindings[10]
                , (View) bindings[13]
                , (androidx.recyclerview.widget.RecyclerView) bindings[11]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
                , (RoundedImageView) bindings[5]
                , (View) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (TextView) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        );
        // Clears the binding tags of the three views that carry data.
        this.addressTextView.setTag(null);
        this.rootLayout.setTag(null);
        this.nameTextId.setTag(null);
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
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns, not ORs, because 0x4 alone makes executeBindings reload both texts.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeInfo((PersonalInfoViewModel) object, fieldId);
        }
        return false;
    }

    /**
     * Only fieldId 0 marks the view model dirty; other ids return false, so no rebind is requested
     * for them.
     */
    private boolean onChangeInfo(PersonalInfoViewModel Info, int fieldId) {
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
        // 2 is the employee variable and 5 the view model; other ids return false.
        if (2 == variableId) {
            setEmployee((Employee) variable);
        } else if (5 == variableId) {
            setViewModel((PersonalInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEmployee(Employee employee) {
        this.employee = employee;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that variable 2 changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setViewModel(PersonalInfoViewModel viewModel1) {
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ca.brinera.mobile.feature.personalinfo.model.Employee employee = this.employee;

        String address = null;
        String fullName = null;

        // Mask 6 is 0x2 | 0x4, meaning a new employee or a full rebind, and a null employee sets
        // both texts to null. Bit 0x1 is outside the mask, so a view-model change alone only
        // clears the flags.
        if ((dirtyFlags & 6L) != 0) {
            if (employee != null) {
                address = employee.getAddress();
                fullName = employee.getFullName();
            }
        }
        if ((dirtyFlags & 6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressTextView, address);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameTextId, fullName);
        }
    }

}
