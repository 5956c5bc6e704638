/*
 * Binds one ContactInfo to an editable contact row in both directions. From model to view,
 * executeBindings reads the hint, error, value, max length, input type, type list, type position
 * and the read-only and delete flags, then applies them to the text field, the label, the spinner
 * and the delete button. From view to model, two inverse listeners copy the edited text and the
 * chosen spinner position back into the ContactInfo. Delete clicks and each text change go to the
 * ContactInfo's own handlers. setContactInfo and invalidateAll set bits in mDirtyFlags and request
 * a rebind, and executeBindings takes and clears them under the lock.
 */
package ca.brinera.mobile.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import ca.brinera.mobile.dialog.TextInputLayoutUtilsKt;
import ca.brinera.mobile.feature.personalinfo.model.ContactInfo;
import ca.brinera.mobile.generated.callback.ClickCallback;
import ca.brinera.mobile.generated.callback.TextChangeCallback;

import com.google.android.material.button.MaterialButton;

public class ContactInfoBindingImpl extends ContactInfoBinding implements ClickCallback.ClickHandler, TextChangeCallback.TextChangeHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    private final LinearLayout rootLayout;
    private final MaterialButton deleteButton;
    /**
     * Bit 0x1 marks a new ContactInfo and bit 0x2 a full rebind; the constructor's invalidateAll
     * leaves only 0x2 set.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener clickCallback;
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged textChangeCallback;

    public ContactInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots are mapped: 0 root, 1 delete button, 2 spinner, 3 type label, 4 input layout,
        // 5 edit text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ContactInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.google.android.material.textfield.TextInputLayout) bindings[4]
                , (com.google.android.material.textfield.TextInputEditText) bindings[5]
                , (TextView) bindings[3]
                , (Spinner) bindings[2]
        );
        // Clears the tag that marked each bound view in the layout, now that every view has been
        // found.
        this.inputLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.deleteButton = (MaterialButton) bindings[1];
        this.deleteButton.setTag(null);
        this.inputEditText.setTag(null);
        this.typeLabel.setTag(null);
        this.typeSpinner.setTag(null);
        setRootTag(root);
        // listeners
        clickCallback = new ClickCallback(
                this,
                1
        );
        // The numbers 1 and 2 are passed back to the handlers as _internalCallbackNum. Each
        // handler interface here has only one source, so the handlers never check the number.
        textChangeCallback = new TextChangeCallback(
            this,
            2
        );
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
            // Assigns rather than ORs, since 0x2 alone makes executeBindings redo every view and
            // reattach the listeners.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 3 is this binding's id for the contactInfo variable; other ids return false.
        if (3 == variableId) {
            setContactInfo((ContactInfo) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
        synchronized (this) {
            // Only the model bit is added; listener wiring stays as it is because 0x2 is not set
            // here.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The field is read once, so the whole pass works on one ContactInfo even if
        // setContactInfo replaces it midway.
        ca.brinera.mobile.feature.personalinfo.model.ContactInfo contactInfo = this.contactInfo;

        java.util.List<java.lang.String> typeDescriptions = null;
        java.lang.String contactInfoHint = null;
        int contactInfoInputType = 0;
        int contactInfoMaxLength = 0;
        int contactInfoMaxLengthInt = 0;
        int deleteButtonVisibility = 0;
        java.lang.String contactInfoError = null;
        int typeLabelVisibility = 0;
        java.lang.String contactInfoValue = null;
        boolean contactInfoTypeIsReadOnly = false;
        int typeSpinnerVisibility = 0;
        boolean contactInfoAllowDelete = false;
        int typePosition = 0;
        java.lang.String typeDescription = null;

        // With no ContactInfo bound, the defaults below apply. Text, hint and error are null and
        // the position is 0. The spinner is shown and the label hidden, and the delete button is
        // invisible.
        if ((dirtyFlags & 0x3L) != 0) {

            if (contactInfo != null) {
                // read contactInfo.typeDescriptions
                typeDescriptions = contactInfo.getTypeDescriptions();
                // read contactInfo.hint
                contactInfoHint = contactInfo.getHint();
                // read contactInfo.typeIsReadOnly
                contactInfoTypeIsReadOnly = contactInfo.getTypeIsReadOnly();
                // read contactInfo.inputType
                contactInfoInputType = contactInfo.getInputType();
                // read contactInfo.maxLength
                contactInfoMaxLength = contactInfo.getMaxLength();
                // read contactInfo.typePosition
                typePosition = contactInfo.getTypePosition();
                // read contactInfo.error
                contactInfoError = contactInfo.getError();
                // read contactInfo.value
                contactInfoValue = contactInfo.getValue();
                // read contactInfo.typeDescription
                typeDescription = contactInfo.getTypeDescription();
                // read contactInfo.allowDelete
                contactInfoAllowDelete = contactInfo.getAllowDelete();
            }
            // These extra bits record which branch applied: 0x20 and 0x80 for a read-only type,
            // 0x10 and 0x40 otherwise. They live only in the local copy, not in mDirtyFlags.
            if ((dirtyFlags & 0x3L) != 0) {
                if (contactInfoTypeIsReadOnly) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
            }
            // Likewise, 0x8 records allowDelete true and 0x4 records false.
            if ((dirtyFlags & 0x3L) != 0) {
                if (contactInfoAllowDelete) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }

            contactInfoMaxLengthInt = contactInfoMaxLength;

            // Exactly one of the two is shown: a read-only type appears as text in the label, an
            // editable one through the spinner.
            typeLabelVisibility = contactInfoTypeIsReadOnly ? android.view.View.VISIBLE : android.view.View.GONE;
            typeSpinnerVisibility = contactInfoTypeIsReadOnly ? android.view.View.GONE : android.view.View.VISIBLE;
            // Boxing and then safeUnbox return the same number, so a maxLength of 40 stays 40.
            contactInfoMaxLength = ViewDataBinding.safeUnbox(java.lang.Integer.valueOf(contactInfoMaxLengthInt));
            // INVISIBLE rather than GONE keeps the delete button's space in the row, so the row's
            // layout does not shift when deletion is not allowed.
            deleteButtonVisibility = contactInfoAllowDelete ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextInputLayoutUtilsKt.showError(this.inputLayout,
                    contactInfoError);
            this.inputLayout.setHint(contactInfoHint);
            this.deleteButton.setVisibility(deleteButtonVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.inputEditText, contactInfoMaxLength);
            // TextViewBindingAdapter.setText leaves the view alone when its text already matches.
            // Because of this, the value that valueInverseListener writes back does not reset the
            // field or loop through the watcher.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputEditText, contactInfoValue);
            this.typeLabel.setVisibility(typeLabelVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.typeLabel, typeDescription);
            androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(this.typeSpinner, typeDescriptions);
            // Entries are set before the selection so that the position indexes the new list.
            androidx.databinding.adapters.AdapterViewBindingAdapter.setSelectedItemPosition(this.typeSpinner, typePosition);
            this.typeSpinner.setVisibility(typeSpinnerVisibility);
            if (ViewDataBinding.getBuildSdkInt() >= 3) {
                this.inputEditText.setInputType(contactInfoInputType);
            }
        }
        // Attached only on a full rebind. The listeners read this.contactInfo when they fire, so
        // swapping the ContactInfo needs no reattachment.
        if ((dirtyFlags & 0x2L) != 0) {
            this.deleteButton.setOnClickListener(this.clickCallback);
            // Each text change notifies both textChangeCallback and valueInverseListener; the null
            // arguments leave the before-change and after-change callbacks unset.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputEditText, null, this.textChangeCallback, null, this.valueInverseListener);
            // Selecting a spinner item runs typeInverseListener; the two nulls leave the selected
            // and nothing-selected callbacks unset.
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.typeSpinner, null, null, this.typeInverseListener);
        }
    }
    @Override
    public final void onClick(int _internalCallbackNum, View view1) {
        // Delete clicks go to the bound ContactInfo; with none bound, the click does nothing.
        ContactInfo contactInfo = this.contactInfo;
        boolean contactInfoNotNull = (contactInfo != null);
        if (contactInfoNotNull) {
            contactInfo.onClick();
        }
    }
    @Override
    public final void onTextChanged(int _internalCallbackNum, CharSequence charSequence, int start, int before, int count) {
        ContactInfo contactInfo = this.contactInfo;
        boolean contactInfoNotNull = (contactInfo != null);
        if (contactInfoNotNull) {
            // Only the input layout is handed over; the changed text and its offsets are not
            // forwarded.
            contactInfo.onTextChanged(this.inputLayout);
        }
    }
    // writes the edited text back into contactInfo.value
    private androidx.databinding.InverseBindingListener valueInverseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The field's current text as a String; when no ContactInfo is bound, the edit is not
            // stored anywhere.
            java.lang.String callbackArg = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ContactInfoBindingImpl.this.inputEditText);
            ca.brinera.mobile.feature.personalinfo.model.ContactInfo contactInfo = ContactInfoBindingImpl.this.contactInfo;
            boolean contactInfoNotNull = (contactInfo) != (null);
            if (contactInfoNotNull) {
                contactInfo.setValue(callbackArg);
            }
        }
    };
    // writes the selected spinner position back into contactInfo.typePosition
    private androidx.databinding.InverseBindingListener typeInverseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The spinner's current position; when no ContactInfo is bound, it is dropped.
            int callbackArg = ContactInfoBindingImpl.this.typeSpinner.getSelectedItemPosition();
            ca.brinera.mobile.feature.personalinfo.model.ContactInfo contactInfo = ContactInfoBindingImpl.this.contactInfo;
            boolean contactInfoNotNull = (contactInfo) != (null);
            if (contactInfoNotNull) {
                contactInfo.setTypePosition(callbackArg);
            }
        }
    };
}
