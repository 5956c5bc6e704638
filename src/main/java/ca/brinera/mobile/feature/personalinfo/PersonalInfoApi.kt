/*
 * Declares callback-based operations for reading and changing an employee's personal record and
 * photo, where each outcome arrives wrapped in Result instead of being returned.
 */
package ca.brinera.mobile.feature.personalinfo

import android.graphics.Bitmap
import ca.brinera.mobile.feature.personalinfo.model.Employee
import ca.brinera.mobile.feature.shared.model.PhotoData
import ca.brinera.mobile.feature.shared.model.Result

interface PersonalInfoApi {
    fun fetchEmployee(callback: (Result<Employee>) -> Unit)
    fun fetchPhoto(callback: (Result<Bitmap>) -> Unit)
    fun saveEmployee(employee: Employee, callback: (Result<Any>) -> Unit)
    fun deletePhoto(empNo: String, callback: (Result<Any>) -> Unit)
    fun uploadPhoto(photo: PhotoData, callback: (Result<Any>) -> Unit)
}
