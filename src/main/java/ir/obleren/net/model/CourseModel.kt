/*
 * Holds a three-level nested structure: a Week lists WeekDays, and each WeekDays lists Days
 * entries.
 */
package ir.obleren.net.model

class CourseModel {

    data class Week(
        val name: String,
        val weekdays: List<WeekDays>
    )

    data class WeekDays(
        val daysname: String,
        val days: List<Days>
    )
    /**
     * Data class, so two Days with equal fields compare equal.
     */
    data class Days(
        val name: String,
        val description: String,
        val time: String,
        val set: Int,
        val movement: Int,
        val rest_time: Int,
        val video_link: String,
        val video_help: String
    )


}
