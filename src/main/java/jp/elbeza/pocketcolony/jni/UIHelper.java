/*
 * Relays keyboard, text input and online action or pose taps between the Android UI and native
 * code. Events bound for native code are posted to the GL thread through
 * JNIInterface.runSafeOnGLThread. showKeyboard and hideKeyboard instead run on the UI thread and
 * act only when the current UI handler is a MainUIHandler.
 */
package jp.elbeza.pocketcolony.jni;

import jp.elbeza.pocketcolony.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.MainUIHandler;

public class UIHelper {

    /**
     * The height is captured at call time and reaches native code later, on the GL thread.
     */
    public static void changedKeyboardHeight(final float height) {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            public void run() {
                nativeChangedKeyboardHeight(height);
            }
        });
    }

    /**
     * Only notifies native code; unlike hideKeyboard below, it does not act on the Android-side
     * handler.
     */
    public static void hidKeyboard() {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            public void run() {
                nativeHidKeyboard();
            }
        });
    }

    public static void tappedOnlineAction() {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            public void run() {
                nativeTappedOnlineAction();
            }
        });
    }

    public static void tappedOnlinePose() {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            public void run() {
                nativeTappedOnlinePose();
            }
        });
    }

    /**
     * The Runnable captures the array reference rather than a copy, so any change the caller makes
     * to data before the GL thread runs will be seen by native code.
     */
    public static void sendInputText(final byte[] data) {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            public void run() {
                nativeSendInputText(data);
            }
        });
    }

    /**
     * Follows the same capture rule as sendInputText, but the bytes go to a separate native
     * handler.
     */
    public static void changedInputText(final byte[] data) {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            public void run() {
                nativeChangedInputText(data);

            }
        });
    }

    /**
     * Ignored on any screen whose handler is not a MainUIHandler.
     */
    public static void showKeyboard() {
        JNIInterface.runSafeOnUiThread(new Runnable() {
            public void run() {
                AbstractBaseUIHandler currentUIHandler = JNIInterface.getCurrentUIHandler();
                if (currentUIHandler instanceof MainUIHandler) {
                    ((MainUIHandler) currentUIHandler).showKeyboard();
                }
            }
        });
    }

    /**
     * Like showKeyboard, this reaches only a MainUIHandler; on other screens the call has no
     * effect.
     */
    public static void hideKeyboard() {
        JNIInterface.runSafeOnUiThread(new Runnable() {
            public void run() {
                AbstractBaseUIHandler currentUIHandler = JNIInterface.getCurrentUIHandler();
                if (currentUIHandler instanceof MainUIHandler) {
                    ((MainUIHandler) currentUIHandler).hideKeyboard();
                }

            }
        });
    }

    private native static void nativeHidKeyboard();

    private native static void nativeChangedKeyboardHeight(float height);

    private native static void nativeTappedOnlineAction();

    private native static void nativeTappedOnlinePose();

    private native static void nativeSendInputText(byte[] data);

    private native static void nativeChangedInputText(byte[] data);

}
