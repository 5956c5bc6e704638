/*
 * Base binding for the personal-info edit form. It keeps the eleven view references a screen uses
 * to read and fill the form, and declares setters for a PersonalInfoViewModel and an Employee. The
 * stored field names differ from the constructor parameter names; for example, surnameInput is
 * kept as lastnameEditTextItem and postalCodeInput as postalEditTextItem. A subclass must
 * therefore pass views in the declared parameter order.
 */
package ca.brinera.mobile.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel;
import ca.brinera.mobile.feature.personalinfo.model.Employee;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Base binding for fragment_edit_personal_info. It keeps the text inputs, headerText,
 * formContainer and provinceSpinner. The layouts, recyclerView, profileImage and photoButton are
 * received but not stored.
 */
public abstract class EditPersonalInfoFragmentBinding extends ViewDataBinding {
  /**
   * Set from the addressLine1Input argument. Like every public field here, it is final and
   * assigned once in the constructor.
   */
  public final TextInputEditText addressline1EditTextItem;

  public final TextInputEditText addressline2EditTextItem;

  public final TextInputEditText cityEditTextItem;

  public final TextInputEditText countryEditTextItem;

  public final TextView headerText;

  public final TextInputEditText givennameEditTextItem;

  public final TextInputEditText initialEditTextItem;

  public final LinearLayout formContainer;

  public final TextInputEditText postalEditTextItem;

  /**
   * Set from the provinceSpinner argument. Unlike the other inputs it is a Spinner, so its value
   * is a selection, not typed text.
   */
  public final Spinner provinceSpinner;

  /**
   * Set from the surnameInput argument despite the different name.
   */
  public final TextInputEditText lastnameEditTextItem;

  /**
   * presenter and user change only through the abstract setters below.
   */
  protected PersonalInfoViewModel presenter;

  protected Employee user;

  /**
   * Views are passed by position, so swapping two TextInputEditText or TextInputLayout arguments
   * still compiles but fills the wrong fields.
   */
  protected EditPersonalInfoFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputEditText addressLine1Input,
      TextInputLayout addressLine1TextInputLayout, TextInputEditText addressLine2Input,
      TextInputLayout addressLine2TextInputLayout, ConstraintLayout addressWrapper,
      TextInputEditText cityInput, TextInputLayout cityTextInputLayout, RecyclerView recyclerView,
      TextInputEditText countryInput, TextInputLayout countryTextInputLayout,
      RoundedImageView profileImage, TextView headerText, TextInputEditText givenNameInput,
      TextInputLayout givenNameTextInputLayout, TextInputEditText initialInput,
      TextInputLayout initialTextInputLayout, LinearLayout formContainer, MaterialButton photoButton,
      TextInputEditText postalCodeInput, TextInputLayout postalCodeTextInputLayout,
      ConstraintLayout topWrapperLayout, Spinner provinceSpinner, TextInputEditText surnameInput,
      TextInputLayout surnameTextInputLayout) {
    // The local field count goes unchanged to ViewDataBinding, which sizes its field-observer
    // slots from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.addressline1EditTextItem = addressLine1Input;
    this.addressline2EditTextItem = addressLine2Input;
    this.cityEditTextItem = cityInput;
    this.countryEditTextItem = countryInput;
    this.headerText = headerText;
    this.givennameEditTextItem = givenNameInput;
    this.initialEditTextItem = initialInput;
    this.formContainer = formContainer;
    this.postalEditTextItem = postalCodeInput;
    this.provinceSpinner = provinceSpinner;
    this.lastnameEditTextItem = surnameInput;
  }

  /**
   * Takes the view model for the presenter field; the subclass decides how it is stored and when
   * the views refresh.
   */
  public abstract void setPresenter(PersonalInfoViewModel presenter);

  /**
   * Named after Employee, while the protected field of that type is called user.
   */
  public abstract void setEmployee(Employee employee);
}
