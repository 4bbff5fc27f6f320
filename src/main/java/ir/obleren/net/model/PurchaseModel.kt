/*
 * Holds one pack's data in mutable fields, with prices kept as strings and counts, durations and
 * ids as integers.
 */
package ir.obleren.net.model

data class PurchaseModel (

    var pack_id:Int,
    var month_count:Int,
    var total_price_toman:String,
    var price_in_toman:String,
    var time_in_day:Int,
    var features:List<String>,
    var title:String,
    var description:String,
    var position:Int,
    var recommended:Int,
    var id:Int,
    var price_discount:String,
    var bazaar:String,
    var bazaarOld:String
)
