package ir.obleren.net.model

/**
 * Answer of update.php: _value is the latest versionCode as decimal text.
 */
data class Option(val _value: String)
