/*
 * Shows an employee's profile: a photo, bound fields, and separate email and phone lists, each fed
 * by its own KeyValueAdapter. The view model is shared at activity scope and keyed by the menu id
 * from the navigation arguments. Observers registered in onCreate push data into the views.
 * onResume turns on the host's loading indicator and asks for a reload, and the employee and error
 * observers turn it off again.
 */
package ca.brinera.mobile.feature.personalinfo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.binding.ProfileBindingBase
import ca.brinera.mobile.dialog.UiUtils
import ca.brinera.mobile.feature.personalinfo.model.Employee
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.LoadingView
import ca.brinera.mobile.feature.shared.model.Event
import ca.brinera.mobile.util.ActivityUtils
import ca.brinera.mobile.util.getTintedDrawable
import ca.brinera.mobile.util.showSnackbar
import com.makeramen.roundedimageview.RoundedImageView

class PersonalInfoFragment : BaseFragment() {

    private lateinit var viewModel: PersonalInfoViewModel
    private lateinit var binding: ProfileBindingBase
    /**
     * Set by casting the host in onAttach; a host that does not implement LoadingView makes that
     * cast throw ClassCastException.
     */
    private lateinit var listener: LoadingView
    private lateinit var emailsRecycleAdapter: KeyValueAdapter
    private lateinit var phoneNumbersRecycleAdapter: KeyValueAdapter

