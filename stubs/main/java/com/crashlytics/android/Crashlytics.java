/*
 * Stand-in for Crashlytics, which no registry serves here: a kit that reports nothing.
 * The README lists it.
 */
package com.crashlytics.android;

public class Crashlytics {
}
