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
 * formContainer and provinceSpinner. The layouts, recyclerView, profileImage and saveButton are
 * received but not stored.
 */
public abstract class EditPersonalInfoFragmentBinding extends ViewDataBinding {
  public final TextInputEditText addressline1EditTextItem;

  public final TextInputEditText addressline2EditTextItem;

  public final TextInputEditText cityEditTextItem;

  public final TextInputEditText countryEditTextItem;

  public final TextView headerText;

  public final TextInputEditText givennameEditTextItem;

  public final TextInputEditText initialEditTextItem;

  public final LinearLayout formContainer;

  public final TextInputEditText postalEditTextItem;

  public final Spinner provinceSpinner;

  public final TextInputEditText lastnameEditTextItem;

  /**
   * presenter and user change only through the abstract setters below.
   */
  protected PersonalInfoViewModel presenter;

  protected Employee user;

  /**
   * Arguments are positional. Swapping two of the same type, such as two TextInputEditText, still
   * compiles but wires the wrong field.
   */
  protected EditPersonalInfoFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputEditText firstNameInput,
      TextInputLayout firstNameTextInputLayout, TextInputEditText lastNameInput,
      TextInputLayout lastNameTextInputLayout, ConstraintLayout personalInfoHeaderLayout,
      TextInputEditText phoneInput, TextInputLayout phoneTextInputLayout, RecyclerView recyclerView,
      TextInputEditText addressInput, TextInputLayout addressTextInputLayout,
      RoundedImageView profileImage, TextView headerText, TextInputEditText postalCodeInput,
      TextInputLayout cityTextInputLayout3, TextInputEditText cityInput,
      TextInputLayout cityTextInputLayout, LinearLayout formContainer, MaterialButton saveButton,
      TextInputEditText emailInput, TextInputLayout emailTextInputLayout,
      ConstraintLayout footerLayout, Spinner provinceSpinner, TextInputEditText countryInput,
      TextInputLayout countryTextInputLayout2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressline1EditTextItem = firstNameInput;
    this.addressline2EditTextItem = lastNameInput;
    this.cityEditTextItem = phoneInput;
    this.countryEditTextItem = addressInput;
    this.headerText = headerText;
    this.givennameEditTextItem = postalCodeInput;
    this.initialEditTextItem = cityInput;
    this.formContainer = formContainer;
    this.postalEditTextItem = emailInput;
    this.provinceSpinner = provinceSpinner;
    this.lastnameEditTextItem = countryInput;
  }

  public abstract void setPresenter(PersonalInfoViewModel presenter);

  public abstract void setEmployee(Employee employee);
}
