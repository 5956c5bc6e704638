/*
 * Loads the employee and photo through a PersonalInfoApi and publishes them, with session-expiry,
 * error and saved events, as LiveData that the screens observe. Every service reply except the
 * photo fetch passes checkResult before state changes. Editing is a separate phase: startEditing
 * copies the loaded employee and splits its numbered phone and email slots into row lists, the
 * form edits the rows and the copy, validateRows marks errors, and saveEmployee packs the rows
 * back into the slots before sending. Province and country changes reach the bound form through
 * the PropertyChangeRegistry.
 */
package ca.brinera.mobile.feature.personalinfo

import android.graphics.Bitmap
import android.text.InputType
import android.util.Patterns
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.personalinfo.model.ContactInfo
import ca.brinera.mobile.feature.personalinfo.model.Employee
import ca.brinera.mobile.feature.shared.BaseViewModel
import ca.brinera.mobile.feature.shared.model.Event
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.NetworkConnection
import ca.brinera.mobile.feature.shared.model.PhotoData
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.shared.model.ResultStatusCode

/**
 * Holds the employee of the personal info screens and, while the edit screen is open, the copy
 * being edited. It is the edit form's presenter: the form observes provinceSelection (field 4) and
 * countryInput (field 1) through the Observable callbacks.
 */
