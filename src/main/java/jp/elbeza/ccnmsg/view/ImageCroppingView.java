/*
 * Shows a bitmap behind a fixed guide frame of a set aspect ratio; the user pans it with one
 * finger, pinch-zooms it with two and can rotate it in 90 degree steps, then cuts out the part
 * under the frame. onMeasure sizes and centres the guide and createImageMatrix rebuilds img_matrix
 * so the bitmap covers it; touch handling then edits img_matrix in place, and after each change
 * remapImageBound and adjustSideAnchor pull the image back over the guide. setGuideRatio takes
 * effect on the next measure, and setImageBitmap, rotateImage and onMeasure each reset any pan or
 * zoom. In no-resize mode the bitmap is fitted to the view width, no guide is drawn and touches
 * are ignored.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.elbeza.pocketcolony.R;

public class ImageCroppingView extends View {
	private Matrix img_matrix;
	/**
	 * Guide frame in view coordinates, centred; null until the first measure.
	 */
	private RectF guide_bound;
	
	/**
	 * Width-to-height ratio of the guide, 1:1 by default.
	 */
	private float ratio_w;
	private float ratio_h;
	private float view_width, view_height;
	private float guide_w, guide_h;
	/**
	 * Only rotateImage changes it, so it is always 0, 90, 180 or 270.
	 */
	private float rotation;
	
	private float lastx;
	private float lasty;
	/**
	 * Finger distance at the last accepted pinch step; a negative value means no pinch is under
	 * way, which also lets one-finger moves pan.
	 */
	private double last_length;
	
	private Bitmap bitmap;
	
	private final static int LINE_COLOR = 0xFFB93547;
	private float guide_line_width;
	
	private Paint line_paint;
	
	/**
	 * Scratch rectangle holding the bitmap's bounds in view coordinates after remapImageBound.
	 */
	private RectF image_bound;
	private boolean no_resize = false;
	
	public ImageCroppingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		last_length = -1f;
		ratio_w = ratio_h = 1f;
		guide_line_width = context.getResources().getDimension(R.dimen.cv_dp_3);
		
		line_paint = new Paint();
		line_paint.setStrokeWidth(guide_line_width);
		line_paint.setColor(LINE_COLOR);
		line_paint.setStyle(Paint.Style.STROKE);
		
		image_bound = new RectF();
		rotation = 0f;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		createImageMatrix();
	}
	
	public void setGuideRatio(float ratio_w, float ratio_h) {
		this.ratio_w = ratio_w;
		this.ratio_h = ratio_h;
	}

	public void rotateImage() {
		rotation += 90;
		if(rotation >= 360) {
			rotation = 0;
		}
		createImageMatrix();
		invalidate();
	}
	
	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		view_width = MeasureSpec.getSize(widthMeasureSpec);
		view_height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The guide fills the view's shorter side and takes the other side from the ratio,
		// shrinking if that overflows; a 1080x1920 view with ratio 4:3 gives a 1080x810 guide.
		if(view_height >= view_width) {
			//tate
			guide_w = view_width;
			guide_h = guide_w*ratio_h / ratio_w;
			if(guide_h > view_height) {
				guide_h = view_height;
				guide_w = guide_h*ratio_w / ratio_h;
			}
		}
		else {
			guide_h = view_height;
			guide_w = guide_h*ratio_w / ratio_h;
			if(guide_w > view_width) {
				guide_w = view_width;
				guide_h = guide_w*ratio_h / ratio_w;
			}
		}
		if(guide_bound == null) {
			guide_bound = new RectF();
		}
		float center_x = view_width/2;
		float center_y = view_height/2;
		
		float guide_half_w = guide_w/2;
		float guide_half_h = guide_h/2;
		guide_bound.left = center_x - guide_half_w;
		guide_bound.right = center_x + guide_half_w;
		guide_bound.top = center_y - guide_half_h;
		guide_bound.bottom = center_y + guide_half_h;
		
		createImageMatrix();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void createImageMatrix() {
		if(bitmap == null) {
			return;
		}
		if(img_matrix == null) {
			img_matrix = new Matrix();
		}
		img_matrix.reset();
		
		//とりあえずど真ん中に、真ん中が来るように合わせる
		int bitmap_width = bitmap.getWidth();
		int bitmap_height = bitmap.getHeight();
		// Centres the bitmap, then scales and rotates about the view centre, so it stays centred
		// at any rotation.
		img_matrix.setTranslate((view_width-(float)bitmap_width)/2f, (view_height-(float)bitmap_height)/2f);
		//縦長なのか横長なのかで場合分けが必要
		float scale = 0.0f;
		if(no_resize) {
			//厳密にこっちはガイドもなにもなく、画像の大きさそのまま固定
			if(rotation == 90 || rotation == 270) {
				scale = view_width/(float)bitmap_height;
			}
			else {
				scale = view_width/(float)bitmap_width;
			}
		}
		else {
			// Until the first measure guide_bound is null and scale stays 0; onMeasure calls this
			// again.
			if(guide_bound != null){
				float scale2 = 0.0f;
				//回転している場合も考慮しないといけないんだけど
				if(rotation == 90 || rotation == 270) {
					scale = (float)guide_bound.width()/(float)bitmap_height;
					scale2 = (float)guide_bound.height()/(float)bitmap_width;
				}
				else {
					scale = (float)guide_bound.width()/(float)bitmap_width;
					scale2 = (float)guide_bound.height()/(float)bitmap_height;
				}
				// The larger scale makes the image cover the guide on both axes: a 1080x810 guide
				// over a 2000x1000 bitmap gives 0.54 and 0.81, so 0.81 and a 1620x810 image.
				scale = (scale2 > scale) ? scale2 : scale;
			}
		}
		img_matrix.postScale(scale, scale, view_width/2, view_height/2);
		img_matrix.postRotate(rotation,(float)view_width/2, (float)view_height/2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if(bitmap!= null) {
			canvas.drawBitmap(bitmap, img_matrix, null);
		}
		if(!no_resize) {
			// Insets the stroke by half its width so the whole line lies inside guide_bound.
			float line_half = guide_line_width/2;
			canvas.drawRect(guide_bound.left + line_half, guide_bound.top + line_half,
						guide_bound.right - line_half, guide_bound.bottom - line_half,
						line_paint);
		}
		super.onDraw(canvas);
	}
	
	public void setNoResizeMode(boolean flag) {
		no_resize = flag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets these touches go to other handlers.
		if(no_resize) {
			return false;
		}
		int action = event.getAction();
		if(event.getPointerCount() == 1) {
			//移動
			float x = event.getX();
			float y = event.getY();
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				lastx = x;
				lasty = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning waits while last_length is set, so a pinch that drops to one finger does
				// not pan until ACTION_UP resets it.
				if(last_length < 0) {
					//移動
					img_matrix.postTranslate(x - lastx, y - lasty);
					lastx = x;
					lasty = y;
					////判定して中心位置を調整
					remapImageBound();
					adjustSideAnchor();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				last_length = -1;
				break;
			}
		}
		else if(event.getPointerCount() == 2) {
			//拡縮
			switch(action) {
			case MotionEvent.ACTION_MOVE:
				float x1 = event.getX(1) - event.getX(0);
				float y1 = event.getY(1) - event.getY(0);
				float mid_x = (event.getX(1) + event.getX(0)) / 2;
				float mid_y = (event.getY(1) + event.getY(0)) / 2;
				double length = Math.sqrt((x1 * x1) + (y1 * y1));
				// The first two-finger move only records the distance; each later one scales by
				// its ratio to the last accepted distance, about the fingers' midpoint.
				if(last_length < 0) {
					last_length = length;
				}
				else {
					float scale = (float) (length / last_length);
					img_matrix.postScale(scale, scale, mid_x, mid_y);
					////判定して超えるようだったらもどす
					remapImageBound();
					// A step that would leave the image smaller than the guide on either axis is
					// undone, and last_length keeps its old value so the next step measures from
					// the last accepted size.
					if(image_bound.width() < guide_bound.width()
							|| image_bound.height() < guide_bound.height()) {
						//戻す
						img_matrix.postScale(1/scale, 1/scale, mid_x, mid_y);
					}
					else {
						//周辺判定
						adjustSideAnchor();
						last_length = length;
						invalidate();
					}
				}
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Maps the whole bitmap rectangle through img_matrix; because rotation is a multiple of 90 the
	 * resulting bounds match the image exactly.
	 */
	private void remapImageBound() {
		image_bound.top = 0;
		image_bound.left = 0;
		image_bound.right = bitmap.getWidth();
		image_bound.bottom = bitmap.getHeight();
		img_matrix.mapRect(image_bound);
	}
	
	/**
	 * Shifts the image on each axis by the gap between its edge and the guide's edge.
	 */
	private void adjustSideAnchor() {
		if(image_bound.left > guide_bound.left) {
			img_matrix.postTranslate(guide_bound.left-image_bound.left, 0);
		}
		else if(image_bound.right < guide_bound.right){
			img_matrix.postTranslate(guide_bound.right - image_bound.right, 0);
		}
		if(image_bound.top > guide_bound.top) {
			img_matrix.postTranslate(0, guide_bound.top-image_bound.top);
		}
		else if(image_bound.bottom < guide_bound.bottom) {
			img_matrix.postTranslate(0, (guide_bound.bottom-image_bound.bottom));
		}
	}
	
	/**
	 * With rotation 90 or 270 the clip's height becomes the output width, so that side sets the
	 * scale before rotating; any exception from createBitmap gives null.
	 */
	public Bitmap createClippedImage(int real_width, int real_height) {
		RectF clip_rect = new RectF(guide_bound);
		Matrix matrix = new Matrix();
		img_matrix.invert(matrix);
		matrix.mapRect(clip_rect);
		
		float scale = (rotation == 90 || rotation == 270) ? real_width/clip_rect.height() : real_width/clip_rect.width();
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postRotate(rotation);
		Bitmap ret = null;
		try {
			ret = Bitmap.createBitmap(bitmap, Math.round(clip_rect.left), Math.round(clip_rect.top), Math.round(clip_rect.width()), Math.round(clip_rect.height()), matrix, true);
		}
		catch(Exception e) {
			ret = null;
		}
		
		return ret;
	}
}
