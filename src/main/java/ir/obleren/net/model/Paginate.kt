package ir.obleren.net.model

/**
 * Page numbers of the comment list; nextPage is the page that is requested next.
 */
data class Paginate(
    var currentPage: Long = 0,
    var nextPage: Long = 0,
    var lastPage: Long = 0,
    var previousPage: Long = 0
)
