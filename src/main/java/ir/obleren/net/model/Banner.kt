/*
 * Holds a banner image string and its integer status flag.
 */
package ir.obleren.net.model

data class Banner(
    val image: String,
    val status: Int
)
