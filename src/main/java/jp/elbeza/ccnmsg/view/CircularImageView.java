/*
 * Image view that clips its drawn image to the largest circle that fits the view once
 * setEnableCircularClipping(true) is called; otherwise it draws like a plain image view. The layer
 * setup in init supports the path clipping done in onDraw.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import jp.elbeza.pocketcolony.R;

public class CircularImageView extends AppCompatImageView
{
	/**
	 * Off by default. Changing it does not call invalidate, so the new mode shows on the next
	 * draw.
	 */
	private boolean enable = false;
	private Path path;
	private Paint paint;

	public CircularImageView( Context context )
	{
		super(context);
		init(context);
	}

	public CircularImageView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		init(context);
	}

	private void init( Context context )
	{
		// API Level-11 以降にhardwareアクセレーション利用時にpathを利用する際にはLayerTypeにSOFTWAREを指定する
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}

		path = new Path();
		paint = new Paint();
		paint.setColor(0xFFC6C6C6);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(context.getResources().getDimension(R.dimen.cv_dp_1));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// In the layout editor nothing is drawn at all.
		if (this.isInEditMode())
		{
			return;
		}
		if( !this.enable )
		{
			super.onDraw(canvas);
			return;
		}

		float centerX =  (float)getWidth()  / 2f;
		float centerY =  (float)getHeight() / 2f;
		// Half the shorter side minus one pixel; e.g. a 100x80 view gives centre (50,40) and
		// radius 39.
		float radius = (centerX > centerY ? centerY : centerX) - 1;

		// Clip bounds are saved before clipping so the rectangular clip can be restored after the
		// image is drawn.
		Rect r = canvas.getClipBounds();
		path.reset();
		path.addCircle(centerX, centerY, radius, Path.Direction.CW);
		canvas.clipPath(path);

		super.onDraw(canvas);

		canvas.clipRect(r, Region.Op.REPLACE);
	}

	public void setEnableCircularClipping( boolean enable )
	{
		this.enable = enable;
	}

}
