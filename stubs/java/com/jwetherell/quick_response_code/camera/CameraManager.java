// Stand-in for the quick_response_code library's camera manager. The camera is a device this host lacks: opening
// succeeds but no preview frame is ever delivered. It keeps the framing rectangle that the view finder draws.
package com.jwetherell.quick_response_code.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private final Context context;
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    public void closeDriver() {
    }

    /** A width x height rectangle centred on the screen, moved down by offset (up when negative). */
    public void setManualFramingRect(int width, int height, int offset) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int left = (dm.widthPixels - width) / 2;
        int top = (dm.heightPixels - height) / 2 + offset;
        framingRect = new Rect(left, top, left + width, top + height);
    }

    /**
     * Null until setManualFramingRect runs; the library's manager derives one from the screen once
     * the driver opens.
     */
    public Rect getFramingRect() {
        return framingRect;
    }
}
