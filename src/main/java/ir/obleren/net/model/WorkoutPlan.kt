package ir.obleren.net.model

/*
* model for workout plan
* */
data class WorkoutPlan(val id: Int,
                       val tip: String,
                       val plan: String,
                       val plan_time: Long,
                       val time_in_day: Int,
                       val date: String,
                       val response: String,
                       val total_review: Int,
                       val fullname: String)
