package ir.obleren.net.model

/**
 * Answer of android.php. No caller reads its content.
 */
class ResultResponse
