package ir.obleren.net.model

/**
 * Answer of paymentsbzr.php; response is "success" when the purchase is saved.
 */
data class PaymentModel(val response: String)
