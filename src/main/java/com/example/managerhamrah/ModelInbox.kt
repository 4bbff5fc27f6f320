/*
 * Data class for one inbox entry as parsed from the server response.
 */
package com.example.managerhamrah

data class ModelInbox(
        var id: Int,
        var title: String,
        var description: String,
        var image: String,
        var date: String,
        var lastSeen: String,
        var checked: String

)
