/*
 * Gson-mapped login response that tells the client which authentication steps remain: a PIN,
 * authenticator or security-question setup and checks, the questions to answer, and the companies
 * to choose from. The JSON keys are given by the SerializedName annotations.
 */
package ca.brinera.mobile.feature.login.model

import com.google.gson.annotations.SerializedName

class AuthAction {

    @SerializedName("Pin")
    var pin: Int? = null

    @SerializedName("SetupAuthenticator")
    var setupAuthenticator = false

    @SerializedName("AuthenticatorRequired")
    var authenticatorRequired = false

    @SerializedName("SetupSecurityQuestion")
    var setupSecurityQuestion = false

    @SerializedName("SecurityQuestionsRequired")
    var securityQuestionsRequired = false

    @SerializedName("SecurityQuestions")
    var securityQuestions: List<SecurityAnswer> = listOf()

    @SerializedName("LastCompany")
    var lastCompany: String? = null

    @SerializedName("Companies")
    var companies: Map<String, String> = mapOf()

    @SerializedName("AllowUserToSelectMultiFactorAuth")
    var allowUserToSelectMultiFactorAuth: Boolean? = false
}
