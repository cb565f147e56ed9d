/*
 * A plain stand-in for the Crashlytics kit handed to Fabric.with: it does nothing.
 */
package com.crashlytics.android;

/**
 * Empty, unlike the real Crashlytics kit.
 */
public class Crashlytics {
}
