/*
 * Builds a thumbnail from three stacked layers: a portrait image, an overlay image that starts at
 * zero size, and a frame image two units larger than the portrait. The "type" attribute picks
 * sizes and frame drawable, and any other value builds no children. Setting an image decodes it
 * from resources and recycles the bitmap it replaces. The frame is decoded on every attach, and
 * destroy recycles all three bitmaps on detach. Portrait skips drawing a bitmap that is already
 * recycled.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class ItemThumbView extends FrameLayout {
	
	private Portrait portrait;
	private ImageView frameImg;
	private ImageView resourceView;
	
	private String type = null;
	
	private int frameResource;
	
	private Context context;
	
	public ItemThumbView(Context context, AttributeSet attr)
	{		
		super(context, attr);
		this.context = context;
		TypedArray array = context.obtainStyledAttributes(attr, R.styleable.ItemThumbView);
		if (array != null) {
			type = array.getString(0);
			array.recycle();
		}
		
		// Sizes are in 640-unit design width, scaled in init.
		if("item".equals(type)) init(context, 154, 136, R.drawable.bgi_thumb_frame_156x138);
		else if("medal".equals(type)) init(context, 110, 110, R.drawable.bgi_thumb_frame_112x112);
		else if("skill".equals(type)) init(context, 130, 130, R.drawable.bgi_thumb_frame_132x132);
	}
	
	private void init(Context context, int width, int height , int resId){
		
		final double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		
		// thumb portrait. 
		portrait = new Portrait(context);		
		LayoutParams portraitParams = new LayoutParams(
				(int)(ratio * width)
				, (int)(ratio * height), Gravity.CENTER);
		addView(portrait, portraitParams);
		
		
		// Set custom resource.
		resourceView = new ImageView(context);
		// Zero size keeps the overlay invisible until setResourceSize gives it dimensions.
		LayoutParams resourceParams = new LayoutParams(
				0
				, 0, Gravity.CENTER);
		addView(resourceView, resourceParams);
		
		// thumb frame image.		
		frameResource = resId;
		
		frameImg = new ImageView(context);
		// Example for "item" on a 1080 px screen: frame (int) 263.25 by (int) 232.875 = 263 x 232
		// px, around a 259 x 229 px portrait.
		LayoutParams frameParams = new LayoutParams(
				(int)(ratio * (width+2))
				, (int)(ratio * (height+2)), Gravity.CENTER);
		// Added last so the frame draws over the portrait and overlay.
		addView(frameImg, frameParams);
		
		DebugManager.printLog("GC_ ItemThumbView_init");
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public ImageView getThumbImageView(){
		return portrait;
	}

	public void setResourcePortrait(int res){
        // The current bitmap is captured before replacement so it can be recycled once nothing
        // displays it.
        Bitmap oldResource = null;
        
        
        if (portrait != null) {
            
            final Drawable oldDrawable = portrait.getDrawable();
            
            if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) 
            {
                final BitmapDrawable oldBitmapDrawable = (BitmapDrawable)oldDrawable;
                oldResource = oldBitmapDrawable.getBitmap();
            }
        }

        
		// Zero or a negative id clears the image instead of decoding.
		if(res > 0)
		{
	        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
	        		
	        // setImageDrawable/Bitmap(null) before setImageDrawable/Bitmap() to avoid that
	        // the second bitmap is created before the first bitmap is recycled.  
	        portrait.setImageDrawable(null);
	        portrait.setImageBitmap(null);        
	        portrait.setImageBitmap(bitmap);
		}
		else // set empty
		{
	        portrait.setImageDrawable(null);
		}
        
        if(oldResource != null) // recycle old bitmap
        {
            // Recycled only after the view has switched to the new bitmap or to nothing.
            oldResource.recycle();
        }
	}
	
	public void setResourceView(int res){
	    Bitmap oldResource = null;
        
        if (resourceView != null) {
            
            final Drawable oldDrawable = resourceView.getDrawable();
            
            if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) 
            {
                final BitmapDrawable oldBitmapDrawable = (BitmapDrawable)oldDrawable;
                oldResource = oldBitmapDrawable.getBitmap();
            }
        }

		// Same sequence as setResourcePortrait, but resourceView is a plain ImageView, so this
		// method and destroy are its only places where bitmaps are recycled.
		if(res > 0){
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
            
            // setImageDrawable/Bitmap(null) before setImageDrawable/Bitmap() to avoid that
            // the second bitmap is created before the first bitmap is recycled.  
            resourceView.setImageDrawable(null);
            resourceView.setImageBitmap(null);        
            resourceView.setImageBitmap(bitmap);
        }
        else // set empty
        {
            resourceView.setImageDrawable(null);
        }
        
        if(oldResource != null) // recycle old bitmap
        {
            oldResource.recycle();
        }
	}
	
	public void setFrameVisibility( int pVisibility ){
		frameImg.setVisibility(pVisibility);
	}
	
	public void setSize(int width, int height){
		// Keeps the portrait two smaller than the frame on each axis, as init does.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, portrait, width - 2, height - 2);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, frameImg, width, height);
	}
	
    public void setResourceSize(int width, int height){
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, resourceView, width - 2, height - 2);
    }
	
	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		 // Decoded fresh on every attach because destroy recycled the previous frame bitmap on
		 // detach.
		 final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), frameResource);
	        		
	        // setImageDrawable/Bitmap(null) before setImageDrawable/Bitmap() to avoid that
	        // the second bitmap is created before the first bitmap is recycled.  
		 frameImg.setImageDrawable(null);
		 frameImg.setImageBitmap(null);        
		 frameImg.setImageBitmap(bitmap);
		
		DebugManager.printLog("GC_ ItemThumbView_onAttachedToWindow");
	}
	
	@Override
	protected void  onDetachedFromWindow() {
		// Releases bitmaps before the base detach; after re-attach only the frame is restored, so
		// portrait and overlay images must be set again.
		destroy();
		super.onDetachedFromWindow();
		DebugManager.printLog("GC_ ItemThumbView_onDetachedFromWindow");
	}
	
	/**
	 * Each layer is emptied before its bitmap is recycled.
	 */
	public void destroy(){
		
		/*****************
		 * FRAME
		 *****************/
		if(frameImg != null){
			Drawable BitmapDrawable = frameImg.getDrawable();

			// detach the drawable before its bitmap is recycled
			frameImg.setImageDrawable(null);
		 	
			if(BitmapDrawable != null && BitmapDrawable instanceof BitmapDrawable){
				DebugManager.printLog("GC_ItemThumbView_destroy_frameImg");
				((BitmapDrawable) BitmapDrawable).getBitmap().recycle();
			}
		}
		
		/*****************
		 * STATIC VIEW
		 *****************/
		if(resourceView != null){
			Drawable BitmapDrawable = resourceView.getDrawable();

			// detach the drawable before its bitmap is recycled
			resourceView.setImageDrawable(null);
			
			if(BitmapDrawable != null && BitmapDrawable instanceof BitmapDrawable){
				DebugManager.printLog("GC_ItemThumbView_destroy_resourceView");
				((BitmapDrawable) BitmapDrawable).getBitmap().recycle();
			}
		}		
		
		/*****************
		 * PORTRAIT
		 *****************/
		if(portrait != null){
			Drawable BitmapDrawable = portrait.getDrawable();

			// detach the drawable before its bitmap is recycled
			portrait.setImageDrawable(null);

			if(BitmapDrawable != null && BitmapDrawable instanceof BitmapDrawable){
				DebugManager.printLog("GC_ItemThumbView_destroy_portrait");
				((BitmapDrawable) BitmapDrawable).getBitmap().recycle();
			}
		}
		
		DebugManager.printLog("GC_ ItemThumbView_destroy");
	}
	    
	/**
	 * Every setImageBitmap on this view recycles the bitmap it replaces, and onDraw skips a
	 * recycled one.
	 */
	public static class Portrait extends AppCompatImageView{
		
	    public Portrait(Context context) {
	        super(context);
	        init(context);
	    }
	    
	    private void init(Context context){
	    	
	    }
	    
	    @Override
	    public void setImageBitmap(Bitmap bitmap) {
	        final Drawable oldDrawable = this.getDrawable();
	        Bitmap oldBitmap = null;
	        
	        if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
	            final BitmapDrawable oldBitmapDrawable = (BitmapDrawable)oldDrawable;
	            oldBitmap = oldBitmapDrawable.getBitmap();
	        }
	        
	        // setImageDrawable/Bitmap(null) before setImageDrawable/Bitmap() to avoid that
	        // the second bitmap is created before the first bitmap is recycled.  
	        this.setImageDrawable(null);
	        // The old bitmap is recycled only after the new one is installed.
	        super.setImageBitmap(bitmap);
	        
	        if (oldBitmap != null) {
	        	DebugManager.printLog("GC_ItemThumbView_portrait : "+oldBitmap);
	            oldBitmap.recycle();
	        }
	    }
	
	    @Override
	    protected void onDraw(Canvas canvas)
	    {
	        // skip drawing when the bitmap has already been recycled
	        Drawable d = this.getDrawable();
	        if(d != null)
	        {
	            // Any drawable set on a Portrait must be a BitmapDrawable, since this cast is
	            // unchecked.
	            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
	            
	            if(bitmap != null && bitmap.isRecycled())
	            {
	                // Drawing a recycled bitmap makes Canvas throw, so the frame is left blank
	                // instead.
	                return;
	            }
	        }
	        
	        super.onDraw(canvas);
	    }        
	}
	
}
