/*
 * Cocos2d-x renderer that starts the native engine once the GL surface exists. It passes the
 * screen size, startup info and the activity's string form, then tells the activity that the
 * surface is ready. setBaseActivity must run before the surface is created, because both callbacks
 * dereference glActivity. The back key is forwarded to the activity on its UI thread.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import android.view.KeyEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class GLBaseRenderer extends Cocos2dxRenderer {

    AvatarActivity glActivity;

    public void setBaseActivity(AvatarActivity activity) {
        glActivity = activity;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // Concatenating with "" turns the activity into its string form, and a null activity
        // becomes "null", for initializeNDK.
        String str = glActivity + "";

        DebugManager.printLog("\n-----------------------------------------------------------------------" +
                "\n|                                                                     |" +
                "\n|   NDK is starting................                 \t\t           |" +
                "\n|                                                                     |" +
                "\n-----------------------------------------------------------------------"
        );

        // ColonyNDKの初期化
        JNIInterface.initializeNDK(mScreenWidth, mScreenHeight, ServiceLocator.getInstance().getStartupInfo(), str);

        // サーフェス生成を通知
        glActivity.createdSurface();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // super底の処理を実行
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void handleKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Key events arrive on the GL thread, so onBackPressed is posted to the activity's UI
        	// thread before the base handler runs.
        	glActivity.runOnUiThread(()-> {
                glActivity.onBackPressed();
            });
        }
        // super底の処理を実行
        super.handleKeyDown(keyCode);
    }

}
