/*
 * Base for a profile screen binding that holds an employee and exposes three views: a name text,
 * an address text and the root layout. Subclasses must supply setEmployee and setViewModel. The
 * constructor accepts many other views but keeps only these three.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel;
import ca.brinera.mobile.feature.personalinfo.model.Employee;

import com.makeramen.roundedimageview.RoundedImageView;

public abstract class ProfileBindingBase extends ViewDataBinding {
    /**
     * Protected so that a subclass's setEmployee can store it. Nothing in this class reads it.
     */
    protected Employee employee;
    public final TextView nameTextId;
    public final ConstraintLayout rootLayout;
    public final TextView addressTextView;
    public abstract void setEmployee(Employee employee);
    public abstract void setViewModel(PersonalInfoViewModel viewModel);
    /**
     * Only nameTextId, rootLayout and addressTextView are kept. Every other argument is dropped
     * after the call.
     */
    protected ProfileBindingBase(Object _bindingComponent, View _root,
        int _localFieldCount, TextView addressHeaderTextView,  TextView nameTextId,  ConstraintLayout addressWrapper,  ConstraintLayout emailsWrapper,  RecyclerView emailsRecyclerView,  View greyDivider1,  View greyDivider2,  RecyclerView phoneNumbersRecyclerView,  ConstraintLayout phoneNumbersWrapper,  RoundedImageView photoImageView,  View profileDivider,  ConstraintLayout profilePageTopWrapper,  ConstraintLayout rootLayout,  TextView addressTextView,  ConstraintLayout topWrapperLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameTextId = nameTextId;
        this.rootLayout = rootLayout;
        this.addressTextView = addressTextView;
    }
}
