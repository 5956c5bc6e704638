/*
 * Performs the app's authentication and session calls against a server REST API through Retrofit,
 * turning every HTTP outcome into a Result passed to a callback. Requests go through clients made
 * by retrofitFactory, whose interceptor reads programParameter and selectedMenuItem on every
 * request, so a refreshed token or a changed menu applies without rebuilding any client. Protected
 * calls pass through executeWithAuth, which sends a request, or refreshes the token first, and
 * resends once after a 401. Refreshes run one at a time through a semaphore and queue shared by
 * every instance. They update programParameter.authToken in place and post authState after each
 * server answer.
 */
package ca.brinera.mobile.feature.shared

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.login.model.AuthAction
import ca.brinera.mobile.feature.login.model.SecurityAnswer
import ca.brinera.mobile.feature.shared.model.DateFormat
import ca.brinera.mobile.feature.shared.model.GlobalSettings
import ca.brinera.mobile.feature.shared.model.LogoutRequest
import ca.brinera.mobile.feature.shared.model.MenuItem
import ca.brinera.mobile.feature.shared.model.OAuthToken
import ca.brinera.mobile.feature.shared.model.PhotoData
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.shared.model.ResultStatusCode
import ca.brinera.mobile.feature.shared.model.ServerInfo
import ca.brinera.mobile.feature.shared.model.UserSetup
import ca.brinera.mobile.util.format
import ca.brinera.mobile.util.sha512Hex
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * [AuthService] implementation that talks to the server's REST API through Retrofit.
 *
 * Authenticated requests carry the api-version, bearer token and menuid headers.
 * Token refreshes are serialized with a semaphore, and a request answered with 401
 * is sent once more after the token has been refreshed.
 *
 * @property programParameter Current session state with the OAuth token
 * @property selectedMenuItem Currently selected menu (sent in the menuid header)
 */
