package ca.brinera.mobile.feature.paystatements.model

/**
 * How a company shows a pay statement, compared by value against the company setting
 * PayStatementView. The setting defaults to 0 when absent, which is DETAILS.
 */
enum class PayStatementView(val value: Int) {
    /** A row opens the details list. */
    DETAILS(0),
    /** A row opens the details list, whose menu also offers the PDF. */
    DETAILS_PDF(1),
    /** A row opens the PDF directly, without loading the details. */
    PDF(2)
}
