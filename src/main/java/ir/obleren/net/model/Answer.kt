/*
 * Holds one answer to a question, as parsed from questionShow.php.
 */
package ir.obleren.net.model

data class Answer(
    val id: Int,
    val name: String,
    val description: String,
    val date: String,
    val profile: String,
    val user_id: Int,
    val specialty: String,
    val admin_id: Int
)
