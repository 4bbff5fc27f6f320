package ir.obleren.net.model

/*
* model for about all workout
* */
data class Workout(val id: Int,
                   val type: String,
                   val name: String,
                   val description: String,
                   val description_2: String,
                   val status: Int,
                   val calories: Int,
                   val image_header: String,
                   val image_cover: String,
                   val day_cover: String,
                   val video_url: String,
                   val left_day: Int,
                   val percent:Int) : java.io.Serializable
