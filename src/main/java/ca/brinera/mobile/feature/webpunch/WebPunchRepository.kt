/*
 * Fetches and posts web punches over Retrofit through the authenticated helpers of
 * RemoteAuthService. Each public method wraps one enqueued call in executeWithAuth or
 * executeAuthorized. It hands the raw Retrofit response, or null on failure, to the lambda those
 * helpers supply, and that lambda produces the Result passed to the caller. The service interface
 * is created lazily from retrofitFactory.
 */
package ca.brinera.mobile.feature.webpunch

import android.content.Context
import ca.brinera.mobile.feature.shared.RemoteAuthService
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.Result
import ca.brinera.mobile.feature.webpunch.model.WebPunch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

open class WebPunchRepository(context: Context, startParam: ProgramParameter) :
	RemoteAuthService(context, startParam), WebPunchSource {

	/**
	 * Created on first access, so retrofitFactory runs only once, when the first call is made.
	 */
	private val webPunchservice: WebPunchServiceApi by lazy {
		retrofitFactory().create(WebPunchServiceApi::class.java)
	}

	open fun getWebPunch(callback: (Result<WebPunch?>) -> Unit) = executeWithAuth(callback) {
		webPunchservice.getWebPunch().enqueue(object: Callback<WebPunch?> {
			override fun onResponse(call: Call<WebPunch?>, response: Response<WebPunch?>) =
				it(response)

			// A failed call still reaches the callback, as a null response that toResult turns into
			// an error, so the caller is always answered.
			override fun onFailure(call: Call<WebPunch?>, t: Throwable) {
				t.printStackTrace()
				it(null)
			}
		})
	}

	open fun isPunchAllowed(callback: (Result<Boolean?>) -> Unit) = executeWithAuth(callback) {
		webPunchservice.isAllowed().enqueue(object : Callback<Boolean?> {
			override fun onResponse(call: Call<Boolean?>, response: Response<Boolean?>) =
				it(response)

			override fun onFailure(call: Call<Boolean?>, t: Throwable) {
				t.printStackTrace()
				it(null)
			}
		})
	}

	/**
	 * Unlike the two getters, this goes through executeAuthorized with null as its second
	 * argument, and the response body is passed on unread.
	 */
	open fun postWebPunch(webPunch: WebPunch, callback: (Result<Unit?>) -> Unit) = executeAuthorized(callback, null) {
		webPunchservice.postWebPunch(webPunch).enqueue(object : Callback<ResponseBody> {
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) = it(response)
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
				t.printStackTrace()
				it(null)
			}
		})
	}

	interface WebPunchServiceApi {
		/**
		 * Paths are relative to the base URL set by retrofitFactory.
		 */
		@GET("webpunch")
		fun getWebPunch(): Call<WebPunch>

		@GET("webpunch/allowed")
		fun isAllowed(): Call<Boolean>

		@POST("WebPunch")
		fun postWebPunch(@Body webPunch: WebPunch): Call<ResponseBody>
	}
}
