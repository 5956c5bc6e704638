/*
 * A mutable record of one employee's personal details, filled by Gson from JSON keys named in the
 * annotations: names, a postal address, two dates, four phone number/type slots and six email
 * slots, five of them with a type. The numbered slots are independent fields that the helpers read
 * in a fixed order, pairing number N with type N, to build counts, lists and display strings.
 * copy, equals, hashCode and toString each cover all 34 fields, so a new field must be added to
 * all four to keep copies equal and hashes consistent.
 */
package ca.brinera.mobile.feature.personalinfo.model

import ca.brinera.mobile.feature.personalinfo.RegionCode
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale

/**
 * Every field is nullable with a non-null default: empty strings, the current time for dates, and
 * 0 for types. Gson builds the object through the no-argument constructor, so keys missing from
 * the JSON keep these defaults, while an explicit JSON null sets the field to null.
 */
class Employee {
    @SerializedName("EmpNo")
    var empNo: String? = ""
    @SerializedName("UserName")
    var userName: String? = ""
    @SerializedName("GivenName")
    var givenName: String? = ""
    @SerializedName("Surname")
    var surname: String? = ""
    @SerializedName("Initial")
    var initial: String? = ""
    @SerializedName("Address1")
    var address1: String? = ""
    @SerializedName("Address2")
    var address2: String? = ""
    @SerializedName("City")
    var city: String? = ""
    @SerializedName("Province")
    var province: String? = ""
    @SerializedName("Country")
    var country: String? = ""
    @SerializedName("Postal")
    var postal: String? = ""
    @SerializedName("BirthDate")
    var birthDate: Date? = Date()
    @SerializedName("SeniorityDate")
    var seniorityDate: Date? = Date()
    @SerializedName("FirstLanguage")
    var firstLanguage: String? = ""
    @SerializedName("Gender")
    var gender: String? = ""
    /**
     * Each phone type is tied to the phone number with the same suffix only by position in the
     * helpers below.
     */
    @SerializedName("PhoneType1")
    var phoneType1: Int? = 0
    @SerializedName("PhoneType2")
    var phoneType2: Int? = 0
    @SerializedName("PhoneType3")
    var phoneType3: Int? = 0
    @SerializedName("PhoneType4")
    var phoneType4: Int? = 0
    @SerializedName("PhoneNumber1")
    var phoneNumber1: String? = ""
    @SerializedName("PhoneNumber2")
    var phoneNumber2: String? = ""
    @SerializedName("PhoneNumber3")
    var phoneNumber3: String? = ""
    @SerializedName("PhoneNumber4")
    var phoneNumber4: String? = ""
    /**
     * This address has no type field, so getValidEmailsWithTypes reports it with type 0.
     */
    @SerializedName("Email")
    var email: String? = ""
    @SerializedName("Email1")
    var email1: String? = ""
    @SerializedName("Email2")
    var email2: String? = ""
    @SerializedName("Email3")
    var email3: String? = ""
    @SerializedName("Email4")
    var email4: String? = ""
    @SerializedName("Email5")
    var email5: String? = ""
    @SerializedName("EmailType1")
    var emailType1: Int? = 0
    @SerializedName("EmailType2")
    var emailType2: Int? = 0
    @SerializedName("EmailType3")
    var emailType3: Int? = 0
    @SerializedName("EmailType4")
    var emailType4: Int? = 0
    @SerializedName("EmailType5")
    var emailType5: Int? = 0

