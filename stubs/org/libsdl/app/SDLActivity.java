/*
 * Stand-in for SDL's Java activity, which no registry serves and whose native part can't load on
 * the JVM. As SDL does, it loads the game's native library (libmain) before Activity's onCreate;
 * nothing more, since MmlActivity calls only Activity's lifecycle methods on it.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;

public class SDLActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.loadLibrary("main");
        super.onCreate(savedInstanceState);
    }
}
