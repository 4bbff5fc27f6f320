/*
 * Holds one expert's ids, text fields and review count, all of them mutable.
 */
package ir.obleren.net.model

/**
 * Only expand has a default, which is false.
 */
data class Expert(
    var id: Int,
    var userId: Int,
    var dietId: Int,
    var exerciseId: Int,
    var username: String,
    var fullname: String,
    var specialty: String,
    var bio: String,
    var profile: String,
    var permission: String,
    var response: String,
    var expand:Boolean=false,
    var total_review: Int

)