    /**
     * Builds a new instance and assigns every field, so the result equals this one. Strings are
     * immutable, but the two Date objects are shared references, so calling setTime on the copy's
     * birthDate also changes the original's.
     */
    fun copy(): Employee {
        val employee = Employee()
        employee.empNo = empNo
        employee.userName = userName
        employee.givenName = givenName
        employee.surname = surname
        employee.initial = initial
        employee.address1 = address1
        employee.address2 = address2
        employee.city = city
        employee.province = province
        employee.country = country
        employee.postal = postal
        employee.birthDate = birthDate
        employee.seniorityDate = seniorityDate
        employee.firstLanguage = firstLanguage
        employee.gender = gender
        employee.phoneNumber1 = phoneNumber1
        employee.phoneNumber2 = phoneNumber2
        employee.phoneNumber3 = phoneNumber3
        employee.phoneNumber4 = phoneNumber4
        employee.phoneType1 = phoneType1
        employee.phoneType2 = phoneType2
        employee.phoneType3 = phoneType3
        employee.phoneType4 = phoneType4
        employee.email = email
        employee.email1 = email1
        employee.email2 = email2
        employee.email3 = email3
        employee.email4 = email4
        employee.email5 = email5
        employee.emailType1 = emailType1
        employee.emailType2 = emailType2
        employee.emailType3 = emailType3
        employee.emailType4 = emailType4
        employee.emailType5 = emailType5
        return employee
    }

    /**
     * Returns null, not an empty list, when no number is counted. The count uses isNullOrBlank but
     * the filters below use isNullOrEmpty, so with phoneNumber1 = " " and phoneNumber2 = "555" the
     * count is 1 yet the list holds two pairs. A present number whose type is null throws
     * NullPointerException at the !! below.
     */
    fun getValidPhoneNumbersWithTypes(): List<Pair<String,Int>>? {
        val count = getCountPhoneNumbers()
        if( count == 0) {
            return  null
        }else {

            val list: MutableList<Pair<String,Int>> = mutableListOf()

            // Slots are checked from 1 to 4, so list order follows slot order and empty slots
            // leave no gap.
            if(!phoneNumber1.isNullOrEmpty()) {
                list.add(Pair(phoneNumber1!!, phoneType1!!))
            }
            if(!phoneNumber2.isNullOrEmpty()) {
                list.add(Pair(phoneNumber2!!, phoneType2!!))
            }
            if(!phoneNumber3.isNullOrEmpty()) {
                list.add(Pair(phoneNumber3!!, phoneType3!!))
            }
            if(!phoneNumber4.isNullOrEmpty() ) {
                list.add(Pair(phoneNumber4!!, phoneType4!!))
            }
            return list
        }
    }

    /**
     * Whitespace-only numbers are not counted; getValidPhoneNumbersWithTypes uses this count only
     * to decide between null and a list.
     */
    fun getCountPhoneNumbers(): Int {
        var validCount = 0
        if(!phoneNumber1.isNullOrBlank()) validCount ++
        if(!phoneNumber2.isNullOrBlank()) validCount ++
        if(!phoneNumber3.isNullOrBlank()) validCount ++
        if(!phoneNumber4.isNullOrBlank()) validCount ++
        return validCount
    }

    /**
     * Counts all six email slots, including the untyped email field, treating whitespace-only
     * values as absent.
     */
    fun getEmailCount(): Int {
        var validCount = 0
        if(!email.isNullOrBlank()) validCount ++
        if(!email1.isNullOrBlank()) validCount ++
        if(!email2.isNullOrBlank()) validCount ++
        if(!email3.isNullOrBlank()) validCount ++
        if(!email4.isNullOrBlank()) validCount ++
        if(!email5.isNullOrBlank()) validCount ++
        return validCount
    }

