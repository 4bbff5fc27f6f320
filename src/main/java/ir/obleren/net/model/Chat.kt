/*
 * Holds one chat message that Gson fills from the chat replies and that serves as a row for a
 * multi-type list adapter.
 */
package ir.obleren.net.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

class Chat(itemType: Int, message: String, date: String, image: String, response: String, id: Int) :
    MultiItemEntity {
    /**
     * MultiItemEntity requires this value, which picks the row layout.
     */
    @SerializedName("itemType")
    override var itemType: Int = 0

    @SerializedName("message")
    val message: String

    @SerializedName("date")
    var date: String

    @SerializedName("image")
    var image: String

    var response: String

    var id: Int

    /**
     * Constructor arguments are plain parameters, so the properties are set here.
     */
    init {
        this.itemType = itemType
        this.message = message
        this.date = date
        this.image = image
        this.response = response
        this.id = id
    }
}
