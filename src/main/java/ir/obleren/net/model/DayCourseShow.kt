/*
 * Record whose five var fields can be reassigned after construction.
 */
package ir.obleren.net.model

data class DayCourseShow(
    var id: Int,
    var title: String,
    var percent: Int,
    var free: Int,
    var rest: Int
)
