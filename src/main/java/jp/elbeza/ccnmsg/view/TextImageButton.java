/*
 * Button that draws a single centred drawable in place of its normal content once an image
 * resource is set. A resource id of 0 means no image, and the button then draws as usual.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class TextImageButton extends Button {

    private int imageResourceId;

    /**
     * Instantiates a new text image button.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public TextImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageResourceId = 0;
    }

    /**
     * Sets the image resource.
     * 
     * @param resId
     *            the new image resource
     */
    public void setImageResource(int resId) {
        imageResourceId = resId;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Setting the id back to 0 restores the normal text drawing.
        if (imageResourceId == 0) {
            super.onDraw(canvas);
        } else {
            // The drawable is looked up again on every draw.
            Drawable drawable = this.getResources().getDrawable(imageResourceId);
            // This centres the drawable at its intrinsic size; a 100-pixel-wide button with a
            // 40-pixel drawable gives dx = 30. A drawable larger than the view gets a negative
            // offset and spills past both edges equally.
            int dx = (this.getWidth() - drawable.getIntrinsicWidth()) / 2;
            int dy = (this.getHeight() - drawable.getIntrinsicHeight()) / 2;
            drawable.setBounds(dx, dy, dx + drawable.getIntrinsicWidth(), dy + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
    }
}
