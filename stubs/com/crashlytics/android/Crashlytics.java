// Stand-in for Fabric's com.crashlytics.android.Crashlytics crash reporter kit: reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
