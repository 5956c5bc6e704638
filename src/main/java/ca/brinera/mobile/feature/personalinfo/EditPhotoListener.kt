/*
 * Photo-action callbacks with empty default bodies, so implementers override only those they
 * handle.
 */
package ca.brinera.mobile.feature.personalinfo

interface EditPhotoListener {
    fun onTakePhoto() { }
    fun onChooseFromGallery() { }
    fun onRemovePhoto() { }
}
