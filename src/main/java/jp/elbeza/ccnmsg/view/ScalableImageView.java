/*
 * Image view whose measured width is the bitmap's width times a scale factor, taken from a preset
 * size or a custom ratio; changing either requests a new layout.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ScalableImageView extends AppCompatImageView {
	/**
	 * NONE and CUSTOM both carry 0, so for either one onMeasure uses custom_scale instead.
	 */
	public enum ImageSize{
		NONE(0),
		TINY(0.5f),
		SMALL(0.75f),
		MEDIUM(1.0f),
		LARGE(1.25f),
		HUGE(1.5f),
		CUSTOM(0.0f),
		;
		private float scale;
		private ImageSize(float scale){
			this.scale = scale;
		}
		public float getScale(){
			return scale;
		}
		public float getScaledValue(float base){
			return scale * base;
		}
	}
	protected float custom_scale;
	protected ImageSize size = ImageSize.MEDIUM;

	public ScalableImageView(Context context){
		super(context);

	}
	public ScalableImageView(Context context, AttributeSet attrs){
		super(context, attrs);

	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Bitmap b = getBitmap();
		if(b!=null){
			float scale = size.getScale();
			if(scale==0.0f){
				scale = custom_scale;
			}
			// Example: a 200 px bitmap at SMALL gives 150 px; the cast drops fractions. Without a
			// bitmap the incoming spec is used.
			int scaled_width = (int)(b.getWidth() * scale);
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(scaled_width,View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	private Bitmap getBitmap(){
		// The drawable must be a BitmapDrawable or null, since it is cast here.
		BitmapDrawable d = (BitmapDrawable) getDrawable();
		if(d==null){
			return null;
		}
		return d.getBitmap();
	}
	public void setImageSize(ImageSize size){
		this.size = size;
		requestLayout();
	}
	public void setImageScale(float ratio){
		this.size = ImageSize.CUSTOM;
		custom_scale = ratio;
		requestLayout();
	}
}
