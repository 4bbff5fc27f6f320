/*
 * Immutable five-field record; data class gives value equality and copy().
 */
package ir.obleren.net.model

data class Diet(
    val id: Int,
    val response: String,
    val fullname: String,
    val total_review: Int,
    val title: String
)
