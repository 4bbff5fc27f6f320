/*
 * Turns a Unix timestamp, given in seconds or milliseconds, into a Persian relative-time label,
 * with counts formatted for the fa-IR locale.
 */
package ir.obleren.core.extension

import java.text.NumberFormat
import java.util.Locale

private const val SECOND_MILLIS = 1000
private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
private const val DAY_MILLIS = 24 * HOUR_MILLIS

fun Long.toElapsedTime(): String {
    var time = this
    // Values under 10^12 are treated as seconds, so 1700000000 becomes 1700000000000 ms.
    if (time < 1000000000000L) {
        // if timestamp given in seconds, convert to millis
        time *= SECOND_MILLIS
    }
    val now = System.currentTimeMillis()
    // Zero, negative and future times all get the same label.
    if (time > now || time <= 0) {
        return "در آینده"
    }
    val nf = NumberFormat.getInstance(Locale("fa", "IR"))

    val diff = now - time
    return if (diff < MINUTE_MILLIS) {
        "لحظاتی پیش"
    } else if (diff < 2 * MINUTE_MILLIS) {
        "یک دقیقه پیش"
    } else if (diff < HOUR_MILLIS) {
        nf.format(diff / MINUTE_MILLIS) + " دقیقه پیش "
    } else if (diff < 2 * HOUR_MILLIS) {
        "یه ساعت پیش"
    } else if (diff < DAY_MILLIS) {
        nf.format(diff / HOUR_MILLIS) + " ساعت پیش "
    } else if (diff < 48 * HOUR_MILLIS) {
        "دیروز"
    } else {
        // Integer division floors, so 71 hours gives 2 days.
        nf.format(diff / DAY_MILLIS) + " روز پیش "
    }
}
