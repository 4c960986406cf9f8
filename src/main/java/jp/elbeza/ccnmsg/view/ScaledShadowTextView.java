/*
 * Text view that takes its shadow color, offsets and radius from layout attributes at
 * construction. It keeps the geometry so the shadow color can be changed later on its own.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;

public class ScaledShadowTextView extends TextView {

    /**
     * These stay 0 when no typed array is returned, and they are never changed after the
     * constructor.
     */
    private float radius;
    private float dx;
    private float dy;

    public ScaledShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attary = context.obtainStyledAttributes(attrs, R.styleable.ScaledShadowTextView);
        if (attary != null) {
            // styleable indices: 0 = shadow color, 1 = dx, 2 = dy, 3 = radius
            radius = attary.getDimension(3, 0.000000f);
            dx = attary.getDimension(1, 0.000000f);
            dy = attary.getDimension(2, 0.000000f);

            this.setShadowLayer(radius, dx, dy, attary.getColor(0, Color.TRANSPARENT));

            attary.recycle();
        }
    }

    /**
     * Rebuilds the shadow with the stored radius and offsets, so only the color changes.
     */
    public void setShadowColor(int color) {
        setShadowLayer(radius, dx, dy, color);
    }

}