    /**
     * Built on first use from the fragment's context; if that first access happens with no
     * context, lazy keeps the null result.
     */
    private val placeholder: Drawable? by lazy {
        context?.let {
            it.getTintedDrawable(
                R.drawable.ic_profileplaceholder,
                R.color.gray_light
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as LoadingView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val safeArgs: PersonalInfoFragmentArgs = PersonalInfoFragmentArgs.fromBundle(arguments)
        // pageIndex comes from BaseFragment; it becomes the view model key here and is passed on
        // to the edit screen.
        pageIndex = safeArgs.menuId
        // Scoped to the activity and keyed by pageIndex, so the instance and its loaded data
        // outlive this fragment's own lifecycle.
        viewModel = ViewModelProviders.of(this.activity!!)
            .get(pageIndex.toString(), PersonalInfoViewModel::class.java)

        viewModel.sessionExpiredEvent().observe(this, sessionExpiredObserver)
        viewModel.errorMessageEvent().observe(this, errorMessageObserver)

        // A null bitmap shows the tinted placeholder; any other value replaces it.
        viewModel.photoBitmap().observe(this, object : Observer<Bitmap?> {
            override fun onChanged(bitmap: Bitmap?) {
                if (bitmap == null) {
                    requireView().findViewById<RoundedImageView>(R.id.photo_image_view)
                        .setImageDrawable(placeholder)
                } else {
                    requireView().findViewById<RoundedImageView>(R.id.photo_image_view)
                        .setImageBitmap(bitmap)
                }
            }
        })

        // Each emission rebinds the fields and refills both lists when an employee is present, and
        // it clears the loading indicator even for null.
        viewModel.employee().observe(this, object : Observer<Employee?> {
            override fun onChanged(t: Employee?) {
                binding.setEmployee(t)

                t?.let { t1 ->
                    populateContactLists(
                        t1,
                        emailsRecycleAdapter,
                        phoneNumbersRecycleAdapter,
                        true,
                        true
                    )
                }

                listener.setLoading(false)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setHasOptionsMenu(true)
        binding = DataBindingUtil.inflate<ProfileBindingBase>(
            inflater,
            R.layout.fragment_personal_info,
            container,
            false
        )
        binding.setViewModel(viewModel)
        // Binds any employee already cached in the view model, so the fields are filled before the
        // reload started in onResume finishes.
        binding.setEmployee(viewModel.employee().value)
        binding.lifecycleOwner = activity
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (viewModel.allowModify()) {
            val menuItem = menu.add(R.string.edit)
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menuItem.setOnMenuItemClickListener {
                // A pending message from the view model is shown as a snackbar and navigation is
                // skipped; otherwise the edit screen opens with the same menu id.
                viewModel.pendingSnackbarRes()?.let {
                    view.showSnackbar(it)
                    return@setOnMenuItemClickListener true
                }
                val action =
                    PersonalInfoFragmentDirections.toEditPersonalInfo().setMenuId(pageIndex)
                Navigation.findNavController(view!!).navigate(action)
                return@setOnMenuItemClickListener true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapters must exist before the employee observer uses them; LiveData delivers to
        // that observer only once the fragment is started, which is after this method.
        val mEmailsRecylerView: RecyclerView =
            requireView().findViewById(R.id.emails_recyclerview)
        val emailsLayoutManager = LinearLayoutManager(activity)
        emailsLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mEmailsRecylerView.layoutManager = emailsLayoutManager
        emailsRecycleAdapter = KeyValueAdapter()
        mEmailsRecylerView.adapter = emailsRecycleAdapter
        // Nested scrolling is off so these lists scroll with the enclosing layout instead of on
        // their own.
        mEmailsRecylerView.isNestedScrollingEnabled = false
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        mEmailsRecylerView.addItemDecoration(dividerItemDecoration)

        val mPhoneNumbersRecylerView: RecyclerView =
            requireView().findViewById(R.id.phone_numbers_recyclerview)
        val phoneNumbersLayoutManager = LinearLayoutManager(activity)
        phoneNumbersLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mPhoneNumbersRecylerView.layoutManager = phoneNumbersLayoutManager
        phoneNumbersRecycleAdapter = KeyValueAdapter()
        mPhoneNumbersRecylerView.adapter = phoneNumbersRecycleAdapter
        mPhoneNumbersRecylerView.isNestedScrollingEnabled = false
        val phoneNumbersDividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        mPhoneNumbersRecylerView.addItemDecoration(phoneNumbersDividerItemDecoration)

        // The photo starts as the placeholder until the photo observer delivers a bitmap.
        requireView().findViewById<RoundedImageView>(R.id.photo_image_view)
            .setImageDrawable(placeholder)
    }


    /**
     * Builds (address, label) pairs for each list. A type code that matches no enum entry, or a
     * missing context, gives an empty label instead of dropping the entry.
     */
    private fun populateContactLists(
        employee: Employee,
        emailsAdapter: KeyValueAdapter,
        phoneAdapter: KeyValueAdapter,
        populateEmails: Boolean,
        populatePhones: Boolean
    ) {
        // Emails are refreshed only when there is at least one; with none, the list keeps its
        // previous items and stays visible, unlike the phone section below.
        if (employee.getEmailCount() > 0 && populateEmails) {
            val list: MutableList<Pair<String?, String>> = mutableListOf()
            employee.getValidEmailsWithTypes()!!.forEach {
                // Example: an entry whose second value is 1 matches WORK and becomes (address,
                // text of R.string.work); a code of 9 matches nothing and gets an empty label.
                val emailTypeForCode = EmailType.values().firstOrNull { emailType ->
                    it.second == emailType.value.first
                }
                val labelForValue = if (emailTypeForCode != null) {
                    context?.getString(emailTypeForCode.value.second)
                } else {
                    ""
                }
                list.add(Pair(it.first, labelForValue ?: ""))
            }
            emailsAdapter.setItems(list.toList())
            emailsAdapter.notifyDataSetChanged()
        }
        if (populatePhones) {
            if (employee.getCountPhoneNumbers() > 0) {
                val list: MutableList<Pair<String?, String>> = mutableListOf()
                employee.getValidPhoneNumbersWithTypes()!!.forEach {
                    // Phone codes are matched the same way, against PhoneType.codeAndLabel.
                    val phoneTypeForCode = PhoneType.values().firstOrNull { phoneType ->
                        it.second == phoneType.codeAndLabel.first
                    }
                    val labelForValue = if (phoneTypeForCode != null) {
                        context?.getString(phoneTypeForCode.codeAndLabel.second)
                    } else {
                        ""
                    }
                    list.add(Pair(it.first, labelForValue ?: ""))
                }
                phoneAdapter.setItems(list.toList())
                phoneAdapter.notifyDataSetChanged()
            } else {
                // With no phone numbers the whole phone section is hidden, and nothing in this
                // method shows it again.
                val phoneNumbersWrapper: ConstraintLayout =
                    requireView().findViewById(R.id.phone_numbers_wrapper)
                UiUtils.hideView(phoneNumbersWrapper)
            }
        }
    }

    /**
     * A session-expiry event shows a notice and logs the user out through the host activity.
     */
    private val sessionExpiredObserver = object : Observer<Event<Unit>> {
        override fun onChanged(t: Event<Unit>) {
            view.showSnackbar(R.string.expired_session)
            activity?.let {
                ActivityUtils.logout(it)
            }
        }
    }


    private val errorMessageObserver = object : Observer<Event<String?>> {
        override fun onChanged(t: Event<String?>) {
            // A null result shows no snackbar, but the loading indicator is cleared either way.
            t.handleEventArg()?.run { view.showSnackbar(this) }
            listener.setLoading(false)
        }
    }

    /**
     * Reloads each time the fragment resumes, for example on return from the edit screen; the
     * indicator stays on until the employee or error observer clears it.
     */
    override fun onResume() {
        super.onResume()
        listener.showBackButton(false)
        listener.setLoading(true)
        viewModel.loadEmployee()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
