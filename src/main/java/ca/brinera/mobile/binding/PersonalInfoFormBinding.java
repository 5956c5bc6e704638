/*
 * Binds a personal info form in both directions. Setting the employee or the presenter stores the
 * value, sets a dirty bit and schedules a rebind. executeBindings then reads only the values whose
 * bits are set and pushes them into text fields and a province spinner. On a full rebind it also
 * installs listeners. These listeners copy each edit back into the current employee or presenter.
 * Only the presenter is registered for change callbacks. Its callbacks pass through onFieldChange
 * into the same dirty bits, so the employee and presenter paths share one flag word guarded by
 * this object's lock.
 */
package ca.brinera.mobile.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.AbsSpinnerBindingAdapter;
import androidx.databinding.adapters.AdapterViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import ca.brinera.mobile.R;
import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel;
import ca.brinera.mobile.feature.personalinfo.model.Employee;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PersonalInfoFormBinding extends EditPersonalInfoFragmentBinding  {

    /**
     * No included layouts, so mapBindings resolves only tagged views and the ids listed below.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views found by resource id take array slots 11 to 23. Slots 0 to 10 hold the tagged
        // views that receive bound values. The size 24 passed to mapBindings must exceed the
        // highest slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.profile_page_top_wrapper, 11);
        sViewsWithIds.put(R.id.edit_photo_image_view, 12);
        sViewsWithIds.put(R.id.modify_photo_imagebutton, 13);
        sViewsWithIds.put(R.id.surname_wrapper_text_input_layout, 14);
        sViewsWithIds.put(R.id.givenname_wrapper_text_input_layout, 15);
        sViewsWithIds.put(R.id.initial_wrapper_text_input_layout, 16);
        sViewsWithIds.put(R.id.address_wrapper, 17);
        sViewsWithIds.put(R.id.address_line1_text_input_layout, 18);
        sViewsWithIds.put(R.id.address_line2_text_input_layout, 19);
        sViewsWithIds.put(R.id.postal_code_text_input_layout, 20);
        sViewsWithIds.put(R.id.city_wrapper_text_input, 21);
        sViewsWithIds.put(R.id.country_text_input_layout, 22);
        sViewsWithIds.put(R.id.contact_info_recycler_view, 23);
    }

    /**
     * Bits are 0x1 presenter set or wholly changed, 0x2 employee set, 0x4 presenter field 4
     * changed, 0x8 presenter field 1 changed and 0x10 full rebind. Starting at -1 keeps
     * hasPendingBindings true until the first pass clears it.
     */
    private long dirtyFlags = -1L;

    public PersonalInfoFormBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 24, sIncludes, sViewsWithIds));
    }
    private PersonalInfoFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast follows the base constructor's parameter order. A slot in the wrong place
        // either throws ClassCastException or hands the base the wrong view.
        super(bindingComponent, root, 1
            , (TextInputEditText) bindings[5], (TextInputLayout) bindings[18], (TextInputEditText) bindings[6], (TextInputLayout) bindings[19], (ConstraintLayout) bindings[17], (TextInputEditText) bindings[8], (TextInputLayout) bindings[21], (RecyclerView) bindings[23], (TextInputEditText) bindings[10], (TextInputLayout) bindings[22], (RoundedImageView) bindings[12], (TextView) bindings[1], (TextInputEditText) bindings[3], (TextInputLayout) bindings[15], (TextInputEditText) bindings[4], (TextInputLayout) bindings[16], (LinearLayout) bindings[0], (MaterialButton) bindings[13], (TextInputEditText) bindings[7], (TextInputLayout) bindings[20], (ConstraintLayout) bindings[11], (Spinner) bindings[9],
        (TextInputEditText) bindings[2], (TextInputLayout) bindings[14]
        );
        // Clears the tags mapBindings used to find these views, before the root tag is set.
        this.addressline1EditTextItem.setTag(null);
        this.addressline2EditTextItem.setTag(null);
        this.cityEditTextItem.setTag(null);
        this.countryEditTextItem.setTag(null);
        this.headerText.setTag(null);
        this.givennameEditTextItem.setTag(null);
        this.initialEditTextItem.setTag(null);
        this.formContainer.setTag(null);
        this.postalEditTextItem.setTag(null);
        this.provinceSpinner.setTag(null);
        this.lastnameEditTextItem.setTag(null);
        setRootTag(root);
        // Schedules the first pass with 0x10, which pushes every value and installs the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is enough. 0x10 alone meets every mask in
                // executeBindings, for example 0x10 & 0x15 = 0x10.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's flags count, since it has no included bindings to ask.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 2 and 5 must match the ids that setEmployee and setPresenter send through
        // notifyPropertyChanged. A value of the wrong type throws ClassCastException at the cast.
        // Any other id returns false and changes nothing.
        if (2 == variableId) {
            setEmployee((Employee) variable);
        } else if (5 == variableId) {
            setPresenter((PersonalInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPresenter(PersonalInfoViewModel presenter) {
        // Registers the presenter as local field 0, so its change callbacks reach onFieldChange.
        // updateRegistration also drops the listener on a previous presenter.
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setEmployee(Employee user) {
        // The employee is not registered for callbacks, so later changes inside it show only after
        // another setEmployee call.
        this.user = user;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one, matching the count 1 passed to the base constructor.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PersonalInfoViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(PersonalInfoViewModel viewModel, int fieldId) {
        // Field id 0 reports a change of the whole presenter. It uses the same bit as
        // setPresenter, so provinces, country and selection are all read again.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            // Bit 0x4 reaches only the 0x15 mask, so just the spinner selection is refreshed.
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 1) {
            // Bit 0x8 reaches only the 0x19 mask, so just the country text is refreshed.
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        // Other field ids return false and set no bit, so they cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The defaults stay in place when a source is null or skipped. A null employee therefore
        // pushes null into every text field, and a null presenter selects position 0.
        long dirtyFlags = 0;
        int provinceSelection = 0;
        List<String> provinceListData = null;
        String initial = null;
        String surname = null;
        String fullName = null;
        String postal = null;
        String city = null;
        String address1 = null;
        String address2 = null;
        String givenName = null;
        String countryInput = null;
        // The flags are read and cleared together under the lock. A setter that runs during the
        // pass then sets its bit anew and schedules another pass, so its change is kept.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Employee user = this.user;
        PersonalInfoViewModel memberPresenter = this.presenter;

        // The mask 0x12 covers an employee change or a full rebind. For example, setEmployee alone
        // gives 0x2, and 0x2 & 0x12 = 0x2, so the eight employee fields are read.
        if ((dirtyFlags & 0x12L) != 0) {

                // With a null employee, all eight strings stay null and are still pushed below.
                if (user != null) {
                    // read employee.initial
                    initial = user.getInitial();
                    // read employee.postal
                    postal = user.getPostal();
                    // read employee.address1
                    address1 = user.getAddress1();
                    // read employee.surname
                    surname = user.getSurname();
                    // read employee.givenName
                    givenName = user.getGivenName();
                    // read employee.fullName
                    fullName = user.getFullName();
                    // read employee.city
                    city = user.getCity();
                    // read employee.address2
                    address2 = user.getAddress2();
                }
        }
        // The province list is read again only on a presenter change or a full rebind. For
        // example, 0x8 & 0x11 = 0.
        if ((dirtyFlags & 0x11L) != 0) {

                if (memberPresenter != null) {
                    // read presenter.provinces
                    provinceListData = memberPresenter.getProvinces();
                }
        }
        // The mask 0x19 joins 0x1, 0x8 and 0x10. A field id 1 change refreshes the country without
        // touching the list or the selection.
        if ((dirtyFlags & 0x19L) != 0) {

                if (memberPresenter != null) {
                    // read presenter.countryInput
                    countryInput = memberPresenter.getCountryInput();
                }
        }
        // The mask 0x15 joins 0x1, 0x4 and 0x10. For example, 0x4 & 0x15 = 0x4 while 0x4 & 0x19 =
        // 0.
        if ((dirtyFlags & 0x15L) != 0) {

                if (memberPresenter != null) {
                    // read presenter.provinceSelection
                    provinceSelection = memberPresenter.getProvinceSelection();
                }
        }
        // The same mask as the reads above ensures each view gets a value read in this pass, not a
        // stale default.
        if ((dirtyFlags & 0x12L) != 0) {

                TextViewBindingAdapter.setText(this.addressline1EditTextItem, address1);
                TextViewBindingAdapter.setText(this.addressline2EditTextItem, address2);
                TextViewBindingAdapter.setText(this.cityEditTextItem, city);
                // The header shows fullName one way only. It has no listener, so it never writes
                // back.
                TextViewBindingAdapter.setText(this.headerText, fullName);
                TextViewBindingAdapter.setText(this.givennameEditTextItem, givenName);
                TextViewBindingAdapter.setText(this.initialEditTextItem, initial);
                TextViewBindingAdapter.setText(this.postalEditTextItem, postal);
                TextViewBindingAdapter.setText(this.lastnameEditTextItem, surname);
        }
        // Listeners are installed only on a full rebind. After the constructor's pass they stay
        // attached, and setEmployee or setPresenter does not reinstall them.
        if ((dirtyFlags & 0x10L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.addressline1EditTextItem, null, null, null, addressLine1Listener);
            TextViewBindingAdapter.setTextWatcher(this.addressline2EditTextItem, null, null, null, addressLine2Listener);
            TextViewBindingAdapter.setTextWatcher(this.cityEditTextItem, null, null, null, cityListener);
            TextViewBindingAdapter.setTextWatcher(this.countryEditTextItem, null, null, null, countryListener);
            TextViewBindingAdapter.setTextWatcher(this.givennameEditTextItem, null, null, null, givenNameListener);
            TextViewBindingAdapter.setTextWatcher(this.initialEditTextItem, null, null, null, initialListener);
            TextViewBindingAdapter.setTextWatcher(this.postalEditTextItem, null, null, null, postalCodeListener);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.provinceSpinner, null, null, provinceListener);
            TextViewBindingAdapter.setTextWatcher(this.lastnameEditTextItem, null, null, null, surnameListener);
        }
        // The country text takes its value from the presenter, not from the employee.
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.countryEditTextItem, countryInput);
        }
        // Entries are set before the selection below, so the position indexes the list bound in
        // this pass.
        if ((dirtyFlags & 0x11L) != 0) {

            AbsSpinnerBindingAdapter.setEntries(this.provinceSpinner, provinceListData);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // The presenter's value is passed as is. With a null presenter the default is 0, the
            // first entry.
            AdapterViewBindingAdapter.setSelectedItemPosition(this.provinceSpinner, provinceSelection);
        }
    }

    /**
     * Copies the country text into the current presenter on each edit. A null presenter drops the
     * edit.
     */
    private InverseBindingListener countryListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of presenter.countryInput
            //         is presenter.setCountryInput((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(countryEditTextItem);
            // localize variables for thread safety
            PersonalInfoViewModel memberPresenter = presenter;

            if (memberPresenter != null) {

                memberPresenter.setCountryInput(callbackArg_0);
            }
        }
    };

    /**
     * Writes the first address line into the employee held at the moment of the edit. A null
     * employee drops it.
     */
    private InverseBindingListener addressLine1Listener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(addressline1EditTextItem);
            // localize variables for thread safety
            Employee user = PersonalInfoFormBinding.this.user;

            if (user != null) {

                user.setAddress1(callbackArg_0);
            }
        }
    };
    /**
     * Writes the second address line back to the current employee. The edit is skipped when no
     * employee is set.
     */
    private InverseBindingListener addressLine2Listener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(addressline2EditTextItem);
            // localize variables for thread safety
            Employee user = PersonalInfoFormBinding.this.user;

            if (user != null) {

                user.setAddress2(callbackArg_0);
            }
        }
    };
    /**
     * Writes the city back to the current employee. The edit is skipped when no employee is set.
     */
    private InverseBindingListener cityListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(cityEditTextItem);
            // localize variables for thread safety
            Employee user = PersonalInfoFormBinding.this.user;

            if (user != null) {

                user.setCity(callbackArg_0);
            }
        }
    };
    /**
     * Writes the given name back to the current employee. The edit is skipped when no employee is
     * set.
     */
    private InverseBindingListener givenNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(givennameEditTextItem);
            // localize variables for thread safety
            Employee user = PersonalInfoFormBinding.this.user;

            if (user != null) {

                user.setGivenName(callbackArg_0);
            }
        }
    };
    /**
     * Writes the initial back to the current employee. The edit is skipped when no employee is
     * set.
     */
    private InverseBindingListener initialListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(initialEditTextItem);
            // localize variables for thread safety
            Employee user = PersonalInfoFormBinding.this.user;

            if (user != null) {

                user.setInitial(callbackArg_0);
            }
        }
    };
    /**
     * Writes the postal code back to the current employee. The edit is skipped when no employee is
     * set.
     */
    private InverseBindingListener postalCodeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(postalEditTextItem);
            // localize variables for thread safety
            Employee user = PersonalInfoFormBinding.this.user;

            if (user != null) {

                user.setPostal(callbackArg_0);
            }
        }
    };
    /**
     * Sends the spinner's selected position to the presenter. This includes
     * AdapterView.INVALID_POSITION when nothing is selected.
     */
    private InverseBindingListener provinceListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int presenterProvinceSelectionInProvinceSpinner = provinceSpinner.getSelectedItemPosition();
            // localize variables for thread safety
            PersonalInfoViewModel memberPresenter = presenter;

            if (memberPresenter != null) {

                memberPresenter.setProvinceSelection(presenterProvinceSelectionInProvinceSpinner);
            }
        }
    };
    /**
     * Writes the last name back to the current employee through setSurname. A null employee drops
     * the edit.
     */
    private InverseBindingListener surnameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(lastnameEditTextItem);
            // localize variables for thread safety
            Employee user = PersonalInfoFormBinding.this.user;

            if (user != null) {

                user.setSurname(callbackArg_0);
            }
        }
    };

}
