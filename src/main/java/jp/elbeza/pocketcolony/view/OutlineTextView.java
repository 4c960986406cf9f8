/*
 * Draws one line of bold outlined text by turning the text into a path and painting it in layers:
 * an optional wider outer stroke, then the outline stroke, then the fill. Text, size, colours and
 * outline width come from constructor arguments or XML attributes through setData. onMeasure sizes
 * the view from the text bounds, stroke width and background padding. setText stores new text and
 * asks for a redraw and relayout, so the size follows the text.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.elbeza.pocketcolony.R;

public class OutlineTextView extends View {
    private Paint textPaint;
    private Paint strokePaint;
    /**
     * Created only when bStroke2 is set; drawn under the outline in the text colour and 2 px
     * wider, it shows as a 1 px text-coloured rim outside the outline.
     */
    private Paint strokePaint2;
    private String mText;

    private Path path;
    private Rect bounds;
    private Rect padding;

    public OutlineTextView(Context context) {
        super(context);
        init();
    }

    public OutlineTextView(Context context, float textSize, int textColor, int outlineColor, float outlineWidth) {
        super(context);
        init();
        this.setData(context, "", textSize, textColor, outlineColor, outlineWidth, false);
    }

    public OutlineTextView(Context context, int textid, float textSize, int textColor, int outlineColor, float outlineWidth) {
        super(context);
        init();
        this.setData(context, context.getString(textid), textSize, textColor, outlineColor, outlineWidth, false);
    }
    
    public OutlineTextView(Context context, int textid, float textSize, int textColor, int outlineColor, float outlineWidth, boolean bStroke2) {
        super(context);
        init();
        this.setData(context, context.getString(textid), textSize, textColor, outlineColor, outlineWidth, bStroke2);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // Missing attributes fall back to the values init just put on the paints, e.g. the white 8
        // px outline.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        if(a != null) {
            setData(context,
                    a.getString(3),
                    a.getDimension(5, textPaint.getTextSize()),
                    a.getColor(4, textPaint.getColor()),
                    a.getColor(1, strokePaint.getColor()),
                    a.getDimension(2, strokePaint.getStrokeWidth()),
                    a.getBoolean(0, false)
                    );
        }
        a.recycle();
    }

    /**
     * Sets the paints before the optional second stroke, which copies the text colour and outline
     * width. It neither redraws nor relayouts; only the constructors call it.
     */
    private void setData(Context context, String text, float textSize, int textColor, int outlineColor, float outlineWidth, boolean bStroke2) {
        mText = text;
        setTextSize(textSize);
        setTextColor(textColor);
        setOutlineColor(outlineColor);
        setOutlineWidth(outlineWidth);
        if(bStroke2) {
            strokePaint2 = new Paint();
            strokePaint2.setStyle(Paint.Style.STROKE);
            strokePaint2.setAntiAlias(true);
            strokePaint2.setColor(textColor);
            strokePaint2.setStrokeWidth(outlineWidth+2);
            strokePaint2.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }

        // Default outline is white and 8 px wide with round joins.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(8);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new Paint();
        // Centre alignment means the x passed when building the path is the text's middle, which
        // is why onDraw uses half the width.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);

        path = new Path();
        bounds = new Rect();
        padding = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }

        super.onDraw(canvas);
        if(mText == null) {
            return;
        }
        
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float x = getWidth() / 2;
        float y = fm.bottom - fm.top;
        // fm.top is negative (above the baseline), so subtracting it turns the centred box's top
        // into a baseline. Example: height 60, no padding, top -24, bottom 6 and stroke 8 give (60
        // - 30 - 8) / 2 + 24 = 35.
        y = ((getHeight() + getPaddingTop() - getPaddingBottom()) - y - strokePaint.getStrokeWidth()) / 2 - fm.top;

        textPaint.getTextPath(mText, 0, mText.length(), x, y, path);
        path.close();
        // Each later layer covers the earlier ones, so the fill hides the inner half of the
        // outline and only its outer half shows.
        if(strokePaint2 != null) {
            canvas.drawPath(path, strokePaint2);
        }
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs. Example: bounds 100 px wide with stroke 8 give 110, and the
        // later 20 px makes 130; the second stroke adds 4 to each side length.
        int w = 0;
        int h = 0;
        float textwidth = 0f;
        if(mText == null) {
            w = h = 0;
        } else {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            textPaint.getTextBounds(mText, 0, mText.length(), this.bounds);
            textwidth = (bounds.right - bounds.left) +strokePaint.getStrokeWidth() + 2; // '+2'はアウトライン調整分
            w = (int) (textwidth);
            h = (int) (fm.bottom - fm.top);
            if(strokePaint2 != null) {
                w += 4;
                h += 4;
            }
        }
        // A background sets a minimum content size of its intrinsic size minus its padding, then
        // the padding is added back, so the view is never smaller than the background image.
        Drawable d = getBackground();
        if(d != null) {
            d.getPadding(padding);
            float baseWidth = d.getIntrinsicWidth() - padding.left - padding.right;
            if(w < baseWidth) w = (int) baseWidth;
            float baseHeight = d.getIntrinsicHeight() - padding.top - padding.bottom;
            if(h < baseHeight) h = (int) baseHeight;
            w += padding.left + padding.right;
            h += padding.top + padding.bottom;
        }

        // The extra 20 px is added to the width only; the height gets none.
        w += 20;
        setMeasuredDimension(w, h);
    }
    
    /**
     * Besides requestLayout, it measures a LinearLayout, FrameLayout or RelativeLayout parent with
     * 0 specs, which are UNSPECIFIED; other parents rely on requestLayout alone.
     */
    final public void setText(String newtext) {
        mText = newtext;
        invalidate();
        // The measured size follows the text, so a laid-out view needs a new layout to take it.
        requestLayout();
        
        View parent = (View)getParent();
        if(parent instanceof LinearLayout) {
            ((LinearLayout)getParent()).measure(0, 0);
        } else if(parent instanceof FrameLayout) {
            ((FrameLayout)getParent()).measure(0, 0);
        } else if(parent instanceof RelativeLayout) {
            ((RelativeLayout)getParent()).measure(0, 0);
        }
    }

    final public void setText(int textid) {
        // Same steps as setText(String), with the text taken from a string resource.
        mText = getResources().getString(textid);
        invalidate();
        requestLayout();
        
        View parent = (View)getParent();
        if(parent instanceof LinearLayout) {
            ((LinearLayout)getParent()).measure(0, 0);
        } else if(parent instanceof FrameLayout) {
            ((FrameLayout)getParent()).measure(0, 0);
        } else if(parent instanceof RelativeLayout) {
            ((RelativeLayout)getParent()).measure(0, 0);
        }
    }
    
    /**
     * The setters below only change a paint; the change appears on the next draw, and a new size
     * only on the next measure.
     */
    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setOutlineColor(int outlineColor) {
        strokePaint.setColor(outlineColor);
    }

    public void setOutlineWidth(float outlineWidth) {
        strokePaint.setStrokeWidth(outlineWidth);
    }
}
