/*
 * Holds one node of a menu tree that Gson fills from the JSON keys named in the annotations,
 * linked to its parent and children. Four access flags compare the user's responsibility string
 * with the level each action requires. getDescription picks the French or the default label from
 * the ProgramParameter language.
 */
package ca.brinera.mobile.feature.shared.model

import com.google.gson.annotations.SerializedName

class MenuItem {

    /**
     * Gson keeps this -1 when the JSON has no MenuId, because the class has a no-argument
     * constructor.
     */
    @SerializedName("MenuId")
    var menuId = -1
    @SerializedName("MenuKey")
    var menuKey: Int? = null
    @SerializedName("ParentId")
    var parentID: Int? = null
    @SerializedName("Icon")
    var icon: Int? = null
    @SerializedName("Description")
    var description: String? = null
    @SerializedName("DescriptionFr")
    var descriptionFr: String? = null
    @SerializedName("ProgramName")
    var programName: String? = null
    @SerializedName("ProgramOption1")
    var programOption1: String? = null
    @SerializedName("ProgramOption2")
    var programOption2: String? = null
    @SerializedName("RespInsert")
    var respInsert: String? = null
    @SerializedName("RespModify")
    var respModify: String? = null
    @SerializedName("RespDelete")
    var respDelete: String? = null
    @SerializedName("RespView")
    var respView: String? = null
    @SerializedName("RoleType")
    var roleType: Int? = null
    @SerializedName("Language")
    var language: Int? = null
    @SerializedName("SortOrder")
    var sortOrder: Int? = null
    @SerializedName("Responsibility")
    var responsibility: String? = null
    @SerializedName("UserGroup")
    var userGroup: String? = null
    @SerializedName("Parent")
    var parent: MenuItem? = null
    /**
     * Starts as an empty array, so a leaf node can be iterated without a null check.
     */
    @SerializedName("Children")
    var children = arrayOf<MenuItem>()

    // "*" grants access; otherwise the responsibility must not be above the required level
    val allowInsert: Boolean
        get() {
            // A null on either side denies access. Otherwise the strings are compared
            // lexicographically: responsibility "2" against respInsert "3" gives "2" <= "3", so
            // insert is allowed, while "4" against "3" is denied.
            return if ((this.responsibility != null && this.respInsert != null)) {
                (this.responsibility == "*"
                        || this.respInsert == "*"
                        || this.responsibility!! <= this.respInsert!!)
            } else false
        }

    /**
     * Modify follows the same null, "*" and string-ordering rule as allowInsert, using respModify.
     */
    val allowModify: Boolean
        get() {
            return if ((this.responsibility != null && this.respModify != null)) {
                (this.responsibility == "*" || this.respModify == "*" || this.responsibility!! <= this.respModify!!)
            } else false
        }

    val allowDelete: Boolean
        get() {
            return if ((this.responsibility != null && this.respDelete != null)) {
                (this.responsibility == "*"
                        || this.respDelete == "*"
                        || this.responsibility!! <= this.respDelete!!)
            } else false
        }

    val allowView: Boolean
        get() {
            return if ((this.responsibility != null && this.respView != null)) {
                (this.responsibility == "*"
                        || this.respView == "*"
                        || this.responsibility!! <= this.respView!!)
            } else false
        }

    /**
     * French is used only when the language is French and descriptionFr is non-blank. A blank "  "
     * falls back to description, and a null description yields "".
     */
    fun getDescription(startParam: ProgramParameter): String {

        return if (startParam.isFrench && this.descriptionFr != null && !this.descriptionFr!!.isBlank()) {
            this.descriptionFr ?: ""
        } else {
            this.description ?: ""
        }
    }
}
