package com.fensarix.ringtonemaker;

import android.app.Application;

/**
 * Simple Extension of Application class
 */

public class MyApplication extends Application {
}
