package ir.obleren.net.model

/**
 * createdAt is "yyyy-MM-dd HH:mm:ss" in UTC; imageUrl is an absolute URL, null or empty for none.
 */
data class Comment(
    val fullName: String,
    val textMessage: String,
    val createdAt: String,
    val imageUrl: String?
)
