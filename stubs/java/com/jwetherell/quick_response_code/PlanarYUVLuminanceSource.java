// Stand-in for the quick_response_code library's YUV luminance source: hands the work to zxing core's own
// PlanarYUVLuminanceSource (which is final, so it is wrapped, not extended).
package com.jwetherell.quick_response_code;

import com.google.zxing.LuminanceSource;

/**
 * Cropping keeps LuminanceSource's defaults (unsupported), unlike zxing core's
 * PlanarYUVLuminanceSource, which supports crop.
 */
public class PlanarYUVLuminanceSource extends LuminanceSource {
    private final com.google.zxing.PlanarYUVLuminanceSource source;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                                    int width, int height, boolean reverseHorizontal) {
        super(width, height);
        source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top,
                width, height, reverseHorizontal);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