    /**
     * Works like getValidPhoneNumbersWithTypes: null when the count is zero, otherwise pairs in
     * slot order, with the same blank-versus-empty difference and the same NullPointerException if
     * a present email's type is null.
     */
    fun getValidEmailsWithTypes(): List<Pair<String, Int>>? {
        var list: MutableList<Pair<String,Int>> = mutableListOf()
        val count = getEmailCount()
        if( count == 0) {
            return  null
        }else {
            if(!email.isNullOrEmpty()) {
                // The untyped email always goes first, with a fixed type of 0.
                list.add(Pair(email!!, 0))
            }
            if(!email1.isNullOrEmpty()) {
                list.add((Pair(email1!!,emailType1!!)))
            }
            if(!email2.isNullOrEmpty()) {
                list.add(Pair(email2!!, emailType2!!))
            }
            if(!email3.isNullOrEmpty() ) {
                list.add(Pair(email3!!, emailType3!!))
            }
            if(!email4.isNullOrEmpty() ) {
                list.add(Pair(email4!!, emailType4!!))
            }
            if(!email5.isNullOrEmpty() ) {
                list.add(Pair(email5!!, emailType5!!))
            }
            return list
        }
    }
    /**
     * Builds "Surname, Given Initial", skipping blank parts. Example: surname "Doe", givenName
     * "Jane", initial "Q" gives "Doe, Jane Q"; without an initial it gives "Doe, Jane " with a
     * trailing space, and with every part blank it returns "".
     */
    fun getFullName(): String {
        var fullName = ""
        if(!surname.isNullOrBlank()) {
            fullName += "${surname}, "
        }
        if(!givenName.isNullOrBlank()) {
            fullName += "${givenName} "
        }
        if(!initial.isNullOrBlank()) {
            fullName += "${initial}"
        }
        return fullName
    }
    /**
     * Gives "Jane Doe" for givenName "Jane" and surname "Doe"; with only a given name the result
     * keeps a trailing space, "Jane ".
     */
    fun getGivenNameSurname():String {
        var givenNameSurname = ""
        if(!givenName.isNullOrBlank()){
            givenNameSurname += "${givenName} "
        }
        if(!surname.isNullOrBlank())
            givenNameSurname +="${surname}"
        return givenNameSurname
    }

    /**
     * Builds a multi-line address: each street line ends in a newline, then city, province and
     * postal share one line, then the country goes on its own line. Example: address1 "1 Main St",
     * city "Ottawa", province "ON", postal "K1A", country "can" gives "1 Main St\nOttawa ON
     * K1A\nCanada".
     */
    fun getAddress():String {
        var address = ""
        // Set only from the province, and only when the province is not blank.
        var outsideNorthAmerica = false
        if(!address1.isNullOrBlank()) {
            address += "$address1\n"
        }
        if(!address2.isNullOrBlank()){
            address += "$address2\n"
        }
        if(!city.isNullOrBlank()) {
            address += "$city "
        }
        if(!province.isNullOrBlank()) {
            address += "$province "
            // This must run before the country block, which reads outsideNorthAmerica. It stays
            // false when the province is blank.
            outsideNorthAmerica = (province == RegionCode.ZZ.name)
        }
        // Postal is appended without a trailing space; when it is blank the line ends with the
        // space left after city or province.
        if (!postal.isNullOrBlank()) address += postal
        if(!country.isNullOrBlank()) {
            // Uppercasing with the device's default locale lets "can", "Can" and "CAN" all match
            // the checks below.
            val c = country!!.uppercase(Locale.getDefault())
            // With a ZZ province the country code is shown as is, not as a full name
            if (outsideNorthAmerica || c != "CAN") {
                // Three outcomes: with a ZZ province the uppercased code is printed as is, even
                // "CAN"; otherwise "USA" becomes "United States", "CAN" becomes "Canada" in the
                // else branch, and any other code is printed uppercased.
                if(!outsideNorthAmerica && c == "USA") {
                    address += "\nUnited States"
                }else {
                    address += "\n$c"
                }
            } else {
                address += "\n" + "Canada"
            }
        }
        return address
    }

