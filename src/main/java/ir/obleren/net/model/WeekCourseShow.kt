/*
 * Groups one week of a course as an id, title and list of days.
 */
package ir.obleren.net.model

/**
 * Fields are var, so they can be reassigned after construction.
 */
data class WeekCourseShow(var id: Int, var title: String, var days: List<DayCourseShow>)
