package ir.obleren.net.model

/**
 * One page of comments.php.
 */
data class CommentsResponse(val comments: List<Comment>)
