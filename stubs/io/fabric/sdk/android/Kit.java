// Stand-in for Fabric's io.fabric.sdk.android.Kit: a part that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
