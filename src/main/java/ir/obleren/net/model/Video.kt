/*
 * Immutable entry of an id and four strings, equal when all five match.
 */
package ir.obleren.net.model

data class Video(val id:Int, val title:String,
                 val description: String,val video:String,val cat:String) {
}
