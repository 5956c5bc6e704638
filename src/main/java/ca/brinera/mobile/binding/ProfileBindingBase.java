package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel;
import ca.brinera.mobile.feature.personalinfo.model.Employee;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Base for the profile screen. It stores the employee and keeps three of the views it receives.
 * Subclasses decide how setEmployee and setViewModel update the views.
 */
public abstract class ProfileBindingBase extends ViewDataBinding {
    protected Employee employee;
    public final TextView nameTextId;
    public final ConstraintLayout linearlayout1;
    public final TextView editContactInfo;
    public abstract void setEmployee(Employee employee);
    public abstract void setViewModel(PersonalInfoViewModel viewModel);
    protected ProfileBindingBase(Object _bindingComponent, View _root,
        int _localFieldCount, TextView headerTextView,  TextView nameTextId,  ConstraintLayout constraintLayout,  ConstraintLayout contactInfoLayout,  RecyclerView contactInfoRecyclerView,  View profilePageFullDivider,  View iconnewcontact,  RecyclerView addnewContactView,  ConstraintLayout contentLayout,  RoundedImageView editPhotoImageView,  View editPhotoLayout,  ConstraintLayout imageprofilelayout,  ConstraintLayout linearlayout1,  TextView editContactInfo,  ConstraintLayout profilePageTopWrapper) {
        // No contained binding is set here, since this base holds no included layout.
        super(_bindingComponent, _root, _localFieldCount);
        this.nameTextId = nameTextId;
        this.linearlayout1 = linearlayout1;
        this.editContactInfo = editContactInfo;
    }
}
