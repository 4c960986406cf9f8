// Stand-in for the quick_response_code library's interface of a screen that scans codes.
package com.jwetherell.quick_response_code;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.jwetherell.quick_response_code.camera.CameraManager;

public interface IDecoderActivity {
    ViewfinderView getViewfinder();

    Handler getHandler();

    CameraManager getCameraManager();

    void handleDecode(Result rawResult, Bitmap barcode);
}
