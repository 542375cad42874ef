// STAND-IN for the Fabric SDK's Kit; does nothing. See the comment on the class.
package io.fabric.sdk.android;

/** STAND-IN for Fabric's Kit (the Fabric SDK is not served by a registry here): a kit that does nothing. */
public abstract class Kit {
}
