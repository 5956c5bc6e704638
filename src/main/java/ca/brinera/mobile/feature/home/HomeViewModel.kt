/*
 * Builds a time-of-day greeting, reading the hour from LocalTime or Calendar by SDK level and
 * appending the shared employee name when one is set. The hour and version hooks are open so a
 * subclass can fix them, and passing false to the constructor skips injection.
 */
package ca.brinera.mobile.feature.home

import android.annotation.TargetApi
import android.os.Build
import ca.brinera.mobile.App
import ca.brinera.mobile.R
import ca.brinera.mobile.feature.shared.BaseViewModel
import java.time.LocalTime
import java.util.Calendar

open class HomeViewModel(injectApp:Boolean = true): BaseViewModel() {

    init {
        if (injectApp) {
            App.component.inject(this)
        }
    }


    protected open fun getSdkVersion() : Int {
        return android.os.Build.VERSION.SDK_INT
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected open fun getHourOfDay(): Int {
        return LocalTime.now().hour
    }

    protected open fun getCalendarHour(): Int {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }


    fun buildGreeting():String {

        val hour = if(getSdkVersion() >= Build.VERSION_CODES.O) getHourOfDay() else getCalendarHour()


        // Hours 0–11 give morning, 12–17 give afternoon and 18–23 give evening; for example, 17 is
        // afternoon and 18 is evening.
        val gr = if(hour !in 0..11) {
            if (hour !in 12..17) {
                context.resources.getString(R.string.greeting_evening)
            } else {
                context.resources.getString(R.string.greeting_afternoon)
            }
        }  else {
            context.resources.getString(R.string.greeting_morning)
        }

        // A null, empty or all-space name yields just the greeting with "!", without a trailing
        // space.
        return if(employeeNameLiveData.value.isNullOrBlank()) "$gr!" else "$gr ${employeeNameLiveData.value}!"
    }
}
