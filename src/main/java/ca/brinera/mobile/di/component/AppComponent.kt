package ca.brinera.mobile.di.component

import ca.brinera.mobile.App
import ca.brinera.mobile.di.module.AppModule
import ca.brinera.mobile.feature.home.HomeViewModel
import ca.brinera.mobile.feature.paystatements.PayStatementsViewModel
import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel
import ca.brinera.mobile.feature.shared.AuthenticationViewModel
import ca.brinera.mobile.feature.support.SupportViewModel
import ca.brinera.mobile.feature.webpunch.WebPunchViewModel
import dagger.Component
import javax.inject.Singleton

/** Handles dependency injection of the app. Depends on the [AppModule] for core dependencies. */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
  /** Injects the [App] class. */
  fun inject(app: App)

  /** Injects the [AuthenticationViewModel] class. */
  fun inject(authenticationViewModel: AuthenticationViewModel)

  /** Injects the [HomeViewModel] class. */
  fun inject(homeViewModel: HomeViewModel)

  /** Injects the [SupportViewModel] class. */
  fun inject(supportViewModel: SupportViewModel)

  /** Injects the [WebPunchViewModel] class. */
  fun inject(webPunchViewModel: WebPunchViewModel)

  /** Injects the [PersonalInfoViewModel] class. */
  fun inject(personalInfoViewModel: PersonalInfoViewModel)

  /** Injects the [PayStatementsViewModel] class. */
  fun inject(payStatementsViewModel: PayStatementsViewModel)
}