    /**
     * Requires the exact same runtime class, so a subclass instance is never equal to an Employee.
     * Fields are compared with ==, which is null-safe, and the Dates compare by their millisecond
     * value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Employee

        if (empNo != other.empNo) return false
        if (userName != other.userName) return false
        if (givenName != other.givenName) return false
        if (surname != other.surname) return false
        if (initial != other.initial) return false
        if (address1 != other.address1) return false
        if (address2 != other.address2) return false
        if (city != other.city) return false
        if (province != other.province) return false
        if (country != other.country) return false
        if (postal != other.postal) return false
        if (birthDate != other.birthDate) return false
        if (seniorityDate != other.seniorityDate) return false
        if (firstLanguage != other.firstLanguage) return false
        if (gender != other.gender) return false
        if (phoneType1 != other.phoneType1) return false
        if (phoneType2 != other.phoneType2) return false
        if (phoneType3 != other.phoneType3) return false
        if (phoneType4 != other.phoneType4) return false
        if (phoneNumber1 != other.phoneNumber1) return false
        if (phoneNumber2 != other.phoneNumber2) return false
        if (phoneNumber3 != other.phoneNumber3) return false
        if (phoneNumber4 != other.phoneNumber4) return false
        if (email != other.email) return false
        if (email1 != other.email1) return false
        if (email2 != other.email2) return false
        if (email3 != other.email3) return false
        if (email4 != other.email4) return false
        if (email5 != other.email5) return false
        if (emailType1 != other.emailType1) return false
        if (emailType2 != other.emailType2) return false
        if (emailType3 != other.emailType3) return false
        if (emailType4 != other.emailType4) return false
        if (emailType5 != other.emailType5) return false

        return true
    }

    /**
     * Folds the same fields as equals, in the same order, with multiplier 31; null strings and
     * dates add 0, and the Int types are added directly. Since every field is a var, changing one
     * after the object is stored in a hash-based set or map key moves its hash and the entry can
     * no longer be found.
     */
    override fun hashCode(): Int {
        var result = empNo?.hashCode() ?: 0
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (givenName?.hashCode() ?: 0)
        result = 31 * result + (surname?.hashCode() ?: 0)
        result = 31 * result + (initial?.hashCode() ?: 0)
        result = 31 * result + (address1?.hashCode() ?: 0)
        result = 31 * result + (address2?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (province?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (postal?.hashCode() ?: 0)
        result = 31 * result + (birthDate?.hashCode() ?: 0)
        result = 31 * result + (seniorityDate?.hashCode() ?: 0)
        result = 31 * result + (firstLanguage?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (phoneType1 ?: 0)
        result = 31 * result + (phoneType2 ?: 0)
        result = 31 * result + (phoneType3 ?: 0)
        result = 31 * result + (phoneType4 ?: 0)
        result = 31 * result + (phoneNumber1?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber2?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber3?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber4?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (email1?.hashCode() ?: 0)
        result = 31 * result + (email2?.hashCode() ?: 0)
        result = 31 * result + (email3?.hashCode() ?: 0)
        result = 31 * result + (email4?.hashCode() ?: 0)
        result = 31 * result + (email5?.hashCode() ?: 0)
        result = 31 * result + (emailType1 ?: 0)
        result = 31 * result + (emailType2 ?: 0)
        result = 31 * result + (emailType3 ?: 0)
        result = 31 * result + (emailType4 ?: 0)
        result = 31 * result + (emailType5 ?: 0)
        return result
    }

    /**
     * Prints every field by name in declaration order, with null fields shown as "null" and dates
     * in Date's default text form.
     */
    override fun toString(): String {
        return "Employee(empNo=$empNo, userName=$userName, givenName=$givenName, surname=$surname, " +
                "initial=$initial, address1=$address1, address2=$address2, city=$city, province=$province, " +
                "country=$country, postal=$postal, birthDate=$birthDate, seniorityDate=$seniorityDate, " +
                "firstLanguage=$firstLanguage, gender=$gender, phoneType1=$phoneType1, phoneType2=$phoneType2, " +
                "phoneType3=$phoneType3, phoneType4=$phoneType4, phoneNumber1=$phoneNumber1, " +
                "phoneNumber2=$phoneNumber2, phoneNumber3=$phoneNumber3, phoneNumber4=$phoneNumber4, " +
                "email=$email, email1=$email1, email2=$email2, email3=$email3, email4=$email4, email5=$email5, " +
                "emailType1=$emailType1, emailType2=$emailType2, emailType3=$emailType3, " +
                "emailType4=$emailType4, emailType5=$emailType5)"
    }

}
