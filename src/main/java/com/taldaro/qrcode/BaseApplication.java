/*
 * Declares an Application subclass with no members of its own.
 */
package com.taldaro.qrcode;

import android.app.Application;

public class BaseApplication extends Application {
}
