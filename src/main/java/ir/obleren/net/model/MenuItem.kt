/*
 * Immutable record pairing a menu entry's two strings with three Int values.
 */
package ir.obleren.net.model

data class MenuItem(
    val name: String,
    val buttonText: String,
    val btnDrawable: Int,
    val icon: Int,
    val color: Int
)
