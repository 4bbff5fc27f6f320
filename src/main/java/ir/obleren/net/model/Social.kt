/*
 * Immutable pair of an id and a response string, equal when both match.
 */
package ir.obleren.net.model

data class Social(val id:Int, val response:String) {
}
