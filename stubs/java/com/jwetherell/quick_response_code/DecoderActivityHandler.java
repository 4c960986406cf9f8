// Stand-in for the quick_response_code library's decode handler: a DECODE message carrying one NV21 preview frame
// (obj = bytes, arg1 = width, arg2 = height) is decoded with zxing core, and a code found goes to handleDecode.
package com.jwetherell.quick_response_code;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jwetherell.quick_response_code.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class DecoderActivityHandler extends Handler {
    public static final int DECODE = 1;

    private final IDecoderActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * The camera manager is ignored and no decode thread or preview starts, unlike the library's
     * handler, which starts both.
     */
    public DecoderActivityHandler(IDecoderActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                decodeFormats == null || decodeFormats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != DECODE) return;
        int w = message.arg1, h = message.arg2;
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource((byte[]) message.obj, w, h, 0, 0, w, h, false))));
            activity.handleDecode(result, null);
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }

    /**
     * Only drops queued messages; the library's handler also stops the preview and joins its
     * decode thread.
     */
    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }
}
