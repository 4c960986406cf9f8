/*
 * Implements a finger-drawing surface that smooths touch movement into quadratic curves and
 * commits each finished stroke into an off-screen bitmap. Touch-down starts the live path, moves
 * extend it, and touch-up draws it into mBitmap and, when filling is enabled, into mFillBitmap as
 * a filled shape, then notifies the listener. onDraw stacks the fill bitmap, the stroke bitmap and
 * the unfinished path. The bitmaps are only created in onSizeChanged, so the view must be laid out
 * before strokes are committed or clear is called.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * スクリブル
 *
 */
public class DrawView extends View {
    // Drawのパス
    private Path mPath;
    // 線のbitmapを描画するpaint
    private Paint mBitmapPaint;
    // 塗りつぶしbitmapを描画するpaint
    private Paint mFillBitmapPaint;
    // パスのpaint
    private Paint mPaint;
    // パスの塗りつぶし色のpaint
    private Paint mFillPaint;
    // 線を描く描画用キャンバス
    private Canvas mCanvas;
    // 地を塗りつぶすキャンバス
    private Canvas mFillCanvas;
    // パスの地を塗りつぶすbitmap
    private Bitmap mFillBitmap;
    // パスを描くbitmap
    private Bitmap mBitmap;
    // 指のフリックX座標
    private float mX;
    // 指のフリックY座標
    private float mY;
    // タッチイベントの有効・無効フラグ
    private Boolean mTouchFlag;
    // 塗りつぶしを行うかのフラグ
    private Boolean mFillFlag = false;
    // 指のパスの移動フリックの最小距離
    private static final float TOUCH_TOLERANCE = 4;

    private DrawViewEventListener eventListener;
    private static final String TAG = "DrawView";

    public interface DrawViewEventListener{
        public void onDrawEnded(Bitmap bitmap, Bitmap fillBitmap);
    }


    /**
     * aFillFlag is fixed for the view's lifetime: it decides whether mFillPaint and, later, the
     * fill bitmap exist. paintSize becomes the initial stroke width, and both paints start opaque
     * black.
     */
    public DrawView(Context c, boolean aFillFlag, int paintSize) {
        super(c);

        // 塗りつぶしを行うかのフラグ
        this.mFillFlag = aFillFlag;

        // 変数生成
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mFillBitmapPaint = new Paint(Paint.DITHER_FLAG);

        // 線
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF000000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);//線の角を丸くする
        mPaint.setStrokeCap(Paint.Cap.ROUND);//線の末端を丸くする
        mPaint.setStrokeWidth(paintSize);

        // 塗りつぶし
        if (mFillFlag) {
            mFillPaint = new Paint();
            mFillPaint.setAntiAlias(true);
            mFillPaint.setDither(true);
            mFillPaint.setColor(0xFF000000);
            mFillPaint.setStyle(Paint.Style.FILL);
        }

        //タッチの許可フラグ
        mTouchFlag = true;
    }

    // 地を塗りつぶすbitmapとbitmapを生成するmethod
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both bitmaps are recreated at the new size on every size change, so anything drawn
        // before is discarded.
        if (mFillFlag) {
            mFillBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mFillCanvas = new Canvas(mFillBitmap);
        }
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    // 塗りつぶしbitmap、線のbitmap、描画中のパスを描画する
    @Override
    protected void onDraw(Canvas canvas) {
        // Layering order matters: fill underneath, committed strokes above it, and the live path
        // on top so it stays visible while the finger moves.
        if (mFillFlag) {
            canvas.drawBitmap(mFillBitmap, 0, 0, mFillBitmapPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }

    // タッチイベントの起点から線の起点の設定
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    // タッチしている地点にbeziercurveの始点と終点を定めながら線を登録する
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves shorter than 4 pixels on both axes are ignored and the anchor stays put; for
        // example, going from mX=10 to x=16 gives dx=6, which adds a segment.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous touch point is the control point and the midpoint is the end, so
            // consecutive segments join smoothly; from (10,20) to (16,28) the curve ends at
            // (13,24).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    // タッチイベントを離した瞬間に線を切る
    private void touch_up() {
        // Extends the path to the last accepted point, because quadTo only reaches the midpoint.
        mPath.lineTo(mX, mY);
        // キャンバスを描画
        mCanvas.drawPath(mPath, mPaint);
        if (mFillCanvas != null) {
            // mFillPaint uses FILL style, so the same path is painted as a solid region closed
            // between its first and last points.
            mFillCanvas.drawPath(mPath, mFillPaint);
        }
        //切ったらパスをresetする 二度描き防止
        mPath.reset();

        if(eventListener != null){
            // The listener gets the live bitmaps themselves; fillBitmap is null when filling is
            // disabled.
            eventListener.onDrawEnded(mBitmap,mFillBitmap );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // タッチイベントで送られた指の位置を元に描画するメソッドへ
        if (!mTouchFlag) {
            // Events are still consumed while touch is disabled, so they do not reach views
            // underneath.
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // タッチイベント受け取り
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }

    // bitmapを消す
    public void clear() {
        // Erasing to 0 makes every pixel fully transparent; the live path is left as it is.
        mBitmap.eraseColor(0);
        if (mFillBitmap != null) {
            mFillBitmap.eraseColor(0);
        }
        invalidate();
        System.gc();
    }

    public void setDrawColor(int color) {
        mPaint.setColor(color);
    }

    public void setDrawStrokeWidth(int strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
    }

    public void setEventListener(DrawViewEventListener eventListener){
        this.eventListener = eventListener;
    }

    /**
     * mTouchFlag takes the argument as is: false stops drawing and true resumes it.
     */
    public void disableTouch(boolean enable){
        mTouchFlag = enable;
    }

}
