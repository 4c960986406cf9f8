// Stand-in for the cocos2d-x engine's activity (the engine is native and not rebuilt here): a FragmentActivity
// that opens the key-value store and runs GL-thread work, in order, on one background "GLThread".
package org.cocos2dx.lib;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends FragmentActivity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    /**
     * Runs on the shared executor thread; cocos2d-x queues it on its GLSurfaceView's render
     * thread.
     */
    public void runOnGLThread(Runnable action) {
        GL_THREAD.execute(action);
    }
}
