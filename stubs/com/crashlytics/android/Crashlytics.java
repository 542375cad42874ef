// STAND-IN for the Crashlytics kit; does nothing. See the comment on the class.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** STAND-IN for the Crashlytics crash-reporting kit (not served by a registry here): it collects and sends nothing. */
public class Crashlytics extends Kit {
}
