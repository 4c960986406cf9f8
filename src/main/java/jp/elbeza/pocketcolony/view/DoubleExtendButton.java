/*
 * Shows a button made of two image halves of equal width with a centred white, shadowed label on
 * top. Backgrounds, text and text size come from the DoubleExtendButton styleable attributes.
 * Touch down and up press and release both halves together, and touch up also fires performClick.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

public class DoubleExtendButton extends FrameLayout
{
    private ImageView leftbg;
    private ImageView rightbg;    
    private TextView text;
    

    public DoubleExtendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Read by position below: index 0 and 1 are the left and right backgrounds, 2 is the label
        // text, and 3 is the text size.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DoubleExtendButton);
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));        
        
        leftbg = new ImageView(context);
        leftbg.setBackgroundResource(array.getResourceId(0, 0));
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lparams.weight = 0.5f;
        layout.addView(leftbg, lparams);
        
        rightbg = new ImageView(context);
        rightbg.setBackgroundResource(array.getResourceId(1, 0));
        // Reuses lparams, so both halves get weight 0.5 and split the width equally.
        layout.addView(rightbg, lparams);
        
        text = new TextView(context);
        FrameLayout.LayoutParams tparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tparams.gravity = Gravity.CENTER;
        
        // Lifts the label 3.5 scaled pixels above centre.
        tparams.bottomMargin = (int) (3.5d * PC_Variables.displayMetrics.scaledDensity);
        addView(text, tparams);
        
        
        // The int attribute, defaulting to 16, is passed to setTextSize as scaled pixels.
        text.setTextSize(array.getInt(3,16));
        text.setTextColor(0xffffffff);      // Color.WHITE
        text.setShadowLayer(1, 0, -1, 0xff000000);
        text.setText(array.getString(2));
        
        // Every attribute is read before this, since a recycled TypedArray must not be used again.
        array.recycle();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            leftbg.setPressed(true);
            rightbg.setPressed(true);
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            leftbg.setPressed(false);
            rightbg.setPressed(false);
            performClick();
        }
        // Consuming every event keeps the gesture here, so ACTION_UP arrives to release both
        // halves.
        return true;
    }

    public void setBackgroundResource(int left, int right) {
        leftbg.setBackgroundResource(left);
        rightbg.setBackgroundResource(right);
    }

    @Override
    public void setSelected(boolean selected)
    {
        leftbg.setSelected(selected);
        rightbg.setSelected(selected);
        // Forwarding lets each half's background show its selected state.
        super.setSelected(selected);
    }
    
    public void setText(String text){
        this.text.setText(text);
    }
    
    public void setText(int text){
        this.text.setText(text);
    }
    
    
}
