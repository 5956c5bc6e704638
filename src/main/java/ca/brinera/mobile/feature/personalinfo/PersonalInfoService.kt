/*
 * Implements PersonalInfoApi over Retrofit on top of RemoteAuthService. Each operation except
 * fetchPhoto goes through executeWithAuth, which receives the caller's callback and a block. The
 * block enqueues the matching Retrofit call and passes the raw Response, or null when no response
 * arrived, to the function that executeWithAuth hands it. fetchPhoto reuses the inherited
 * fetchUserPhoto. The Retrofit proxy for PersonalInfoServiceApi is built once from retrofitFactory
 * and shared by all calls.
 */
package ca.brinera.mobile.feature.personalinfo

import android.content.Context
import android.graphics.Bitmap
import ca.brinera.mobile.feature.personalinfo.model.Employee
import ca.brinera.mobile.feature.shared.RemoteAuthService
import ca.brinera.mobile.feature.shared.model.PhotoData
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import ca.brinera.mobile.feature.shared.model.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

class PersonalInfoService(context: Context, startParam: ProgramParameter) :
    RemoteAuthService(context, startParam),
    PersonalInfoApi {

    /**
     * Created on first access, so retrofitFactory runs only when the first request is made, and
     * later requests reuse the same proxy.
     */
    private val personalInfoService by lazy {
        retrofitFactory().create(PersonalInfoServiceApi::class.java)
    }

    override fun fetchEmployee(callback: (Result<Employee>) -> Unit) {
        executeWithAuth(callback) {
            personalInfoService.fetchEmployee().enqueue(object : Callback<Employee> {
                override fun onResponse(
                    call: Call<Employee>,
                    response: Response<Employee>
                ) {
                    // Retrofit also calls onResponse for non-2xx statuses, so error responses are
                    // passed on here unchecked as well.
                    it(response)
                }

                override fun onFailure(call: Call<Employee>, t: Throwable) {
                    t.printStackTrace()
                    // Retrofit calls onFailure for network errors or body conversion exceptions,
                    // and null marks that there is no response to report.
                    it(null)
                }
            })
        }
    }

    override fun fetchPhoto(callback: (Result<Bitmap>) -> Unit) {
        // The photo is fetched through the base class, not through PersonalInfoServiceApi, which
        // declares no GET for it.
        super.fetchUserPhoto { result -> callback(result) }
    }

    override fun saveEmployee(employee: Employee, callback: (Result<Any>) -> Unit) {
        executeWithAuth(callback) {
            // Same enqueue pattern as fetchEmployee, with the body typed Any so that any response
            // body is accepted.
            personalInfoService.saveEmployee(employee).enqueue(object : Callback<Any> {
                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    it(response)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    t.printStackTrace()
                    it(null)
                }
            })
        }
    }

    override fun deletePhoto(empNo: String, callback: (Result<Any>) -> Unit) {
        executeWithAuth(callback) {
            personalInfoService.deletePhoto().enqueue(object : Callback<Any> {
                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    it(response)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    t.printStackTrace()
                    it(null)
                }
            })
        }
    }

    override fun uploadPhoto(photo: PhotoData, callback: (Result<Any>) -> Unit) {
        executeWithAuth(callback) {
            // Same pattern again, where the PhotoData is encoded by whatever converter
            // retrofitFactory sets up.
            personalInfoService.uploadPhoto(photo).enqueue(object : Callback<Any> {
                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    it(response)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    t.printStackTrace()
                    it(null)
                }
            })
        }
    }

    /**
     * Paths are relative to the base URL set in retrofitFactory. Save and upload send their argument
     * as the body.
     */
    interface PersonalInfoServiceApi {
        /**
         * GET and PUT share the PersonalInfo path, and only the HTTP method tells a read from a
         * save.
         */
        @GET("PersonalInfo")
        fun fetchEmployee(): Call<Employee>

        @PUT("PersonalInfo")
        fun saveEmployee(@Body employee: Employee): Call<Any>

        /**
         * Photo delete and upload likewise share one path and are told apart by method.
         */
        @DELETE("PersonalInfo/Photo")
        fun deletePhoto(): Call<Any>

        @POST("PersonalInfo/Photo")
        fun uploadPhoto(@Body photo: PhotoData): Call<Any>
    }
}
