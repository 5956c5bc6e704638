/*
 * Declares the authentication and account calls the app needs: login, token refresh, logout, PIN
 * check, and fetching settings, user setup, photo, pages, server info and the next auth action.
 * Every call except clearSession is asynchronous and reports its outcome once through its
 * onComplete callback as a Result, so callers continue the flow inside that callback rather than
 * after the call returns.
 */
package ca.brinera.mobile.feature.shared

import android.graphics.Bitmap
import ca.brinera.mobile.feature.login.model.AuthAction
import ca.brinera.mobile.feature.login.model.SecurityAnswer
import ca.brinera.mobile.feature.shared.model.GlobalSettings
import ca.brinera.mobile.feature.shared.model.OAuthToken
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.shared.model.ServerInfo
import ca.brinera.mobile.feature.shared.model.UserSetup

interface AuthService {
    fun login(
        userName: String,
        password: String,
        onComplete: (Result<OAuthToken>) -> Unit
    )
    fun refreshToken(company: String, onComplete: (Result<OAuthToken>) -> Unit)
    fun logout(refreshToken: String, onComplete: (Result<Unit>) -> Unit)
    /**
     * The only member with no callback, so it gives the caller no result to wait for.
     */
    fun clearSession()
    fun verifyPin(pin: Int, onComplete: (Result<Unit>) -> Unit)
    fun fetchGlobalSettings(onComplete: (Result<GlobalSettings>) -> Unit)
    fun fetchUserSetup(deviceId: String, onComplete: (Result<UserSetup>) -> Unit)
    fun fetchUserPhoto(onComplete: (Result<Bitmap>) -> Unit)
    fun fetchPage(url: String, onComplete: (Result<String>) -> Unit)
    fun fetchServerInfo(server: String, onComplete: (Result<ServerInfo>) -> Unit)
    fun fetchAuthAction(onComplete: (Result<AuthAction>) -> Unit)
    fun saveSecurityAnswers(answers: List<SecurityAnswer>, onComplete: (Result<Unit>) -> Unit)
}