class PersonalInfoViewModel @JvmOverloads constructor(populate: Boolean = true) : BaseViewModel(),
    Observable {
    override var menuItem: MenuItem? = null
        set(value) {
            field = value
            (personalInfoService as? PersonalInfoService)?.selectedMenuItem = value
        }
    /**
     * Set in init when populate is true; otherwise it must be assigned before any load, upload,
     * delete or save call, since a lateinit read before that throws.
     */
    lateinit var personalInfoService: PersonalInfoApi
    private val callbacks = PropertyChangeRegistry()
    private val employeeData = MutableLiveData<Employee?>()
    private val photo = MutableLiveData<Bitmap?>()
    private val sessionExpired = MutableLiveData<Event<Unit>>()
    private val errorMessages = MutableLiveData<Event<String?>>()
    private val savedEvents = MutableLiveData<Event<Unit>>()

    /** The copy of the employee the edit screen changes; saved with saveEmployee. */
    var editedEmployee: Employee? = null
    /** The phone and email rows of the edit screen, in the order they are shown. */
    val phoneRows = mutableListOf<ContactInfo>()
    val emailRows = mutableListOf<ContactInfo>()

    init {
        if (populate) {
            // Injection must come first: the service is built from context and startParam, which
            // it fills.
            App.component.inject(this)
            personalInfoService = PersonalInfoService(context, startParam)
        }
    }

    fun employee(): LiveData<Employee?> = employeeData
    fun photoBitmap(): LiveData<Bitmap?> = photo
    fun sessionExpiredEvent(): LiveData<Event<Unit>> = sessionExpired
    fun errorMessageEvent(): LiveData<Event<String?>> = errorMessages
    fun savedEvent(): LiveData<Event<Unit>> = savedEvents

    private fun isOffline() = network.getNetworkConnection() == NetworkConnection.NONE

    /**
     * The message that stands in for opening the edit screen: offline, or no employee loaded yet.
     */
    fun pendingSnackbarRes(): Int? = when {
        // Offline is checked first, so with no connection the message is always the connection
        // one, loaded or not.
        isOffline() -> R.string.internet_connection_required
        employeeData.value == null -> R.string.loading_please_wait
        else -> null
    }

    /**
     * An expired session and errors are posted as events; true only for a usable result.
     */
    private fun checkResult(result: Result<*>): Boolean {
        if (result.status == ResultStatusCode.UNAUTHORIZED) {
            sessionExpired.postValue(Event(Unit))
            return false
        }
        if (result.status == ResultStatusCode.ERROR) {
            errorMessages.postValue(Event(result.message))
            return false
        }
        // Any status besides UNAUTHORIZED and ERROR counts as usable.
        return true
    }

    fun loadEmployee() {
        if (isOffline()) {
            errorMessages.postValue(Event(context.getString(R.string.internet_connection_required)))
            return
        }
        // The photo is asked for once the employee is back, so two requests never wait on one
        // token refresh together.
        personalInfoService.fetchEmployee { result ->
            if (checkResult(result)) {
                // postValue lands on the main thread later, so employeeData.value may still hold
                // the old employee while loadPhoto runs.
                employeeData.postValue(result.value)
                loadPhoto()
            }
        }
    }

    fun loadPhoto() {
        // With pictures hidden the photo is cleared without a request.
        if (!companySettings.showPicture) {
            photo.postValue(null)
            return
        }
        // Only SUCCESS replaces the photo; any other reply keeps the last one and raises no event,
        // unlike the calls that go through checkResult.
        personalInfoService.fetchPhoto { result ->
            if (result.status == ResultStatusCode.SUCCESS) photo.postValue(result.value)
        }
    }

    /** A picture may change when allowed, and only while there is none when only the first is. */
    fun canChangePhoto() = companySettings.enablePictureChange &&
            (!companySettings.pictureChangeFirstTimeOnly || photo.value == null)

    fun uploadPhoto(bitmap: Bitmap) {
        val data = PhotoData()
        data.contentType = "image/jpeg"
        data.dataBase64 = data.encodeData(bitmap)
        personalInfoService.uploadPhoto(data) { result ->
            if (checkResult(result)) {
                // The photo shows the uploaded bitmap only after the server accepts it; on failure
                // the old photo stays.
                photo.postValue(bitmap)
                setBitmap(bitmap)
            }
        }
    }

    fun removePhoto() {
        // Without an employee number an empty one is sent.
        personalInfoService.deletePhoto(startParam.empNo ?: "") { result ->
            if (checkResult(result)) {
                photo.postValue(null)
                setBitmap(null)
            }
        }
    }

    // ---- edit form ----------------------------------------------------------------------------

    fun getProvinces(): List<String> = RegionCode.values().map { context.getString(it.labelRes) }

    /** The position of the edited province; outside North America when it is not listed. */
    fun getProvinceSelection(): Int {
        // Matching is by enum name after uppercasing, so a stored lowercase code still finds its
        // entry; a null or unlisted province gives ZZ's position, and getProvinces lists labels in
        // this same order.
        val province = editedEmployee?.province?.uppercase()
        val index = RegionCode.values().indexOfFirst { it.name == province }
        return if (index >= 0) index else RegionCode.ZZ.ordinal
    }

    fun setProvinceSelection(position: Int) {
        val employee = editedEmployee ?: return
        // A negative position, as a spinner with nothing selected reports, is ignored, and so is
        // the current one, so a value the form echoes back triggers no second notify.
        if (position < 0 || position == getProvinceSelection()) return
        // The province is stored as the enum name, so a lowercase value read in is saved
        // uppercase; a position past the last entry throws.
        employee.province = RegionCode.values()[position].name
        callbacks.notifyCallbacks(this, PROVINCE_SELECTION, null)
    }

    fun getCountryInput(): String? = editedEmployee?.country

    fun setCountryInput(country: String?) {
        val employee = editedEmployee ?: return
        // Same guard as the province: an unchanged country notifies nothing.
        if (employee.country == country) return
        employee.country = country
        callbacks.notifyCallbacks(this, COUNTRY_INPUT, null)
    }

    /**
     * Starts editing a copy of the loaded employee and builds its phone and email rows.
     */
    fun startEditing(): Employee? {
        // Returns null and leaves editedEmployee and the rows as they were when nothing has loaded
        // yet.
        val employee = employeeData.value?.copy() ?: return null
        editedEmployee = employee
        phoneRows.clear()
        emailRows.clear()
        // Blank slots are skipped, so rows close up: numbers in slots 1 and 3 become rows 0 and 1,
        // and saving writes them back to slots 1 and 2.
        listOf(
            employee.phoneNumber1 to employee.phoneType1, employee.phoneNumber2 to employee.phoneType2,
            employee.phoneNumber3 to employee.phoneType3, employee.phoneNumber4 to employee.phoneType4
        ).filter { !it.first.isNullOrBlank() }.forEach { phoneRows.add(phoneRow(it.first, it.second)) }
        // The primary address leads the email rows and takes PRIMARY's code as its type.
        if (!employee.email.isNullOrBlank()) emailRows.add(emailRow(employee.email, EmailType.PRIMARY.value.first))
        listOf(
            employee.email1 to employee.emailType1, employee.email2 to employee.emailType2,
            employee.email3 to employee.emailType3, employee.email4 to employee.emailType4,
            employee.email5 to employee.emailType5
        ).filter { !it.first.isNullOrBlank() }.forEach { emailRows.add(emailRow(it.first, it.second)) }
        // Field 0 tells the binding that every property changed, so the form reads the new copy in
        // full.
        callbacks.notifyCallbacks(this, 0, null)
        return employee
    }

    fun phoneRow(value: String?, type: Int?): ContactInfo {
        // Types are offered as code and label pairs; a null type or one not among the codes falls
        // back to NONE's code.
        val types = PhoneType.values().map { Pair(it.codeAndLabel.first, context.getString(it.codeAndLabel.second)) }
        return ContactInfo(type?.takeIf { t -> types.any { it.first == t } } ?: PhoneType.NONE.codeAndLabel.first, value,
            context.getString(R.string.phone_number), types, companySettings.disablePhoneLabels).apply {
            inputType = InputType.TYPE_CLASS_PHONE
        }
    }

    fun emailRow(value: String?, type: Int?): ContactInfo {
        // The setting is a comma list of type codes; entries that are not integers are dropped, so
        // " 2, x,3" gives [2, 3], and no setting gives an empty list.
        val readOnlyTypes = companySettings.personalDataReadOnlyEmailTypes?.split(",")
            ?.mapNotNull { it.trim().toIntOrNull() } ?: listOf()
        val primary = type == EmailType.PRIMARY.value.first
        // The primary address has no type of its own: its one type is shown, never chosen, and
        // the other addresses can't take it.
        val types = EmailType.values().filter { (it == EmailType.PRIMARY) == primary }
            .map { Pair(it.value.first, context.getString(it.value.second)) }
        // The read-only check uses the type as passed, before any fallback, so a row made with a
        // null type is never read-only, while a primary row always is.
        val readOnly = primary || readOnlyTypes.contains(type)
        // A null type or one not offered falls back to WORK's code; a primary row can't hit this,
        // since being primary means its type is PRIMARY's code.
        return ContactInfo(type?.takeIf { t -> types.any { it.first == t } } ?: EmailType.WORK.value.first, value,
            context.getString(R.string.email), types, readOnly).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // Only the read-only list bars deleting, so a primary row can be deleted unless its
            // type is in that list.
            allowDelete = !readOnlyTypes.contains(type)
        }
    }

    /** Phone slots hold four numbers; email slots five typed addresses besides the primary one. */
    fun canAddPhone() = phoneRows.size < 4
    /**
     * The primary row does not count, so up to six email rows can exist.
     */
    fun canAddEmail() = emailRows.count { it.type != EmailType.PRIMARY.value.first } < 5

    /**
     * Marks rows with an invalid value; true when every row is valid.
     */
    fun validateRows(): Boolean {
        // Every row's error is rewritten, so a row fixed since the last attempt loses its old
        // message.
        phoneRows.forEach {
            // A blank row, including a just-added empty one, is invalid, so it must be filled or
            // removed before saving.
            it.error = if (it.value.isNullOrBlank() || !Patterns.PHONE.matcher(it.value!!).matches())
                context.getString(R.string.invalid_phone_number) else null
        }
        emailRows.forEach {
            // Emails are trimmed before matching, as saving trims them; phone numbers are matched
            // as typed.
            it.error = if (it.value.isNullOrBlank() || !Patterns.EMAIL_ADDRESS.matcher(it.value!!.trim()).matches())
                context.getString(R.string.invalid_email) else null
        }
        return (phoneRows + emailRows).all { it.error == null }
    }

    /**
     * Writes the rows back into the edited employee's slots and sends it. On success the shown
     * employee and the drawer's name follow, and savedEvent fires.
     */
    fun saveEmployee() {
        // Nothing is sent when editing never started.
        val employee = editedEmployee ?: return
        if (isOffline()) {
            errorMessages.postValue(Event(context.getString(R.string.internet_connection_required)))
            return
        }
        // Four empty pairs are appended so indexes 0 to 3 always exist: with two rows, slots 3 and
        // 4 get an empty number and type 0, clearing numbers that were removed.
        val phones = phoneRows.map { Pair(it.value?.trim(), it.type) } + List(4) { Pair("", 0) }
        employee.phoneNumber1 = phones[0].first
        employee.phoneType1 = phones[0].second
        employee.phoneNumber2 = phones[1].first
        employee.phoneType2 = phones[1].second
        employee.phoneNumber3 = phones[2].first
        employee.phoneType3 = phones[2].second
        employee.phoneNumber4 = phones[3].first
        employee.phoneType4 = phones[3].second
        // The first primary row fills email; with none, email is sent empty.
        employee.email = emailRows.firstOrNull { it.type == EmailType.PRIMARY.value.first }?.value?.trim() ?: ""
        // Same padding for the five typed slots, in row order.
        val emails = emailRows.filter { it.type != EmailType.PRIMARY.value.first }
            .map { Pair(it.value?.trim(), it.type) } + List(5) { Pair("", 0) }
        employee.email1 = emails[0].first
        employee.emailType1 = emails[0].second
        employee.email2 = emails[1].first
        employee.emailType2 = emails[1].second
        employee.email3 = emails[2].first
        employee.emailType3 = emails[2].second
        employee.email4 = emails[3].first
        employee.emailType4 = emails[3].second
        employee.email5 = emails[4].first
        employee.emailType5 = emails[4].second
        personalInfoService.saveEmployee(employee) { result ->
            if (checkResult(result)) {
                // The sent copy becomes the shown employee; editedEmployee still points to it.
                employeeData.postValue(employee)
                // A missing name part is left out: with no given name and surname Roy this saves
                // Roy.
                saveEmployeeName("${employee.givenName ?: ""} ${employee.surname ?: ""}".trim())
                savedEvents.postValue(Event(Unit))
            }
        }
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        // The binding registers here, so the notifyCallbacks calls in the setters and startEditing
        // reach it.
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    companion object {
        /** Field ids the edit form's binding listens for. */
        const val COUNTRY_INPUT = 1
        /**
         * These ids must stay equal to the ones the form's binding checks, or the form stops
         * updating on those fields.
         */
        const val PROVINCE_SELECTION = 4
    }
}
