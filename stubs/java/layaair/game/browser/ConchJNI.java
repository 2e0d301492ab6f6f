/*
 * Stand-in for the LayaAir engine's script bridge (the engine is the host program and is not
 * rebuilt here). RunJS hands a line of script to the game; here it is logged under the tag
 * ConchJNI, where the start runner and the tests read what reaches the script.
 */
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
