/*
 * Shows a titled list dialog of photo actions and passes the tapped position to the parent
 * fragment through EditPhotoListener. The listener is looked up in onAttach, so the dialog has to
 * be shown as a child of a fragment that implements that interface; otherwise taps close the
 * dialog and do nothing else.
 */
package ca.brinera.mobile.feature.personalinfo

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.BaseViewModel

class EditPhotoDialogFragment : DialogFragment() {
    private var listener: EditPhotoListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves listener null when there is no parent fragment or it does not
        // implement the interface, and every click is then ignored.
        listener = parentFragment as? EditPhotoListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            // The choice of option list depends on whether a photo is currently shown: only then
            // is removing it offered. In both lists, positions 0 to 2 map to the same actions.
            val optionsResId = if(BaseViewModel.bitmapLiveData.value != null) {
                R.array.values_for_edit_photo_dialog
            }
            else {
                R.array.values_for_edit_photo_dialog1
            }
            builder.setTitle(getString(R.string.please_select))
                .setItems(
                    optionsResId,
                    DialogInterface.OnClickListener { dialog, which ->
                        when(which) {
                            0 -> listener?.onTakePhoto()
                            1 -> listener?.onChooseFromGallery()
                            2 -> listener?.onRemovePhoto()
                        }
                    })
            // Returns from onCreateDialog directly; the elvis throw below runs only when the
            // fragment has no activity.
            return builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
