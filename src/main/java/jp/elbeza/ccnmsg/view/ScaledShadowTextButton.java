/*
 * Button that reads the shadow color, offsets and blur radius from the ScaledShadowTextView
 * styleable attributes and applies them once as its text shadow while it is being constructed.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import jp.elbeza.pocketcolony.R;

public class ScaledShadowTextButton extends AutoClickButton {

    public ScaledShadowTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attary = context.obtainStyledAttributes(attrs, R.styleable.ScaledShadowTextView);
        if (attary != null) {
            // styleable indices: 0 = shadow color, 1 = dx, 2 = dy, 3 = radius
            float radius = attary.getDimension(3, 0.000000f);
            float dx = attary.getDimension(1, 0.000000f);
            float dy = attary.getDimension(2, 0.000000f);

            this.setShadowLayer(radius, dx, dy, attary.getColor(0, Color.TRANSPARENT));

            // The shadow values are already copied into the shadow layer, so the typed array can
            // be handed back for reuse.
            attary.recycle();
        }
    }

}
