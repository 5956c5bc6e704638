/*
 * One security question as exchanged with the server: its id, its text, the typed answer, and an
 * error message that the Expose annotation marks as not serialized.
 */
package ca.brinera.mobile.feature.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SecurityAnswer {

    @SerializedName("Answer")
    var answer: String? = null

    @SerializedName("QuestionId")
    var questionId: Int? = null

    @SerializedName("Question")
    var question: String? = null

    @Expose(serialize = false)
    var error: String? = null

}
