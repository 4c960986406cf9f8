/*
 * Shows a bitmap scaled to the view width and centred, with a square guide box that the user drags
 * by its four corner handles or by its middle, then cuts out the part of the bitmap under the box.
 * onMeasure builds the display matrix, a pre-scaled copy of the bitmap, that copy's on-screen
 * offset and the first guide square. onDraw paints that copy, a shaded guide and the corner
 * handles. onTouchEvent finds on touch-down which part was grabbed and reshapes the guide on each
 * move from a snapshot taken at touch-down. onDraw and the touch code read fields that only a
 * measure pass with a bitmap fills, so setImageBitmap has to come before measuring.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.elbeza.pocketcolony.R;

public class ImageClippingView extends View {
	/**
	 * Maps bitmap pixels to view coordinates by centring and then scaling by image_scale about the
	 * view centre; createClippedImage inverts it.
	 */
	private Matrix img_matrix;
	/**
	 * Copy of the bitmap already scaled by image_scale; it is drawn each frame, its size bounds
	 * every drag, and it is released when the view leaves its window.
	 */
	private Bitmap temp_bitmap_bg;
	private Matrix temp_bg_matrix;
	/**
	 * Current guide square in view coordinates.
	 */
	private RectF guide_rect;
	/**
	 * Snapshot of guide_rect at touch-down; each move computes the new guide from it plus the
	 * total finger offset, not from the previous move.
	 */
	private RectF touch_init_rect;
	
	private float initx, inity;
	/**
	 * View width divided by bitmap width, set in onMeasure.
	 */
	private float image_scale;
	/**
	 * Together with bitmap_top, the top-left corner of the scaled copy in view coordinates; with
	 * the copy's width and height these limit every drag.
	 */
	private float bitmap_left;
	private float bitmap_top;
	
	/**
	 * A corner handle is hit within this distance of its corner on both axes, and the first guide
	 * is inset by it at each end.
	 */
	private int button_half_size;
	/**
	 * Also the smallest side a corner drag may leave the guide.
	 */
	private int button_full_size;
	
	private final static int LINE_COLOR = 0xFFB93547;
	private final static int FILL_COLOR = 0x22000000;
	
	private Bitmap bitmap;
	
	/**
	 * Which part the current gesture grabbed; NONE makes moves do nothing.
	 */
	private ControlButton last_pressed = ControlButton.NONE;
	
	private Drawable guide_button_ld2ru;
	private Drawable guide_button_rd2lu;
	
	private Paint line_paint;
	private Paint fill_paint;
	
	public ImageClippingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		guide_button_ld2ru = context.getResources().getDrawable(R.drawable.btn_n_image_guide_ld2ru);
		guide_button_rd2lu = context.getResources().getDrawable(R.drawable.btn_n_image_guide_rd2lu);
		button_full_size = context.getResources().getDimensionPixelSize(R.dimen.cv_image_clipper_button_size);
		// Integer division, so an odd size loses a pixel, e.g. 45 gives 22.
		button_half_size = button_full_size/2;
		
		line_paint = new Paint();
		line_paint.setStrokeWidth(context.getResources().getDimension(R.dimen.cv_dp_3));
		line_paint.setColor(LINE_COLOR);
		line_paint.setStyle(Paint.Style.STROKE);
		
		fill_paint = new Paint();
		fill_paint.setColor(FILL_COLOR);
		fill_paint.setStyle(Paint.Style.FILL);
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(temp_bitmap_bg != null && !temp_bitmap_bg.isRecycled()) {
			temp_bitmap_bg.recycle();
		}
		temp_bitmap_bg = null;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(bitmap != null) {
			if(this.img_matrix == null) {
				img_matrix = new Matrix();
			}
			img_matrix.reset();
			
			int view_width, view_height;
			view_width = MeasureSpec.getSize(widthMeasureSpec);
			view_height = MeasureSpec.getSize(heightMeasureSpec);
			
			//Bitmapを中心寄せして
			int bitmap_width = bitmap.getWidth();
			int bitmap_height = bitmap.getHeight();
			// Centring first and then scaling about the view centre keeps the image centred: with
			// a 1080-wide view and a 540x960 bitmap, the translate is 270 and the scale 2.0 about
			// x=540, so the left edge at 270 lands at 0.
			img_matrix.setTranslate((view_width-bitmap_width)/2, (view_height-bitmap_height)/2);
			//幅に合わせて拡大する
			image_scale = (float)view_width / (float)bitmap_width;
			img_matrix.postScale(image_scale, image_scale, view_width/2, view_height/2);
			
			//新しいMatrixで同じようにやればOK
			int bg_width = (int)(bitmap.getWidth() * image_scale);
			int bg_height = (int)(bitmap.getHeight() * image_scale);
			// The scaled copy is built on the first measure that has a bitmap after it was last
			// released; later passes keep its size.
			if(temp_bitmap_bg == null) {
				//最大サイズのBitmapを作る
				temp_bitmap_bg = Bitmap.createScaledBitmap(bitmap, bg_width, bg_height, true);
				//バックグランド用のMatrixを作成
			}
			if(temp_bg_matrix == null) {
				temp_bg_matrix = new Matrix();
			}
			temp_bg_matrix.reset();
			// With the width fitted, bg_width is at or just under the view width, so bitmap_left
			// is near 0; bitmap_top is negative when the copy is taller than the view.
			bitmap_left = (view_width-bg_width)/2;
			bitmap_top = (view_height-bg_height)/2;
			temp_bg_matrix.setTranslate(bitmap_left, bitmap_top);
			//Guideを作る
			if(guide_rect == null) {
				guide_rect = new RectF();
			}
			
			int guidesize;
			// The guide starts as a square on the shorter side of the copy, inset by half a handle
			// at each end so the handles stay on the image; a 1080x1920 copy with 120px handles
			// gives a 960px square.
			if(bg_width > bg_height) {
				guidesize = bg_height - button_half_size - button_half_size;
			}
			else {
				guidesize = bg_width - button_half_size - button_half_size;
			}
			
			guide_rect.left = (view_width-guidesize)/2;
			guide_rect.right = guide_rect.left + guidesize;
			guide_rect.top = (view_height - guidesize)/2;
			guide_rect.bottom = guide_rect.top + guidesize;
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		// Clears to transparent so nothing of the previous frame remains.
		canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(temp_bitmap_bg, temp_bg_matrix, null);
		// Shaded fill first, then the outline on top of it.
		canvas.drawRect(guide_rect, fill_paint);
		canvas.drawRect(guide_rect, line_paint);
		
		// The ld2ru drawable serves the left-bottom and right-top corners and rd2lu the other two;
		// each is centred on its corner by setting its bounds again before each draw.
		guide_button_ld2ru.setBounds((int)guide_rect.left-button_half_size,
										(int)guide_rect.bottom-button_half_size,
										(int)guide_rect.left+button_half_size,
										(int)guide_rect.bottom+button_half_size);
		guide_button_ld2ru.draw(canvas);
		guide_button_ld2ru.setBounds((int)guide_rect.right-button_half_size,
				(int)guide_rect.top-button_half_size,
				(int)guide_rect.right+button_half_size,
				(int)guide_rect.top+button_half_size);
		guide_button_ld2ru.draw(canvas);
		
		guide_button_rd2lu.setBounds((int)guide_rect.left-button_half_size,
				(int)guide_rect.top-button_half_size,
				(int)guide_rect.left+button_half_size,
				(int)guide_rect.top+button_half_size);
		guide_button_rd2lu.draw(canvas);
		guide_button_rd2lu.setBounds((int)guide_rect.right-button_half_size,
				(int)guide_rect.bottom-button_half_size,
				(int)guide_rect.right+button_half_size,
				(int)guide_rect.bottom+button_half_size);
		guide_button_rd2lu.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		float x = event.getX();
		float y = event.getY();
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			//初期値設定
			initx = x;
			inity = y;
			// A copy, so later moves measure from where the guide stood at touch-down.
			touch_init_rect = new RectF(guide_rect);
			// The hit test runs once per gesture; the grabbed part stays fixed until ACTION_UP.
			last_pressed = isButtonPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Touches that grabbed nothing are still consumed.
			if(last_pressed == ControlButton.NONE) {
				return true;
			}
			// Passes the total offset since touch-down, which doMoveAction adds to
			// touch_init_rect.
			doMoveAction(x-initx, y-inity);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			last_pressed = ControlButton.NONE;
			break;
		}
		
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}
	
	/**
	 * Corner drags use only dx and move the two edges at that corner by the same amount, so the
	 * guide stays square; each edge is limited to the scaled copy and to a smallest side of
	 * button_full_size. GUIDE_BOX moves all four edges by dx and dy, limited to keep the box
	 * inside the copy.
	 */
	private void doMoveAction(float dx, float dy) {
		switch(last_pressed) {
		case LEFT_BOTTOM:
			//左下
			//左端
			if(touch_init_rect.left+dx < bitmap_left) {
				dx = bitmap_left - touch_init_rect.left;
			}
			else if(touch_init_rect.left+dx > touch_init_rect.right-button_full_size) {//小さくしすぎ
				dx = touch_init_rect.right-button_full_size-touch_init_rect.left;
			}
			//下
			if(touch_init_rect.bottom-dx > bitmap_top + temp_bitmap_bg.getHeight()) {
				dx = touch_init_rect.bottom - bitmap_top - temp_bitmap_bg.getHeight() ;
			}
			else if(touch_init_rect.bottom-dx < touch_init_rect.top+button_full_size) {//小さくしすぎ
				dx = touch_init_rect.bottom - touch_init_rect.top - button_full_size ;
			}
			guide_rect.left = touch_init_rect.left + dx;
			guide_rect.bottom =  touch_init_rect.bottom-dx;
			break;
		case LEFT_TOP:
			//左上
			if(touch_init_rect.left+dx < bitmap_left) {
				dx = bitmap_left - touch_init_rect.left;
			}
			else if(touch_init_rect.left+dx > touch_init_rect.right-button_full_size) {//小さくしすぎ
				dx = touch_init_rect.right-button_full_size-touch_init_rect.left;
			}
			//上
			if(touch_init_rect.top+dx < bitmap_top) {
				dx = bitmap_top - touch_init_rect.top;
			}
			else if(touch_init_rect.top+dx > touch_init_rect.bottom-button_full_size) {//小さくしすぎ
				dx = touch_init_rect.bottom-button_full_size-touch_init_rect.top;
			}
			guide_rect.left = touch_init_rect.left + dx;
			guide_rect.top = touch_init_rect.top + dx;
			break;
		case RIGHT_BOTTOM:
			//右下
			if(touch_init_rect.right+dx > bitmap_left + temp_bitmap_bg.getWidth()) {
				dx = bitmap_left + temp_bitmap_bg.getWidth() - touch_init_rect.right;
			}
			else if(touch_init_rect.right+dx < touch_init_rect.left+button_full_size) {
				dx= touch_init_rect.left+button_full_size - touch_init_rect.right;
			}
			if(touch_init_rect.bottom+dx > bitmap_top + temp_bitmap_bg.getHeight()) {
				dx = bitmap_top + temp_bitmap_bg.getHeight() - touch_init_rect.bottom;
			}
			else if(touch_init_rect.bottom+dx < touch_init_rect.top+button_full_size) {
				dx = touch_init_rect.top + button_full_size - touch_init_rect.bottom;
			}
			guide_rect.right = touch_init_rect.right + dx;
			guide_rect.bottom = touch_init_rect.bottom + dx;
			break;
		case RIGHT_TOP:
			//右上
			if(touch_init_rect.right+dx > bitmap_left + temp_bitmap_bg.getWidth()) {
				dx = bitmap_left + temp_bitmap_bg.getWidth() - touch_init_rect.right;
			}
			else if(touch_init_rect.right+dx < touch_init_rect.left+button_full_size) {
				dx= touch_init_rect.left+button_full_size - touch_init_rect.right;
			}
			// The top moves by -dx, so dragging right also raises the top edge.
			if(touch_init_rect.top-dx < bitmap_top) {
				dx = touch_init_rect.top - bitmap_top;
			}
			else if(touch_init_rect.top-dx > touch_init_rect.bottom - button_full_size) {
				dx = touch_init_rect.top - touch_init_rect.bottom + button_full_size;
			}
			guide_rect.right = touch_init_rect.right + dx;
			guide_rect.top = touch_init_rect.top - dx;
			break;
		case GUIDE_BOX:
			//移動
			////移動制限
			if(touch_init_rect.left+dx < bitmap_left) {
				dx = bitmap_left - touch_init_rect.left;
			}
			else if(touch_init_rect.right+dx > bitmap_left + temp_bitmap_bg.getWidth()) {
				dx = bitmap_left + temp_bitmap_bg.getWidth() - touch_init_rect.right;
			}
			if(touch_init_rect.top+dy < bitmap_top) {
				dy = bitmap_top - touch_init_rect.top;
			}
			else if(touch_init_rect.bottom+dy > bitmap_top + temp_bitmap_bg.getHeight()) {
				dy = bitmap_top + temp_bitmap_bg.getHeight() - touch_init_rect.bottom;
			}
			guide_rect.left = touch_init_rect.left + dx;
			guide_rect.top = touch_init_rect.top + dy;
			guide_rect.right = touch_init_rect.right + dx;
			guide_rect.bottom = touch_init_rect.bottom + dy;
			break;
		}
	}
	
	/**
	 * Corners are tested before the interior, so a point inside a handle square, which reaches
	 * half a handle outside the box, picks that corner; the bounds are strict, so a point exactly
	 * half a handle away misses.
	 */
	private ControlButton isButtonPressed(float x, float y) {
		if(guide_rect.left-x < button_half_size && guide_rect.left - x > -button_half_size
				&& guide_rect.top-y < button_half_size && guide_rect.top-y > -button_half_size) {
			return ControlButton.LEFT_TOP;
		}
		if(guide_rect.right-x < button_half_size && guide_rect.right - x > -button_half_size
				&& guide_rect.top-y < button_half_size && guide_rect.top-y > -button_half_size) {
			return ControlButton.RIGHT_TOP;
		}
		if(guide_rect.left-x < button_half_size && guide_rect.left - x > -button_half_size
				&& guide_rect.bottom-y < button_half_size && guide_rect.bottom-y > -button_half_size) {
			return ControlButton.LEFT_BOTTOM;
		}
		if(guide_rect.right-x < button_half_size && guide_rect.right - x > -button_half_size
				&& guide_rect.bottom-y < button_half_size && guide_rect.bottom-y > -button_half_size) {
			return ControlButton.RIGHT_BOTTOM;
		}
		if(guide_rect.left < x && guide_rect.right > x
				&& guide_rect.top < y && guide_rect.bottom > y) {
			return ControlButton.GUIDE_BOX;
		}
		return ControlButton.NONE;
	}
	
	/**
	 * Maps the guide back through the inverse of img_matrix into bitmap pixels, cuts that region
	 * from the original bitmap and scales it to about real_size wide.
	 */
	public Bitmap createClippedImage(int real_size) {
		Matrix matrix = new Matrix();
		img_matrix.invert(matrix);
		RectF clip_rect = new RectF(guide_rect);

		matrix.mapRect(clip_rect);
		Matrix scale_matrix = new Matrix();
		// Example: a 960px guide with image_scale 2 is a 480px clip; real_size 240 gives 240/960*2
		// = 0.5, so 480 becomes 240.
		float scale = real_size/guide_rect.width() * image_scale;
		scale_matrix.setScale(scale, scale);
		
		Bitmap ret = null;
		// The clip edges are cut to whole pixels.
		ret = Bitmap.createBitmap(bitmap, (int)clip_rect.left, (int)clip_rect.top, (int)clip_rect.width(), (int)clip_rect.height(), scale_matrix, true);
		
		return ret;
	}
	
	public void rotateImage() {
	}
	
	/**
	 * Which part of the guide a gesture grabbed.
	 */
	private enum ControlButton {
		NONE,
		LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, GUIDE_BOX,
	}
}
