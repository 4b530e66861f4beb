/*
 * Declares an Application subclass that overrides nothing from its parent.
 */
package com.solvelor.game2048;

import android.app.Application;

public class MainApp extends Application {
}
