/*
 * Decides whether the app should lock after coming back from the background, and builds the Dagger
 * component at startup. Process-level lifecycle events record when the app stops and decide on
 * start whether to lock. Each activity resume clears that flag, and the companion exposes it
 * read-only as isLocked.
 */
package ca.brinera.mobile

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import ca.brinera.mobile.di.component.AppComponent
import ca.brinera.mobile.di.component.DaggerAppComponent
import ca.brinera.mobile.di.module.AppModule
import ca.brinera.mobile.feature.shared.model.ProgramParameter
import java.util.Date

/** The global [Application] class, which constructs the Dagger dependency provider on app init. */
class App : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {

  /**
   * Null until the first ON_STOP, so the first ON_START also sets the lock.
   */
  private var backgroundedAt: Date? = null

  lateinit var programParameter: ProgramParameter

  override fun onActivityPaused(activity: Activity?) = Unit

  /**
   * Clears the lock, so isLocked reads true only between a lock-setting ON_START and the next
   * activity resume.
   */
  override fun onActivityResumed(activity: Activity?) {
    shouldLock = false
  }

  override fun onActivityStarted(activity: Activity?) = Unit

  override fun onActivityDestroyed(activity: Activity?) = Unit

  override fun onActivitySaveInstanceState(activity: Activity?, state: Bundle?) = Unit

  override fun onActivityStopped(activity: Activity?) = Unit

  override fun onActivityCreated(activity: Activity?, state: Bundle?) = Unit

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onAppDestroyed() {}

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onAppBackgrounded() {
    backgroundedAt = Date()
  }

  /**
   * Example: stopped at 0 ms and started at 90000 ms gives 90000 > 60000, so it locks; started at
   * 30000 ms, it does not.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onAppForegrounded() {
    // Lock when there is no background time or the app stayed in the background over a minute.
    backgroundedAt?.time.let { shouldLock = it == null || Date().time - it > 60000 }
  }

  override fun onCreate() {
    super.onCreate()
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    registerActivityLifecycleCallbacks(this)

    // Reading the lateinit component before this assignment throws
    // UninitializedPropertyAccessException.
    component =
        DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()
    component.inject(this)
  }

  companion object {
    /** The default [AppComponent] used to inject any dependencies. */
    lateinit var component: AppComponent

    private var shouldLock = false

    val isLocked: Boolean
      get() = shouldLock
  }
}
