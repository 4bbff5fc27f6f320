/*
 * Immutable data class pairing a review with its response, name and date.
 */
package ir.obleren.net.model

data class ProfileCoach(
    val id:Int,
    val review:String,
    val name: String,
    val profile: String,
    val date: String,
    val response: String
)
