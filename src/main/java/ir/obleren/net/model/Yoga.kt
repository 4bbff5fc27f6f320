package ir.obleren.net.model

/**
 * A yoga video of getTutorialApi.php; image_url and video_url are relative paths.
 */
data class Yoga(
    val id: Int,
    val title: String,
    val description: String,
    val image_url: String,
    val video_url: String
)
