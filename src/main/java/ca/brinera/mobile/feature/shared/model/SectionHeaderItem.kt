/*
 * Holds the text of one section header as a mutable string.
 */
package ca.brinera.mobile.feature.shared.model

class SectionHeaderItem(var header: String)
