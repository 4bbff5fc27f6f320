/*
 * Immutable record holding diet text, a tip, two time values, a response and an integer id.
 */
package ir.obleren.net.model

data class Program(
    val id :Int,
    val diet:String,
    val tip:String,
    val diet_time:Long,
    val time_in_day:Int,
    val response:String
    )
