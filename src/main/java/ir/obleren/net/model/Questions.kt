/*
 * Question record with author fields; profile alone may be null, and lastDate alone is mutable and
 * may be omitted.
 */
package ir.obleren.net.model

data class Questions (
    val id:Int,
    val postid:Int,
    val title:String,
    val description:String,
    val view:Int,
    val date:String,
    val commentValue:Int,
    val name:String,
    val gender:Int,
    val profile:String?,
    val private:Int,
    val response:String,
    val note:String,
    var lastDate:String = ""
)
