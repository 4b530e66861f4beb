/*
 * Declares an Application subclass; it adds no fields or methods.
 */
package com.velrora.sudoku;

import android.app.Application;

public class MainGame extends Application {
}
