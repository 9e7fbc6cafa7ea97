/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: queueEvent runs the event on the
 * view's own render thread ("GLThread", a single worker thread here, with no GL context).
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView {

    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public void queueEvent(Runnable event) {
        glThread.execute(event);
    }
}
