/*
 * Holds the settings a payment page needs: server URL, logo resource id, query parameters and a
 * key. They are set through a fluent Builder whose setters each return the Builder, so calls can
 * be chained before build().
 */
package ir.obleren.core.payment

class Payment private constructor() {
    var logo = 0
    var serverUrl = ""
    var queries = HashMap<String, Any>()
    var descryptionKey = ""

    class Builder {
        private var logo = 0
        private var serverURL: String = ""
        private var queries = HashMap<String, Any>()
        private var descryptionKey = ""

        fun setServerUrl(url: String): Builder {
            serverURL = url
            return this
        }

        fun setLogo(resId: Int): Builder {
            this.logo = resId
            return this
        }

        /**
         * Replaces any earlier map instead of merging. The map instance itself is kept, so later
         * changes to it show up in the built Payment.
         */
        fun addQueries(params: HashMap<String, Any>): Builder {
            this.queries = params
            return this
        }

        fun setDecryptionKey(key: String): Builder {
            descryptionKey = key
            return this
        }

        fun build(): Payment {
            val payment = Payment()
            payment.serverUrl = serverURL
            payment.logo = logo
            payment.queries = queries
            payment.descryptionKey = descryptionKey

            return payment
        }

    }
}
