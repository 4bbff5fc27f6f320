// Stand-in for the Crashlytics kit of Fabric: reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
