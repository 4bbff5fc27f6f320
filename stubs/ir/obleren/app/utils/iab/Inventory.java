// Stand-in for the in-app billing helper's inventory: the billing stand-in owns nothing, so it is always empty.
package ir.obleren.app.utils.iab;

public class Inventory {

    Inventory() {
    }
}
