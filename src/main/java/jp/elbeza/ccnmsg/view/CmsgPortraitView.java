/*
 * Portrait image view that always clips its image to a centred circle, with FIT_CENTER scaling.
 * When the styled edit attribute is true, it also draws a translucent dark band over the bottom
 * quarter with a localised label. The label is drawn twice, first one pixel lower in dark and then
 * in white, giving a shadow. The size field, read from the attributes, scales the portrait's pixel
 * size.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import jp.elbeza.pocketcolony.R;

public class CmsgPortraitView extends ScalableImageView
{
	private Path path;
	private Paint paint;
	private Paint button_paint;
	private Paint button_text_paint;
	/**
	 * Set only from the XML attribute in the two-argument constructor. It is read before init,
	 * which loads the label only when it is true.
	 */
	private boolean in_edit_mode = false;
	private String edit_label;

	public CmsgPortraitView( Context context )
	{
		super(context);
		init(context);
	}

	public CmsgPortraitView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.cmsg_PortraitView);
		if( a != null )
		{
			// Attribute index 1 holds an ImageSize ordinal and defaults to MEDIUM; index 0
			// switches on the edit overlay.
			size = ImageSize.values()[a.getInt(1, ImageSize.MEDIUM.ordinal())];
			this.in_edit_mode = a.getBoolean(0, false);
			a.recycle();
		}
		init(context);
	}

	private void init( Context context )
	{
		// API Level-11 以降にhardwareアクセレーション利用時にpathを利用する際にはLayerTypeにSOFTWAREを指定する
		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}

		if (this.in_edit_mode)
		{
			edit_label = context.getString(R.string.l_common_edit);
		}

		this.setScaleType(ScaleType.FIT_CENTER);

		path = new Path();
		paint = new Paint();
		paint.setColor(0xFFC6C6C6);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(context.getResources().getDimension(R.dimen.cv_dp_1));
	}

	public int getPortraitPixelSize()
	{
		// Base portrait dimension in pixels times the size's scale, truncated; e.g. 100 px at
		// scale 1.5 gives 150.
		return (int) ((float) getContext().getResources().getDimensionPixelSize(R.dimen.cv_portrait_size) * size.getScale());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (this.isInEditMode())
		{
			return;
		}

		float centerX =  (float)getWidth()  / 2f;
		float centerY =  (float)getHeight() / 2f;
		float radius = (centerX > centerY ? centerY : centerX) - 1;

		Rect r = canvas.getClipBounds();
		path.reset();
		path.addCircle(centerX, centerY, radius, Path.Direction.CW);
		canvas.clipPath(path);

		super.onDraw(canvas);

		// Clipping again keeps the overlay band and label inside the same circle as the image.
		canvas.clipPath(path);
		if (this.in_edit_mode)
		{
			// Paints are created on the first edit-mode draw and reused afterwards.
			if (button_paint == null)
			{
				button_paint = new Paint();
				button_paint.setColor(0x55000000);
				button_text_paint = new Paint();
				button_text_paint.setColor(0xFFFFFFFF);
				button_text_paint.setTextAlign(Paint.Align.CENTER);
				float size = getContext().getResources().getDimension(R.dimen.cv_portrait_edit_text);
				button_text_paint.setTextSize(size);
				button_text_paint.setAntiAlias(true);
			}

			int full_border = getHeight();
			// The band covers the bottom quarter of the height across the full width, e.g. 40 px
			// of a 160 px view.
			int draw_size = full_border / 4;
			String drawText = edit_label;
			// Half of what is left of the band height after the text size; with a 40 px band and
			// 20 px text it is 10.
			float textPos = (draw_size - button_text_paint.getTextSize()) / 2f;

			canvas.drawRect(0, full_border - draw_size, getWidth(), full_border, button_paint);

			// The dark copy is drawn one pixel lower before the white text, so the white text sits
			// on top.
			button_text_paint.setColor(0x99000000);
			float edit_offset = getContext().getResources().getDimension(R.dimen.cv_portrait_edit_offset);
			// The baseline is textPos plus the edit offset above the bottom edge; CENTER alignment
			// centres the text on centerX.
			int edit_height = (int) (full_border - edit_offset - textPos);
			canvas.drawText(drawText, centerX, edit_height + 1, button_text_paint);

			button_text_paint.setColor(0xFFFFFFFF);
			canvas.drawText(drawText, centerX, edit_height, button_text_paint);
		}

		// Replaces the circular clip with the saved rectangle.
		canvas.clipRect(r, Region.Op.REPLACE);
	}

}
