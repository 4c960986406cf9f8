/*
 * Renders a number string as a row of per-character bitmaps instead of font text, loading the
 * bitmaps from drawable resources named after a prefix. The inner BmpLoader loads and scales the
 * digit and yen images once per prefix. setDrawText composes the whole string into one cached
 * bitmap sized by the loader, and onDraw copies that bitmap at a horizontal offset that
 * _adjustPosition computes from the laid-out width and the chosen alignment. The loader reads the
 * view's current text to report its width, so the text must be stored before size and offset are
 * computed. Without a prefix no loader exists and nothing is drawn.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

public class NumberDrawingView extends View {
    private static final String TAG = NumberDrawingView.class.getSimpleName();

    private String mPrifix;
    private String mDrawText;
    /**
     * The three alignment values are compared with mPosition in _adjustPosition; any other value
     * falls through to left alignment.
     */
    public static int POSITION_CENTER = 0;
    public static int POSITION_LEFT   = 1;
    public static int POSITION_RIGHT  = 2;
    private int mPosition = POSITION_CENTER;
    private Context context;
    /**
     * Null until a prefix is known; every size query and the render path check for null before
     * using it.
     */
    private BmpLoader loader;
    /**
     * Holds the whole text rendered once; it is replaced, and the old one recycled, on each
     * setDrawText.
     */
    private Bitmap bitmap;
    /**
     * Width from the last onLayout, used only to centre or right-align the cached bitmap.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;

    /**
     * Draw offset set by _adjustPosition; mTop is never reassigned, so the bitmap is always drawn
     * at the top edge.
     */
    private int mLeft = 0;
    private int mTop = 0;
    
    private int mBitmapWidth;
    private int mBitmapHeight;

    public NumberDrawingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NumberDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberDrawingView, 0, 0);
        try {
            // 数字の接頭辞
            mPrifix = a.getString(2);
            // 描画するテキスト
            mDrawText = a.getString(0);
            // 数字の表示位置
            mPosition  = a.getInt(1, POSITION_CENTER);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle();
        }
        // init must run after the attributes are read, because it builds the loader only when
        // mPrifix is non-empty; the text from the attributes is then rendered with that loader.
        init();
        setDrawText(mDrawText);
    }
    
    /**
     * Swaps in a loader for the new prefix after releasing the old loader's bitmaps, and unlike
     * init it builds one even for an empty prefix. The cached text bitmap is only rebuilt by
     * setDrawText, so the new images appear after the next setDrawText call.
     */
    public void setPrefix(String prefix) {
        mPrifix = prefix;
        if(loader != null) {
            loader.clear();
            loader = null;
        }
        loader = new BmpLoader(mPrifix, context);

        // 位置補正
        _adjustPosition();
    }
    
    /**
     * Stores the text before anything else because the loader's getWidth reads mDrawText. Example:
     * with 20 px digit images and text "123", the cached bitmap becomes 60 px wide and as tall as
     * the '0' image. Without a loader the text is only kept.
     */
    public void setDrawText(String text) {
        mDrawText = text;
        if(loader==null) {
            return;
        }
        
        // Frees the previous rendering's pixel memory before the field is overwritten.
        if(bitmap != null) {
            bitmap.recycle();
        }
        
        // 位置補正
        _adjustPosition();
        
        // The loader reports 8 px for empty text or when no images were found, so empty text
        // yields a small blank bitmap rather than a zero size.
        bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Glyph images are laid left to right from the bitmap's top-left corner.
        loader.drawString(canvas, mDrawText, 0, 0);
        // The measured size follows the text's width, so a new text needs a new measure.
        requestLayout();
        invalidate();
    }

    /**
     * Refreshes the bitmap size from the loader and derives the left offset. Example: layout width
     * 100 and bitmap 60 give 20 for centre, 40 for right and 0 for left. A bitmap wider than the
     * layout is clamped to offset 0, so it overflows to the right. Before the first layout the
     * width is 0, so the offset stays 0.
     */
    private void _adjustPosition() {
        if(loader==null) {
            return;
        }
        
        mBitmapWidth = loader.getWidth();
        mBitmapHeight = loader.getHeight();
        if(mPosition == POSITION_CENTER) {
            mLeft = (mLayoutWidth - mBitmapWidth) / 2;
        } else if (mPosition == POSITION_RIGHT) {
            mLeft = (mLayoutWidth) - mBitmapWidth;
        } else {
            mLeft = 0;
        }
        if(mLeft < 0) { mLeft = 0; }
    }

    /**
     * The cached bitmap stays valid because alignment only moves it, so only the offset is
     * recomputed.
     */
    public void setPosition(int position) {
        if(mPosition != position) {
            mPosition = position;
            _adjustPosition();
            invalidate();
        }
    }

    /**
     * Resets all sizes. In the layout editor it returns before building a loader, so the view
     * measures 0 and draws nothing there. A loader is made only when mPrifix was already set,
     * which only the attribute constructor does.
     */
    private void init() {
        mLayoutWidth  = 0;
        mLayoutHeight = 0;
        mBitmapWidth  = 0;
        mBitmapHeight = 0;
        
        if (isInEditMode()) {
            return;
        }
        
        if(mPrifix != null && !mPrifix.equals("")) {
            loader = new BmpLoader(mPrifix, context);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int oldWidth = mLayoutWidth;
        
        mLayoutWidth  = right  - left;
        mLayoutHeight = bottom - top;
        
        // Alignment is horizontal, so only a width change moves the bitmap.
        if(oldWidth != mLayoutWidth) {
            _adjustPosition();
            invalidate();
        }
    }
    
    @Override
    protected int getSuggestedMinimumWidth() {
        return loader==null ? 0 : loader.getWidth();
    }
    
    @Override
    protected int getSuggestedMinimumHeight() {
        return loader==null ? 0 : loader.getHeight();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always asks for exactly the text's image width and
        // height, or 0 without a loader.
        setMeasuredDimension(loader==null ? 0 : loader.getWidth(), loader==null ? 0 : loader.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
        
        // No bitmap exists until setDrawText has run with a loader.
        if(bitmap==null) {
            return;
        }
        
        canvas.drawBitmap(bitmap, mLeft, mTop, null);
    }
    
    /**
     * Inner class, so getWidth can read the enclosing view's mDrawText; it maps each character to
     * its scaled image.
     */
    public class BmpLoader {
        private Map<Character, Bitmap> bmps;
        
        BmpLoader(String prefix, Context context) {
            // 画像を読み込み
            bmps = new HashMap<Character, Bitmap>(10);
            
            // Scales images by screen width over 640; e.g. a 1080 px screen gives f = 1.6875,
            // turning a 32 px image into 54 px.
            float f = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
            
            for(int i=0;i<10;i++) {
                // A missing resource gives id 0 and that digit is left out of the map, so
                // drawString skips it.
                String resourceName = prefix + "_" + i; 
                int id = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                if (id != 0) {
                    Bitmap bmp = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
                    bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * f), (int)(bmp.getHeight() * f), false);
                    bmps.put((""+i).charAt(0), bmp);
                }
            }
            
            // Optional extra image mapped to the '¥' character.
            String resourceName = prefix + "_" + "yen"; 
            int id = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            if (id > 0) {
                Bitmap bmp = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
                bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * f), (int)(bmp.getHeight() * f), false);
                bmps.put(("¥").charAt(0), bmp);
            }
        }
        
        public void clear() {
            int count = bmps.size();
            for(int c=0;c<count;c++) {
                String key = "" + c;
                Bitmap bmp = bmps.get(key.charAt(0));
                if(bmp!=null) {
                    bmp.recycle();
                }
            }
            bmps.clear();
        }
        
        /**
         * Places each character's image right after the previous one, advancing by its width;
         * unmapped characters take no space.
         */
        public void drawString(Canvas canvas, String str, int x, int y) {
            if(str == null || str.equals("")) {
                return;
            }
            
            int left = 0;
            if(canvas==null) {
                DebugManager.printLog(TAG, "Canvas is null");
            }
            // 画像を描画
            for(int i=0;i<str.length();i++) {
                Character ch = str.charAt(i);
                Bitmap bmp = bmps.get(ch);
                if(bmp != null) {
                    canvas.drawBitmap(bmp, left, y, null);
                    left += bmp.getWidth();
                }
            }
        }
        
        /**
         * Height comes from the '0' image, so all images are treated as sharing it; with no images
         * it falls back to 8.
         */
        public int getHeight() {
            if(bmps.size()==0) {
                return 8;
            }
            
            return bmps.get('0').getHeight();
        }

        /**
         * Sums the image widths of the view's current text, not of an argument; e.g. "¥12" with
         * widths 18, 20 and 20 gives 58.
         */
        public int getWidth() {
            if(mDrawText==null || mDrawText.equals("")) {
                return 8;
            }
            
            int width = 0;
            for(int i=0;i<mDrawText.length();i++) {
                Character ch = mDrawText.charAt(i);
                Bitmap bmp = bmps.get(ch);
                if(bmp != null) {
                    width += bmp.getWidth();
                }
            }
            if(width == 0) { width = 8; } // 1個も取れなかったときは8px
            return width;
        }
    }
}
