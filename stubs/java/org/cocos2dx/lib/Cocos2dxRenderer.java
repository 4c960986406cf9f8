// Stand-in for the cocos2d-x engine's GL renderer (the engine is native and not rebuilt here): keeps the screen
// size the activity gives it; drawing and key handling do nothing.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    protected int mScreenWidth;
    protected int mScreenHeight;

    public void setScreenWidthAndHeight(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void handleKeyDown(int keyCode) {
    }
}
