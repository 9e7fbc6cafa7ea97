/*
 * A GLSurfaceView whose renderer draws nothing and only reads the GL renderer and vendor strings
 * when the surface is created, storing them in public static fields. Rendering happens only on
 * request. The statics hold empty strings until the surface exists, and they are written from the
 * GL thread, not the UI thread.
 */
package com.galdario.dysdk.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 读取显卡信息(GL_RENDERER, GL_VENDOR)，登录和分享时上报。
 */
public class DysdkGLSurfaceView extends GLSurfaceView {
    public static String renderer = "";
    public static String vendor = "";

    public DysdkGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer = gl.glGetString(GL10.GL_RENDERER);
                vendor = gl.glGetString(GL10.GL_VENDOR);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
