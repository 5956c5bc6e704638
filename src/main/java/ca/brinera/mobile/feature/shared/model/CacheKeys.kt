/*
 * Names cache entries, each carrying its string key in value, which is written in PascalCase
 * rather than the constant's upper-snake name.
 */
package ca.brinera.mobile.feature.shared.model

enum class CacheKeys(val value: String) {
   GLOBAL_SETTINGS("GlobalSettings"),
   MENU("Menu"),
   COMPANY_SETTINGS("CompanySettings"),
   PERSONAL_INFO_PHOTO("PersonalInfoPhoto"),
   PERSONAL_INFO("PersonalInfo"),
   PAY_STATEMENTS("PayStatements"),
   PAY_STATEMENT("PayStatement"),
   PAY_STATEMENT_PDF("PayStatementPDF"),
   WEB_PUNCH("WebPunch"),
   WEB_PUNCH_ALLOWED("WebPunchAllowed"),
}
