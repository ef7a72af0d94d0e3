// Stand-in for the Cocos2d-x engine's activity: the engine is not here, so the game's
// activity runs on a plain Android Activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
