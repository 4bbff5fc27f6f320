package ir.obleren.net.model

/**
 * Answer of the inbox and chat visit calls; response is a count or status as text.
 */
data class Visit(val response: String)
