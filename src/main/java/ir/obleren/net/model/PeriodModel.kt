/*
 * Immutable data classes nest three levels: a Week lists WeekDays, and each WeekDays lists Days.
 */
package ir.obleren.net.model

class PeriodModel {
    data class Week(
        val name: String,
        val weekdays: List<WeekDays>
    )

    data class WeekDays(
        val daysname: String,
        val days: List<Days>
    )

    /**
     * Holds plain Int counts with no range checks.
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
