/*
 * Holds a video category's id, title and colour string.
 */
package ir.obleren.net.model

data class Category(
    val id: Int,
    val title: String,
    val color: String
)