open class RemoteAuthService(
    private val context: Context,
    startParam: ProgramParameter
) : AuthService {

    /**
     * Shared, mutable session state. Its authToken is read by the interceptor and by
     * executeWithAuth, and requestTokenRefresh replaces or mutates it, so every later request sees
     * the outcome of a refresh.
     */
    val programParameter: ProgramParameter = startParam

    /**
     * Built on first use by obtainApiService and reset by clearSession, so the next call rebuilds
     * the client from the current programParameter.url.
     */
    private var apiService: ApiService? = null
    /**
     * Cached the same way as apiService, but with its own date format.
     */
    private var tokenService: TokenService? = null

    /**
     * Parses the body as JSON PhotoData, Base64-decodes its dataBase64 field and decodes those
     * bytes into a Bitmap. Any exception along the way, such as bad JSON, a null field or
     * undecodable data, is printed and yields null rather than being thrown.
     */
    private val bitmapConverter: (ResponseBody?) -> Bitmap? by lazy {
        { d: ResponseBody? ->
            var bitmap: Bitmap? = null
            if (d != null) {
                try {
                    val ph = Gson().fromJson(d.string(), PhotoData::class.java)
                    // java.util.Base64 exists only from API 26 (O), so older devices use
                    // android.util.Base64 instead.
                    val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            Base64.getDecoder().decode(ph.dataBase64!!)
                        } catch (e: Exception) {
                            // If the first decode throws, it is tried again with the final
                            // character removed, so a 9-character string becomes 8. A second
                            // failure reaches the outer catch and the result is null.
                            val dataBase64 = ph.dataBase64!!.substring(0, ph.dataBase64!!.length - 1)
                            Base64.getDecoder().decode(dataBase64)
                        }
                    } else {
                        try {
                            android.util.Base64.decode(ph.dataBase64!!, android.util.Base64.DEFAULT)
                        } catch (e: Exception) {
                            val dataBase64 = ph.dataBase64!!.substring(0, ph.dataBase64!!.length - 1)
                            android.util.Base64.decode(dataBase64, android.util.Base64.DEFAULT)
                        }
                    }
                    // decodeByteArray returns null for bytes that are not a recognized image, so
                    // bitmap can stay null without any exception.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            bitmap
        }
    }

    /**
     * Reads the full body of a response into a ByteArray
     */
    val pdfConverter: (ResponseBody?) -> ByteArray? by lazy {
        { d: ResponseBody? ->
            var byteArray: ByteArray? = null
            if (d != null) {
                try {
                    // Reads the whole body into memory at once. Its size is limited only by the
                    // response.
                    val bytes = d.byteStream().readBytes()
                    d.byteStream().close()
                    byteArray = bytes
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            byteArray
        }
    }

    private fun obtainApiService(): ApiService {
        if (apiService == null) {
            apiService = retrofitFactory().create(ApiService::class.java)
        }
        // Not null here, since it was assigned just above whenever it was missing.
        return apiService!!
    }

    private fun obtainTokenService(): TokenService {
        if (tokenService == null) {
            // Token responses are parsed with DateFormat.R instead of the ISO date-time
            // default.
            tokenService = retrofitFactory(format = DateFormat.R).create(TokenService::class.java)
        }
        return tokenService!!
    }

    /**
     * Read by the interceptor at request time, so setting it changes the menuid header of every
     * later request on clients that already exist.
     */
    var selectedMenuItem: MenuItem? = null

    companion object {
        /**
         * Lives in the companion, so refreshes are serialized across all instances. A refresh that
         * finds the permit taken waits in waiting, in arrival order, and starts on release.
         */
        private val lock = Semaphore(1, true)
        /**
         * Pending refresh calls. Adding to this queue and the failed tryAcquire both happen inside
         * synchronized(waiting), and release also locks it. A caller that found the permit taken
         * is therefore queued before the holder's release can look at the queue, so it is never
         * missed.
         */
        private val waiting = ArrayDeque<() -> Unit>()

        /**
         * Gives the permit back and pops the next queued refresh while holding the lock, then runs
         * it outside the lock. The popped call runs tryAcquire again itself, so it competes for
         * the permit rather than being handed it. With an empty queue, ?. skips the call.
         */
        private fun release() = synchronized(waiting) { lock.release(); waiting.removeFirstOrNull() }?.invoke()

        /**
         * Read-only view for observers. It emits Unit after every refresh response that reaches
         * onResponse, but not after a network failure or when no refresh token is present.
         * setValue must run on the main thread, where Retrofit's Android callbacks are delivered.
         */
        val authStateLiveData: LiveData<Unit>
            get() = authState

        private val authState: MutableLiveData<Unit> = MutableLiveData()
    }

    /**
     * Paths are relative to the base URL that retrofitFactory builds, by default
     * programParameter.url plus "/api/".
     */
    interface ApiService {
        @GET("settings")
        fun getSettings(): Call<GlobalSettings>

        @GET("info")
        fun getServerInfo(): Call<ServerInfo>

        @GET("authentication")
        fun getAuthentication(): Call<AuthAction>

        @GET("user/setup")
        fun getUserSetup(@Query("deviceId") deviceId: String): Call<UserSetup>

        @GET
        fun getUrl(@Url url: String): Call<ResponseBody>

        @POST("authentication")
        fun postAuthentication(@Body authActionRequest: AuthAction): Call<ResponseBody>

        @GET("user/photo")
        fun getUserPhoto(
            @Query("width") width: Int,
            @Query("height") height: Int
        ): Call<ResponseBody>

        @POST("logout")
        fun postLogout(@Body logoutRequest: LogoutRequest): Call<ResponseBody>
    }

    /**
     * Kept apart from ApiService so token responses can use their own Gson date format.
     */
    interface TokenService {
        @POST("token")
        @FormUrlEncoded
        fun requestToken(@FieldMap fieldMap: Map<String, String>): Call<OAuthToken>
    }

    /**
     * Adds the headers when each request is sent, not when the client is built. header() replaces
     * any existing header of the same name, and the token and menu headers are left out while
     * those values are null.
     */
    private fun createAuthInterceptor(): Interceptor {
        return Interceptor { chain ->
            val builder = chain.request().newBuilder()
            builder.header("api-version", programParameter.apiVersion.toString())
            val token = programParameter.authToken?.accessToken
            if (token != null) {
                // For example, an accessToken of abc becomes the value "Bearer abc".
                builder.header("authorization", "Bearer $token")
            }
            val menuId = selectedMenuItem?.menuId
            if (menuId != null) {
                builder.header("menuid", "$menuId")
            }
            chain.proceed(builder.build())
        }
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit, which is why obtainApiService and
     * obtainTokenService cache their results. A null format leaves Gson's default date handling in
     * place; fetchServerInfo uses this.
     */
    protected fun retrofitFactory(
        url: String = "${programParameter.url}/api/",
        authenticated: Boolean = true,
        format: DateFormat? = DateFormat.S
    ): Retrofit {
        val gsonBuilder = GsonBuilder()
        // Null fields in request bodies such as AuthAction are written as JSON null rather than
        // left out.
        gsonBuilder.serializeNulls()
        if (format != null) {
            gsonBuilder.setDateFormat(format.format)
        }
        val builder = Retrofit.Builder()
        builder.baseUrl(url)
        builder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))

        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)

        // Unauthenticated clients, as used by fetchServerInfo and fetchPage, send none of the
        // interceptor's headers.
        if (authenticated) {
            clientBuilder.addInterceptor(createAuthInterceptor())
        }
        builder.client(clientBuilder.build())
        return builder.build()
    }

    /**
     * request sends one call and hands its Response, or null on network failure, to the
     * continuation it receives. With no token, the callback gets UNAUTHORIZED and nothing is sent.
     * A present, unexpired access token is used at once. Otherwise the token is refreshed before
     * the first send. The request is sent at most twice.
     */
    protected fun <T> executeWithAuth(
        callback: (Result<T>) -> Unit,
        request: ((Response<T>?) -> Unit) -> Unit
    ) {
        val authToken = programParameter.authToken
        if (authToken == null) {
            callback(Result(ResultStatusCode.UNAUTHORIZED))
            return
        }
        // Refreshes the token, then sends the request again if a usable token is present
        val refreshAndRetry = {
            requestTokenRefresh(null) {
                // The refresh Result is ignored and the stored token decides the outcome. After
                // invalid_grant the token is null and the callback gets UNAUTHORIZED. After
                // another failure only the access token was cleared, giving ERROR. Otherwise the
                // request is sent again.
                val currentToken = programParameter.authToken
                if (currentToken == null) {
                    callback(Result(ResultStatusCode.UNAUTHORIZED))
                } else if (currentToken.accessToken == null) {
                    callback(Result(ResultStatusCode.ERROR))
                } else {
                    // This second send goes straight to toResult, so a repeated 401 is reported
                    // rather than refreshed again.
                    request { response ->
                        callback(toResult(response))
                    }
                }
            }
        }
        // Skips a request that the token's own expiry already marks as stale.
        if (authToken.accessToken != null && !authToken.isExpired) {
            request { response ->
                if (response != null && response.code() == 401) {
                    refreshAndRetry()
                } else {
                    callback(toResult(response))
                }
            }
            return
        }
        refreshAndRetry()
    }

    /**
     * The status starts as ERROR, so a null response yields ERROR with no message. A 2xx answer
     * gives SUCCESS and the body, which can be null. A 400 carries the raw error body as its
     * message, and requestTokenRefresh searches that message for invalid_grant. Any other code
     * carries a localized generic message.
     */
    fun <T> toResult(response: Response<T>?): Result<T> {
        val result = Result<T>(ResultStatusCode.ERROR)
        if (response == null) {
            return result
        }
        if (response.isSuccessful) {
            result.status = ResultStatusCode.SUCCESS
            result.value = response.body()
        } else {
            // string() reads and consumes the error body, so it can be read only here.
            val error = response.errorBody()?.string()
            if (response.code() == 400) {
                result.message = error
            } else {
                result.message = context.getString(R.string.server_connection_failed)
            }
        }
        return result
    }

    /**
     * Concatenates the client id, dateStr, a fixed number formatted with two decimals, and two
     * constant parts altered below, then returns the uppercase SHA-512 hex digest. The value
     * depends only on dateStr, so buildCommonParams passes the same string it sends as
     * client_date.
     */
    private fun createSignature(dateStr: String): String {
        val secretTail = StringBuilder("CLIENT_SECRET_PART_TWO")
        // The higher index is deleted first, because deleting index 6 first would shift the
        // character at 9. The insert then works on the shortened builder.
        secretTail.deleteCharAt(9)
        secretTail.deleteCharAt(6)
        secretTail.insert(9, "lo")
        // Locale.US keeps a decimal point in the formatted number even on devices whose locale
        // uses a comma.
        val secretKey = StringBuilder()
            .append("ExampleClient")
            .append(dateStr)
            .append(String.format(Locale.US, "%.2f", 40.712762229773396))
            .append("CLIENT_SECRET_PART_ONE".replace("M", "T"))
            .append(secretTail)
            .toString()

        return secretKey.sha512Hex().toUpperCase()
    }

    /**
     * Returns a new mutable map on each call so that login and requestTokenRefresh can add their
     * own grant fields. deviceId!! throws if no device id has been set.
     */
    private fun buildCommonParams(): MutableMap<String, String> {
        val now = Date()
        // One formatted date feeds both client_date and the signature, so the two always match
        // within a request.
        val today = now.format(DateFormat.S.format)
        return mutableMapOf(
            "client_id" to "ExampleClient",
            "client_date" to today,
            "client_secret" to createSignature(today),
            "client_lang" to programParameter.language.toString(),
            "device_id" to programParameter.deviceId!!,
            "os" to programParameter.os,
            "os_version" to programParameter.osVersion
        )
    }

    /**
     * Only the cached Retrofit services are dropped. programParameter.authToken and
     * selectedMenuItem keep their values.
     */
    override fun clearSession() {
        apiService = null
        tokenService = null
    }

    /**
     * Password grant. The resulting token is only handed to the callback, and nothing here stores
     * it in programParameter.
     */
    override fun login(
        username: String,
        password: String,
        callback: (Result<OAuthToken>) -> Unit
    ) {
        val fields = buildCommonParams()
        fields["grant_type"] = "password"
        fields["username"] = username
        fields["password"] = password

        obtainTokenService().requestToken(fields)
            .enqueue(object : Callback<OAuthToken> {
                override fun onResponse(
                    call: Call<OAuthToken>,
                    response: Response<OAuthToken>
                ) {
                    callback(toResult(response))
                }

                override fun onFailure(call: Call<OAuthToken>, throwable: Throwable) {
                    throwable.printStackTrace()
                    // A network failure becomes ERROR with no message.
                    callback(toResult<OAuthToken>(null))
                }
            })
    }

    /**
     * Refreshes the access token using the refresh token flow.
     *
     * Only one refresh runs at a time, guarded by a semaphore. If the server answers with
     * an invalid_grant error, the stored token is removed.
     *
     * @param company Optional company identifier sent with the refresh request
     * @param callback Called with the refresh result
     */
    private fun requestTokenRefresh(company: String?, callback: (Result<OAuthToken>) -> Unit) {
        // Queued while an earlier refresh holds the semaphore: blocking would stop the main
        // thread, which its release is delivered on. Every exit below must release it exactly
        // once: the early return, the finally in onResponse, and onFailure.
        synchronized(waiting) {
            if (!lock.tryAcquire()) {
                // The queued call starts over from the top, so it reads the refresh token that the
                // earlier refresh may have just stored.
                waiting.addLast { requestTokenRefresh(company, callback) }
                return
            }
        }

        // Read after the permit is held, so it reflects the previous refresh.
        val refreshToken = programParameter.authToken?.refreshToken
        if (refreshToken == null) {
            callback(toResult<OAuthToken>(null))
            // Runs after the callback. The permit is released exactly once on this path.
            release()
            return
        }
        val fields = buildCommonParams()
        fields["grant_type"] = "refresh_token"
        fields["refresh_token"] = refreshToken
        // The company field is sent only when given, as refreshToken does and executeWithAuth does
        // not.
        if (company != null) {
            fields["company"] = company
        }

        obtainTokenService().requestToken(fields)
            .enqueue(object : Callback<OAuthToken> {
                override fun onResponse(
                    call: Call<OAuthToken>,
                    response: Response<OAuthToken>
                ) {
                    // The finally block releases the permit even if a callback below throws.
                    try {
                        val result = toResult(response)
                        val authToken = programParameter.authToken
                        val newToken = response.body()
                        // A missing body, such as an error response, clears only the access token.
                        // The refresh token is kept, so the next executeWithAuth call refreshes
                        // again. An error body naming invalid_grant (a revoked or expired refresh
                        // token) drops the whole token instead.
                        if (authToken == null || newToken == null) {
                            // result.message holds the server's error text only for a 400. For
                            // example, a 400 body containing invalid_grant drops the token, while
                            // a 500 falls to the else branch.
                            if (result.message?.indexOf("invalid_grant") ?: -1 > -1) {
                                programParameter.authToken = null
                            } else {
                                // We cant be refreshed properly, clear the access token
                                programParameter.authToken?.accessToken = null
                            }
                            authState.value = Unit
                            callback(result)
                            return
                        }
                        // A body that parsed can still carry an error field, which is checked the
                        // same way.
                        if (newToken.error?.indexOf("invalid_grant") ?: -1 > -1) {
                            programParameter.authToken = null
                            authState.value = Unit
                            callback(result)
                            return
                        }

                        // The fields are copied into the existing token object instead of
                        // replacing it, so anything holding that object sees the new values.
                        authToken.accessToken = newToken.accessToken
                        authToken.expires = newToken.expires
                        authToken.company = newToken.company
                        authToken.error = newToken.error
                        authToken.errorDescription = newToken.errorDescription
                        // The previous refresh token is kept when the response has none or a blank
                        // one.
                        if (!newToken.refreshToken.isNullOrBlank()) {
                            authToken.refreshToken = newToken.refreshToken
                        }
                        authState.value = Unit
                        callback(result)
                    } finally {
                        release()
                    }
                }

                override fun onFailure(call: Call<OAuthToken>, throwable: Throwable) {
                    // The token is left untouched and authState is not posted, so
                    // executeWithAuth's continuation finds the old token and resends with it.
                    callback(toResult<OAuthToken>(null))
                    release()
                }
            })
    }

    /**
     * Public entry that sends a company with the refresh.
     */
    override fun refreshToken(company: String, callback: (Result<OAuthToken>) -> Unit) {
        requestTokenRefresh(company) { result ->
            callback(result)
        }
    }

    /**
     * Uses the authenticated client, so headers are added when a token exists. It is not routed
     * through executeWithAuth, so a 401 gets no refresh or retry.
     */
    override fun fetchGlobalSettings(callback: (Result<GlobalSettings>) -> Unit) {
        obtainApiService().getSettings().enqueue(object : Callback<GlobalSettings> {
            override fun onResponse(
                call: Call<GlobalSettings>,
                response: Response<GlobalSettings>
            ) {
                callback(toResult(response))
            }

            override fun onFailure(call: Call<GlobalSettings>, throwable: Throwable) {
                throwable.printStackTrace()
                callback(toResult<GlobalSettings>(null))
            }
        })
    }

    override fun fetchServerInfo(url: String, callback: (Result<ServerInfo>) -> Unit) {
        val apiUrl = "${url}/api/"
        // A separate unauthenticated client for the given server URL, not cached, and
        // programParameter.url is not changed. A null format keeps Gson's default date parsing.
        retrofitFactory(apiUrl, false, null).create(ApiService::class.java).getServerInfo()
            .enqueue(object : Callback<ServerInfo> {
                override fun onResponse(
                    call: Call<ServerInfo>,
                    response: Response<ServerInfo>
                ) {
                    callback(toResult(response))
                }

                override fun onFailure(call: Call<ServerInfo>, throwable: Throwable) {
                    throwable.printStackTrace()
                    callback(toResult<ServerInfo>(null))
                }
            })
    }

    override fun fetchAuthAction(callback: (Result<AuthAction>) -> Unit) {
        // it is executeWithAuth's continuation. A retry runs this lambda again and creates a new
        // Call, since a Retrofit Call cannot be enqueued twice.
        executeWithAuth(callback) {
            obtainApiService().getAuthentication().enqueue(
                object : Callback<AuthAction> {
                    override fun onResponse(
                        call: Call<AuthAction>,
                        response: Response<AuthAction>
                    ) {
                        it(response)
                    }

                    override fun onFailure(call: Call<AuthAction>, throwable: Throwable) {
                        throwable.printStackTrace()
                        it(null)
                    }
                }
            )
        }
    }

    override fun fetchUserSetup(deviceId: String, callback: (Result<UserSetup>) -> Unit) {
        // Follows fetchAuthAction's pattern. deviceId goes out as a query parameter.
        executeWithAuth(callback) {
            obtainApiService().getUserSetup(deviceId).enqueue(
                object : Callback<UserSetup> {
                    override fun onResponse(
                        call: Call<UserSetup>,
                        response: Response<UserSetup>
                    ) {
                        it(response)
                    }

                    override fun onFailure(call: Call<UserSetup>, throwable: Throwable) {
                        throwable.printStackTrace()
                        it(null)
                    }
                })
        }
    }

    override fun fetchPage(url: String, callback: (Result<String>) -> Unit) {
        val baseUrl = if (url.endsWith("/")) url else "$url/"
        retrofitFactory(baseUrl, authenticated = false, format = DateFormat.S).create(ApiService::class.java)
            .getUrl(url)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val result = Result<String>(ResultStatusCode.ERROR)
                    when {
                        // The body is read as text. A 401 or 403 becomes UNAUTHORIZED, and any
                        // other failure keeps ERROR with no message, unlike toResult.
                        response.isSuccessful -> {
                            result.status = ResultStatusCode.SUCCESS
                            result.value = response.body()?.string()
                        }
                        response.code() == 401 || response.code() == 403 -> {
                            result.status = ResultStatusCode.UNAUTHORIZED
                        }
                    }
                    callback(result)
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    // A network failure yields ERROR with no message.
                    throwable.printStackTrace()
                    val result = Result<String>(ResultStatusCode.ERROR)
                    callback(result)
                }
            })
    }

    override fun logout(refreshToken: String, callback: (Result<Unit>) -> Unit) {
        // Sent without executeWithAuth: holding the refresh token is enough, so a queued token
        // goes out on the next start even with no session. The result carries status and message.
        val send: ((Response<ResponseBody>?) -> Unit) -> Unit = {
            val deviceId = programParameter.deviceId!!
            obtainApiService().postLogout(LogoutRequest("ExampleClient", deviceId, refreshToken))
                .enqueue(object : Callback<ResponseBody> {
                    // it is the send lambda's continuation, which turns the response into the
                    // logout Result.
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        it(response)
                    }

                    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                        throwable.printStackTrace()
                        it(null)
                    }
                })
        }
        // toResult sets status and message, and the value is dropped because the callback takes
        // Result<Unit>.
        send { response -> toResult(response).let { callback(Result(it.status, it.message)) } }
    }

    /**
     * The body carries only the answers and the flag. serializeNulls sends its other fields as
     * null. A null converter leaves value null.
     */
    override fun saveSecurityAnswers(
        questions: List<SecurityAnswer>,
        callback: (Result<Unit>) -> Unit
    ) {
        executeAuthorized(callback, null) {
            val authAction = AuthAction()
            authAction.securityQuestionsRequired = true
            authAction.securityQuestions = questions
            obtainApiService().postAuthentication(authAction).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    it(response)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    it(null)
                }
            })
        }
    }

    /**
     * Same flow as saveSecurityAnswers, but it sends the authenticator flag and the pin.
     */
    override fun verifyPin(pin: Int, callback: (Result<Unit>) -> Unit) {
        executeAuthorized(callback, null) {
            val authAction = AuthAction()
            authAction.authenticatorRequired = true
            authAction.pin = pin
            obtainApiService().postAuthentication(authAction).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    it(response)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    it(null)
                }
            })
        }
    }

    /**
     * The photo is requested at 800 by 800. bitmapConverter turns the body into a Bitmap, so a
     * successful response with an undecodable body gives SUCCESS with a null value.
     */
    override fun fetchUserPhoto(callback: (Result<Bitmap>) -> Unit) {
        executeAuthorized(callback, bitmapConverter) {
            obtainApiService().getUserPhoto(800, 800).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    it(response)
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    throwable.printStackTrace()
                    it(null)
                }
            })
        }
    }

    /**
     * Runs executeWithAuth with a ResponseBody type, then copies status and message into a Result
     * of T. When converter is non-null its output becomes the value; it also receives null when
     * there is no body.
     */
    fun <T> executeAuthorized(
        callback: (Result<T>) -> Unit,
        converter: ((ResponseBody?) -> T?)?,
        request: ((Response<ResponseBody>?) -> Unit) -> Unit
    ) {
        executeWithAuth<ResponseBody>(
            { wrapped ->
                val result = Result<T>(wrapped.status)
                result.message = wrapped.message
                converter?.let { result.value = it(wrapped.value) }
                callback(result)
            }
        ) {
            request(it)
        }
    }
}
