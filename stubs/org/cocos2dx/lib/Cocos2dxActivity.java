/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: the Activity the game's main activity
 * extends, holding the engine's GL view. No GL runs here.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    private static final Cocos2dxGLSurfaceView sGLView = new Cocos2dxGLSurfaceView();

    public static Cocos2dxGLSurfaceView getGLView() {
        return sGLView;
    }
}
