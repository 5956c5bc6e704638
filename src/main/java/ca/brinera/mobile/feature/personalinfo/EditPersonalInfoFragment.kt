/*
 * Edits personal info on a copy of the loaded employee held by an activity-scoped
 * PersonalInfoViewModel. onCreate wires the view model's saved, error and session events;
 * onCreateView asks it for a fresh copy and binds the form, and onViewCreated lists the phone and
 * email rows and observes the photo. refreshRows rebuilds the whole list whenever a row is added
 * or removed, and the save menu item validates the rows before sending. A photo arrives through
 * the EditPhotoListener callbacks and onActivityResult and is scaled before upload.
 */
package ca.brinera.mobile.feature.personalinfo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.R
import ca.brinera.mobile.binding.PersonalInfoFormBinding
import ca.brinera.mobile.dialog.BitmapUtils
import ca.brinera.mobile.feature.shared.BaseFragment
import ca.brinera.mobile.feature.shared.model.ButtonItem
import ca.brinera.mobile.feature.shared.model.RequestCode
import ca.brinera.mobile.feature.shared.model.SectionHeaderItem
import ca.brinera.mobile.util.logout
import ca.brinera.mobile.util.showSnackbar
import com.makeramen.roundedimageview.RoundedImageView

/**
 * The edit screen of personal info: a copy of the employee in the form, its phone and email rows,
 * and the photo. Saving sends the copy and goes back.
 */
class EditPersonalInfoFragment : BaseFragment(), EditPhotoListener {

    private lateinit var viewModel: PersonalInfoViewModel
    private lateinit var binding: PersonalInfoFormBinding
    private val contactAdapter = PersonalInfoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu id is both this screen's page index and the view model key, so this fragment
        // gets the same PersonalInfoViewModel, with its loaded employee, as any fragment of the
        // activity that uses the same id.
        pageIndex = PersonalInfoFragmentArgs.fromBundle(requireArguments()).menuId
        viewModel = ViewModelProviders.of(requireActivity())
            .get(pageIndex.toString(), PersonalInfoViewModel::class.java)
        // Observed with the fragment, not its view, and registered once per fragment; the back
        // stack pops only when handle returns false, so one save leaves the screen once.
        viewModel.savedEvent().observe(this, Observer {
            if (!it.handle()) Navigation.findNavController(requireView()).popBackStack()
        })
        viewModel.errorMessageEvent().observe(this, Observer { event ->
            event.handleEventArg()?.let { view.showSnackbar(it) }
        })
        viewModel.sessionExpiredEvent().observe(this, Observer {
            // The snackbar is shown first, then logout runs; with no activity attached nothing
            // logs out.
            if (!it.handle()) {
                view.showSnackbar(R.string.expired_session)
                activity?.logout()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu never runs and there is no save item.
        setHasOptionsMenu(true)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_edit_personal_info, container, false
        )
        // Every new view takes a fresh copy, so edits made in an earlier view of this fragment are
        // dropped; with no employee loaded the form binds null.
        val employee = viewModel.startEditing()
        binding.setPresenter(viewModel)
        binding.setEmployee(employee)
        binding.lifecycleOwner = viewLifecycleOwner
        val canChangeName = viewModel.companySettings.employeesCanChangeName
        binding.lastnameEditTextItem.isEnabled = canChangeName
        binding.givennameEditTextItem.isEnabled = canChangeName
        binding.initialEditTextItem.isEnabled = canChangeName
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.contact_info_recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = contactAdapter
            isNestedScrollingEnabled = false
        }
        // The rows exist only after startEditing in onCreateView, so the list is filled here, once
        // the adapter is attached.
        refreshRows()

        val photoButton = view.findViewById<View>(R.id.modify_photo_imagebutton)
        photoButton.setOnClickListener {
            EditPhotoDialogFragment().show(childFragmentManager, EditPhotoDialogFragment::class.java.name)
        }
        viewModel.photoBitmap().observe(viewLifecycleOwner, Observer { bitmap: Bitmap? ->
            val image = view.findViewById<RoundedImageView>(R.id.edit_photo_image_view)
            if (bitmap == null) image.setImageResource(R.drawable.ic_profileplaceholder)
            else image.setImageBitmap(bitmap)
            // Visibility is rechecked on every photo change because canChangePhoto reads the
            // photo: with first-time-only changes, a photo hides the button and removing it shows
            // the button again.
            photoButton.visibility = if (viewModel.canChangePhoto()) View.VISIBLE else View.GONE
        })
    }

    /**
     * Rebuilds the list: each section's header, its rows, and an add button while a slot is free.
     */
    private fun refreshRows() {
        // Example: with four phone rows canAddPhone is false, so the phone section ends without
        // its add button.
        val items = mutableListOf<Any>()
        items.add(SectionHeaderItem(getString(R.string.phone_numbers)))
        items.addAll(viewModel.phoneRows)
        if (viewModel.canAddPhone()) items.add(ButtonItem(getString(R.string.add_phone_number), null) {
            // The new row starts empty with no type, which phoneRow turns into PhoneType.NONE's
            // code; validateRows rejects it until a number is typed.
            viewModel.phoneRows.add(viewModel.phoneRow("", null))
            refreshRows()
        })
        items.add(SectionHeaderItem(getString(R.string.emails)))
        items.addAll(viewModel.emailRows)
        if (viewModel.canAddEmail()) items.add(ButtonItem(getString(R.string.add_email), null) {
            viewModel.emailRows.add(viewModel.emailRow("", null))
            refreshRows()
        })
        (viewModel.phoneRows + viewModel.emailRows).forEach { row ->
            row.remove = {
                viewModel.phoneRows.remove(it)
                viewModel.emailRows.remove(it)
                refreshRows()
            }
        }
        // The remove actions set just above are reassigned on every rebuild, so newly added rows
        // get one too, and removing a row from both lists drops it from whichever holds it. The
        // whole list is replaced, hence notifyDataSetChanged.
        contactAdapter.setItems(items)
        contactAdapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val saveItem = menu.add(R.string.save)
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        saveItem.setOnMenuItemClickListener {
            // Invalid rows show their errors and nothing is sent.
            if (viewModel.validateRows()) viewModel.saveEmployee()
            else contactAdapter.notifyDataSetChanged()
            // Returning true marks the click handled whether or not the save went out.
            true
        }
    }

    override fun onTakePhoto() {
        // With no EXTRA_OUTPUT the camera returns only a small bitmap in the result's "data"
        // extra, which onActivityResult reads.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), RequestCode.TAKE_PHOTO.code)
    }

    override fun onChooseFromGallery() {
        startActivityForResult(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            RequestCode.SELECT_PHOTO.code
        )
    }

    override fun onRemovePhoto() {
        viewModel.removePhoto()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result with no intent changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Unknown request codes, a missing extra, a URI that opens no stream or data BitmapFactory
        // can't decode all give null and end here.
        val bitmap = when (requestCode) {
            RequestCode.TAKE_PHOTO.code -> data.extras?.get("data") as? Bitmap
            RequestCode.SELECT_PHOTO.code -> data.data?.let { uri ->
                requireContext().contentResolver.openInputStream(uri)
                    ?.use { BitmapFactory.decodeStream(it) }
            }
            else -> null
        } ?: return
        // Scaled within 800 by 800 before upload; the view model shows the photo only after the
        // upload succeeds.
        viewModel.uploadPhoto(BitmapUtils.scaleToFit(bitmap, PHOTO_SIZE, PHOTO_SIZE))
    }

    companion object {
        /** The photo is sent at most this many pixels wide and high, as it is fetched. */
        private const val PHOTO_SIZE = 800
    }
}
