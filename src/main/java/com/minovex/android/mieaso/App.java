/*
 * Declares an Application subclass with no behavior beyond the platform's.
 */
package com.minovex.android.mieaso;

import android.app.Application;

public class App extends Application {
}
