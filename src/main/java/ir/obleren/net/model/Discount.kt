/*
 * Immutable pair of a status text and an integer discount value.
 */
package ir.obleren.net.model

data class Discount(
    val status: String,
    val discount: Int
)
