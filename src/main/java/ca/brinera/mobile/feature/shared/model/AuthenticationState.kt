/*
 * Lists nine authentication states, including setup steps, company selection and error outcomes.
 */
package ca.brinera.mobile.feature.shared.model

enum class AuthenticationState {
   UNAUTHORIZED,
   AUTHENTICATED,
   AUTHENTICATOR,
   SECURITY_QUESTIONS,
   COMPANY_SELECTION,
   SETUP_AUTHENTICATOR,
   SETUP_SECURITY_QUESTIONS,
   INVALID_ACCESS_TOKEN,
   ERROR
}
