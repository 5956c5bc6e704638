/*
 * Tests the personal info screen: viewing the name, address, contacts and photo, token refresh and
 * the expiry margin, and editing and saving. It also covers photos from the camera and the gallery
 * and their removal, a company without edit rights, and a refused save. Finally it checks the
 * Employee and ContactInfo rules directly. Each screen test goes through openPersonalInfo, whose
 * beforeOpening hook runs once the drawer entry exists but before it is opened. Server or token
 * changes made there therefore affect the screen's first load. The rows helper binds every adapter
 * position into a new holder, so it doesn't depend on which rows are laid out.
 */
package ca.brinera.mobile.personalinfo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ca.brinera.mobile.AppHarness
import ca.brinera.mobile.Launcher
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.personalinfo.RegionCode
import ca.brinera.mobile.feature.personalinfo.model.ContactInfo
import ca.brinera.mobile.feature.personalinfo.model.Employee
import ca.brinera.mobile.feature.shared.MainActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.makeramen.roundedimageview.RoundedDrawable
import com.makeramen.roundedimageview.RoundedImageView
import java.io.ByteArrayInputStream
import java.util.Base64
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PersonalInfoTest : AppHarness() {

  /** Logs in and opens the drawer's personal info entry (menu id [menuId]). */
  private fun openPersonalInfo(user: String = "jsmith", password: String = "Winter#2024", menuId: Int = 20,
                               beforeOpening: () -> Unit = {}) {
    setUp()
    logIn(user, password)
    // A user of several companies chooses the first one from the spinner.
    waitUntil { top is MainActivity || find<View>(R.id.companies_spinner) != null }
    if (top !is MainActivity) click(R.id.company_login_button)
    // Waits for the drawer entry itself, since the menu fills in only after setup has loaded.
    waitUntil { top is MainActivity && top.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(menuId) != null }
    beforeOpening()
    top.findViewById<NavigationView>(R.id.nav_view)!!.menu.performIdentifierAction(menuId, 0)
    // The emails list marks the page as shown, though its rows may still be empty.
    waitUntil { find<View>(R.id.emails_recyclerview) != null }
  }

  private fun rows(id: Int): List<String> {
    // A list that isn't shown gives no rows.
    val list = find<RecyclerView>(id) ?: return listOf()
    val adapter = list.adapter!!
    // Each position is bound into a new holder, so rows off screen are read too, as "header:
    // value".
    return (0 until adapter.itemCount).map { i ->
      val row = adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
      "${row.findViewById<TextView>(R.id.header_text_view)!!.text}: ${row.findViewById<TextView>(R.id.value_text_view)!!.text}"
    }
  }

  @Test
  fun viewShowsNameAddressContactsAndPhoto() {
    // The photo must be in the data before opening, because the screen loads it on its first load.
    givePhoto("100", "1001")
    openPersonalInfo()
    // The name is read by its position in the top wrapper.
    val name = find<ViewGroup>(R.id.profile_page_top_wrapper)!!.getChildAt(1) as TextView
    waitUntil { name.text.isNotEmpty() && rows(R.id.emails_recyclerview).isNotEmpty() }
    assertEquals("Smith, Jordan A", name.text.toString())
    assertEquals("12 Birch Lane\nSpringfield ON A1A 2B3\nCanada",
      (find<ViewGroup>(R.id.address_wrapper)!!.getChildAt(1) as TextView).text.toString())
    assertEquals(listOf("Home: 555-0101", "Cell: 555-0102"), rows(R.id.phone_numbers_recyclerview))
    assertEquals(listOf("Primary: jordan.smith@example.com", "Work: jsmith@work.example.com",
      "Statement: statements@example.com"), rows(R.id.emails_recyclerview))
    // A width of 30 tells the given photo apart from the square placeholder.
    waitUntil { find<RoundedImageView>(R.id.photo_image_view)!!.bitmap()?.width == 30 }
  }

  @Test
  fun refusedTokenIsRefreshedAndTheEmployeeAskedAgain() {
    // Access tokens expire once the drawer is ready, so the first request is refused and the token
    // refreshed before the request is repeated: two requests in all.
    openPersonalInfo { server.expireAccessTokens() }
    waitUntil { name().isNotEmpty() }
    assertEquals("Smith, Jordan A", name())
    assertEquals(2, server.requests().count { it == "GET /api/PersonalInfo" })
  }

  @Test
  fun opensWithATokenInsideTheExpiryMargin() {
    givePhoto("100", "1001")
    openPersonalInfo {
      // The token is two minutes from expiry, inside the margin, and the screen must still load
      // its data and photo.
      auth.startParam.authToken!!.expires = Date(System.currentTimeMillis() + 120_000)
    }
    waitUntil { name() == "Smith, Jordan A" && find<RoundedImageView>(R.id.photo_image_view)!!.bitmap()?.width == 30 }
  }

  @Test
  fun editSavesTheEmployeeAndShowsIt() {
    openEdit()
    find<TextInputLayout>(R.id.city_wrapper_text_input)!!.editText!!.setText("Shelbyville")
    find<TextInputLayout>(R.id.givenname_wrapper_text_input_layout)!!.editText!!.setText("Jo")
    // The province spinner is the only spinner in the address wrapper, and QC's ordinal is its
    // position.
    find<View>(R.id.address_wrapper)!!.findViewsWithClass(Spinner::class.java).single().setSelection(RegionCode.QC.ordinal)
    val contacts = find<RecyclerView>(R.id.contact_info_recycler_view)!!
    // Position 1 holds the home phone, as the saved result below shows.
    waitUntil { contacts.findViewHolderForAdapterPosition(1) != null }
    contacts.findViewHolderForAdapterPosition(1)!!.itemView
      .findViewById<TextInputLayout>(R.id.contact_info_text_input_layout)!!.editText!!.setText("555-0199")
    clickMenu(R.string.save)
    waitUntil { find<View>(R.id.emails_recyclerview) != null && rows(R.id.phone_numbers_recyclerview).isNotEmpty() }
    assertEquals("Smith, Jo A", name())
    assertEquals(listOf("Home: 555-0199", "Cell: 555-0102"), rows(R.id.phone_numbers_recyclerview))
    val stored = server.data().getAsJsonObject("employees").getAsJsonObject("100").getAsJsonObject("1001")
    // The saved city and province reach the stub data.
    assertEquals("Shelbyville QC", stored.get("City").asString + " " + stored.get("Province").asString)
    assertEquals("555-0199", stored.get("PhoneNumber1").asString)
    // The drawer header's name updates too, given name first.
    assertEquals("Jo Smith", drawer().findViewById<TextView>(R.id.full_name_text_view)!!.text.toString())
  }

  @Test
  fun photoFromCameraAndGalleryIsSentAndShownThenRemoved() {
    openEdit()
    // Read fresh on each call, because the server data changes.
    val stored = { server.data().getAsJsonObject("employees").getAsJsonObject("100").getAsJsonObject("1001").get("Photo") }
    val before = stored().toString()
    val image = find<RoundedImageView>(R.id.edit_photo_image_view)!!
    val drawerImage = drawer().findViewById<RoundedImageView>(R.id.profile_image)!!

    // Option 0 is the camera, 1 the gallery and 2 removal.
    choosePhotoOption(0)
    // The camera intent is taken from the recorded intents and answered by hand with a 160 by 120
    // thumbnail.
    val camera = Launcher.external.removeAt(0)
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
    shadowOf(top).receiveResult(camera, Activity.RESULT_OK,
      Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)))
    // Both images show 800 by 600, the thumbnail scaled five times.
    waitUntil { image.bitmap()?.width == 800 && drawerImage.bitmap()?.width == 800 }
    assertEquals(600, image.bitmap()!!.height)
    assertNotEquals(before, stored().toString())

    choosePhotoOption(1)
    val gallery = Launcher.external.removeAt(0)
    assertEquals(Intent.ACTION_PICK, gallery.action)
    val picked = Uri.parse("content://media/external/images/media/7")
    // The gallery URI serves the 30 by 20 PNG, shown 533 high, which fits a width of 800 at that
    // shape (800 × 20 / 30 ≈ 533).
    shadowOf(top.contentResolver).registerInputStream(picked, ByteArrayInputStream(Base64.getDecoder().decode(PNG_30x20)))
    shadowOf(top).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
    waitUntil { image.bitmap()?.height == 533 }
    // Each chosen photo is posted once.
    assertEquals(2, server.requests().count { it.startsWith("POST /api/PersonalInfo/Photo") })

    choosePhotoOption(2)
    // Removal nulls the stored photo, and both images drop the 800-wide bitmap.
    waitUntil { stored().isJsonNull }
    waitUntil { image.bitmap()?.width != 800 && drawerImage.bitmap()?.width != 800 }
  }

  @Test
  fun companyWithoutModifyOrPicturesShowsNoEditAndNoPhoto() {
    givePhoto("200", "2001")
    // This company's personal info entry has menu id 120.
    openPersonalInfo("mtremblay", "Harbour#77", 120)
    waitUntil { name() == "Tremblay, Marie " }
    val menu = top.findViewById<Toolbar>(R.id.toolbar)!!.menu
    // No toolbar items are shown, so there is no edit action.
    assertEquals(listOf<String>(), (0 until menu.size()).map { menu.getItem(it).title!!.toString() })
    // The given 30-wide photo is not shown and is never requested.
    assertNotEquals(30, find<RoundedImageView>(R.id.photo_image_view)!!.bitmap()!!.width)
    assertEquals(0, server.requests().count { it.startsWith("GET /api/user/photo") })
  }

  @Test
  fun refusedSaveShowsTheServerMessageAndStaysOnEdit() {
    openEdit()
    // Turning off personal data changes once the edit page is open makes the server refuse the
    // save.
    server.update { it.getAsJsonObject("companies").getAsJsonObject("100").getAsJsonObject("Settings")
      .addProperty("ChangePersonalData", false) }
    clickMenu(R.string.save)
    waitUntil { find<TextView>(com.google.android.material.R.id.snackbar_text) != null }
    assertEquals("Personal data can't be changed.", text(com.google.android.material.R.id.snackbar_text))
    // The edit page stays open.
    assertNotNull(find<View>(R.id.surname_wrapper_text_input_layout))
  }

  @Test
  fun employeeAddressAndContactLists() {
    val e = Employee().apply { address1 = "12 Main St"; city = "Ottawa"; province = "ON"; postal = "K1A 0B1"; country = "can" }
    // Country codes become names: "can" gives Canada, while for "usa" the name depends on the
    // province, e.g. NY gives United States and an unknown ZZ gives USA.
    assertEquals("12 Main St\nOttawa ON K1A 0B1\nCanada", e.getAddress())
    e.apply { address2 = "Apt 4"; province = "NY"; country = "usa" }
    assertEquals("12 Main St\nApt 4\nOttawa NY K1A 0B1\nUnited States", e.getAddress())
    e.province = "ZZ"
    assertEquals("12 Main St\nApt 4\nOttawa ZZ K1A 0B1\nUSA", e.getAddress())

    // With no numbers or emails set, both lists are null rather than empty.
    assertNull(e.getValidPhoneNumbersWithTypes())
    assertNull(e.getValidEmailsWithTypes())
    e.apply { phoneNumber2 = "555-1"; phoneType2 = 7; phoneNumber4 = "555-2"; phoneType4 = 2 }
    // Only filled slots are listed, each with its type, in slot order.
    assertEquals(listOf("555-1" to 7, "555-2" to 2), e.getValidPhoneNumbersWithTypes())
    assertEquals(2, e.getCountPhoneNumbers())
    e.apply { email5 = "alerts@example.com"; emailType5 = 4; email = "me@example.com" }
    // The primary email comes first, with type 0, ahead of the numbered slots.
    assertEquals(listOf("me@example.com" to 0, "alerts@example.com" to 4), e.getValidEmailsWithTypes())
  }

  @Test
  fun invalidPhoneShowsItsErrorAndNothingIsSent() {
    openEdit()
    val contacts = find<RecyclerView>(R.id.contact_info_recycler_view)!!
    waitUntil { contacts.findViewHolderForAdapterPosition(1) != null }
    contacts.findViewHolderForAdapterPosition(1)!!.itemView
      .findViewById<TextInputLayout>(R.id.contact_info_text_input_layout)!!.editText!!.setText("call me")
    clickMenu(R.string.save)
    waitUntil { contacts.findViewHolderForAdapterPosition(1)?.itemView
      ?.findViewById<TextInputLayout>(R.id.contact_info_text_input_layout)?.error == string(R.string.invalid_phone_number) }
    assertFalse(server.requests().any { it.startsWith("PUT /api/PersonalInfo") })
  }

  @Test
  fun contactTypeRules() {
    val row = ContactInfo(1, "x@y.ca", "Email", listOf(1 to "Work", 2 to "Home"))
    // The description is that of the row's type: type 1 is Work.
    assertEquals("Work", row.getTypeDescription())
    var changes = 0
    row.typeChanged = { changes++ }
    row.setTypePosition(1)
    // Setting the same position twice fires typeChanged once, so only real changes notify.
    row.setTypePosition(1)
    // Position 1 maps to type 2.
    assertEquals(2 to 1, row.type to row.getTypePosition())
    assertEquals(1, changes)
    assertEquals(listOf("Work", "Home"), row.getTypeDescriptions())
    // A type that the list doesn't hold has no position.
    assertEquals(-1, ContactInfo(9, "x@y.ca", "Email", listOf(1 to "Work")).getTypePosition())
  }

  /** Gives the employee a 30 by 20 photo (the placeholder is square). */
  private fun givePhoto(company: String, empNo: String) = server.update {
    it.getAsJsonObject("employees").getAsJsonObject(company).getAsJsonObject(empNo)
      .add("Photo", JsonObject().apply { addProperty("ContentType", "image/png"); addProperty("Data", PNG_30x20) })
  }

  /**
   * Depth-first search returning every view of the given class under this view, including the view
   * itself.
   */
  private fun <T : View> View.findViewsWithClass(type: Class<T>): List<T> = when {
    type.isInstance(this) -> listOf(type.cast(this)!!)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findViewsWithClass(type) }
    else -> listOf()
  }

  private fun name() = (find<ViewGroup>(R.id.profile_page_top_wrapper)!!.getChildAt(1) as TextView).text.toString()

  private fun drawer(): View = top.findViewById<NavigationView>(R.id.nav_view)!!.getHeaderView(0)

  /**
   * The source bitmap of a RoundedDrawable; null when the drawable is of another kind.
   */
  private fun RoundedImageView.bitmap(): Bitmap? = (drawable as? RoundedDrawable)?.sourceBitmap

  private fun openEdit() {
    openPersonalInfo()
    waitUntil { name().isNotEmpty() }
    clickMenu(R.string.edit)
    waitUntil { find<View>(R.id.surname_wrapper_text_input_layout) != null }
  }

  /**
   * Opens the photo options dialog and clicks the option at index which.
   */
  private fun choosePhotoOption(which: Int) {
    click(R.id.modify_photo_imagebutton)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.listView.performItemClick(null, which, which.toLong())
    Launcher.settle()
  }

  companion object {
    /**
     * The base64 PNG that givePhoto stores and the gallery test serves.
     */
    private const val PNG_30x20 = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAUCAIAAAAVyRqTAAAAH0lEQVR4nGM4oaFBI8QwavSo0aNGjxo9avSo0UPRaADKXpBfSk4EswAAAABJRU5ErkJggg=="
  }
}
