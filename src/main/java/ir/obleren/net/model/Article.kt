package ir.obleren.net.model

/**
 * An article of getTutorialApi.php. date is the age in minutes as text; image_url is relative.
 */
data class Article(
    val id: Int,
    val title: String,
    val description: String,
    val image_url: String,
    val writer: String,
    val date: String
)
