/*
 * Declares an Application subclass that leaves all default behavior unchanged.
 */
package com.tortabex.app2048;

import android.app.Application;

public class Application204 extends Application {
}
