/*
 * Immutable record pairing an integer id with a string response; equality compares both.
 */
package ir.obleren.net.model

data class PurchaseBazaarModel(val id:Int, val response:String)
