/*
 * Lists the user classes, each with a fixed integer value.
 */
package ca.brinera.mobile.feature.shared.model

enum class UserClass(val value: Int) {
    CLASS_A(0),
    CLASS_B(1),
    CLASS_C(2),
    CLASS_D(3),
    CLASS_X(99)
}
