/*
 * Mutable serializable record of one exercise, with var fields so instances can be edited in
 * place.
 */
package ir.obleren.net.model

/**
 * Callers may omit expand and cat, the only fields with defaults.
 */
data class Practice(
    var position: Int,
    var id: Int,
    var title: String,
    var image: String,
    var video_url: String,
    var help_url: String,
    var description: String,
    var set_number: Int,
    var move_number: Int,
    var move_2_number: Int,
    var second: Int,
    var second_2: Int,
    var second_rest_time: Int,
    var current: Int,
    var expand: Boolean = false,
    val cat: String = "",
) : java.io.Serializable
