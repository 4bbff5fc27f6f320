/*
 * Mutable expert summary; expand, which defaults to false, is the only defaulted field.
 */
package ir.obleren.net.model

data class ModelExpert(
    var title: String,
    var imageProfile: String,
    var description: String,
    var speciality: String,
    var amount: Long,
    var expand: Boolean = false
)
