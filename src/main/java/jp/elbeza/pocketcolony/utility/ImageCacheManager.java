/*
 * Resolves image names to loader URIs and hands them to Universal Image Loader. A name is looked
 * up first in the download directory, then in the external resource directory, and otherwise
 * served from assets. Loaded bitmaps pass through the Displayer, which rounds corners, adds a
 * border or scales before showing. Blank placeholder thumbnails are drawn on a worker thread, kept
 * in a byte-sized LruCache and set on the view through a Handler. Other methods download an image
 * and write it as PNG, or read an image's size from its header. The single instance comes from
 * getInstance and keeps the application context of its first call.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;

public class ImageCacheManager {
	private static final String TAG = ImageCacheManager.class.getSimpleName();
	/**
	 * Multiplied by the screen width to scale the bordered corner radius: 10 × 1080 × 0.0015625 =
	 * 16.875, cast to 16.
	 */
	private static final double SCREEN_RATIO = 0.0015625;
	private static final int DEFAULT_ROUND_CORNER = 6;
	private static final int ITEMTHUMB_ROUND_CORNER = 10;
	public static final String BLANK_ITEM_THUMB = "blank_item_thumb";
	public static final String BLANK_SKILL_THUMB = "blank_skill_thumb";
	private static ImageCacheManager sInstance = null;
	/**
	 * The cache holds 4 MB on API levels above 10 and 1 MB below that.
	 */
	private static final int CACHE_SIZE_BASE = Build.VERSION.SDK_INT > 10 ? 4 : 1;
	private static final int CACHE_SIZE = CACHE_SIZE_BASE * 1024 * 1024;
	private LruCache<String, Bitmap> mBlankItemImageCache = new LruCache<String, Bitmap>( CACHE_SIZE ) {
	    @Override
	    protected int sizeOf( String key, Bitmap value ) {
	        // Counts bytes so the size limit is a byte budget. For example, a bitmap with 616-byte
	        // rows and 136 rows costs 83,776 bytes, so about 50 fit in 4 MB.
	        return value.getRowBytes() * value.getHeight();
	    }
	};
	private static final String PREFIX_ASSET = "assets://";
	/**
	 * buildSdCardPath strips the leading slash of the absolute path, so the result has exactly
	 * three slashes.
	 */
	private static final String PREFIX_FILE = "file:///";
	private Context mContext;

	private ImageCacheManager( Context context ) {
        // keeps the application context for asset access.
        mContext = context == null ? null : context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads cannot create two instances. The context passed on later calls
	 * is ignored.
	 */
	public static synchronized ImageCacheManager getInstance( Context context ) {
		if ( sInstance == null ) {
			sInstance = new ImageCacheManager( context );
		}
		return sInstance;
	}

	/**
	 * check file in local storage at first, then assets dir
	 * @param imageFileName
	 * @param view
	 * @param callback
	 */
	public void findFromLocal( String imageFileName, ImageView view, ImageLoadingListener callback ) {
	    findFromLocal( imageFileName, view, null, callback );
	}
	
	/**
	 * If neither a downloaded nor an external copy exists, the name is read from assets. Otherwise
	 * buildSdCardPath picks the download copy first. With null options, the loader's default
	 * options apply.
	 */
	public void findFromLocal( String imageFileName, ImageView view, DisplayImageOptions options, ImageLoadingListener callback ) {
	    ImageLoader imageLoader = ImageLoader.getInstance();
        String url = null;
        File sdcardFile = new File( FileUtil.getDownloadRscDir() + imageFileName );
        File externalFile = new File( FileUtil.getExternalRscDir() + imageFileName );
        if ( !sdcardFile.exists() && !externalFile.exists() ) {
            url = PREFIX_ASSET + imageFileName;
        } else {
            url = buildSdCardPath( imageFileName );
        }
        if(options != null){
            imageLoader.displayImage( url, view, options, callback );
        }else{
            imageLoader.displayImage( url, view, callback );
        }
	   
	}

	/**
	 * find image from local without cache
	 * @param imageFileName
	 * @param view
	 * @param callback
	 */
	public void findFromLocalWithoutCache( String imageFileName, ImageView view, ImageLoadingListener callback ) {
		// Turns the memory cache off and scales exactly to the view. Other caching follows the
		// default builder. A null callback uses the overload without a listener.
		ImageLoader imageLoader = ImageLoader.getInstance();
		Builder builder = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder();
		DisplayImageOptions options = builder.cacheInMemory( false ).imageScaleType(ImageScaleType.EXACTLY).build();
		String url = null;
		File sdcardFile = new File( FileUtil.getDownloadRscDir() + imageFileName );
        File externalFile = new File( FileUtil.getExternalRscDir() + imageFileName );
        if ( !sdcardFile.exists() && !externalFile.exists() ) {
            url = PREFIX_ASSET + imageFileName;
        } else {
            url = buildSdCardPath( imageFileName );
        }
		if ( callback != null ) {
            imageLoader.displayImage( url, view, options, callback );
        } else {
            imageLoader.displayImage( url, view, options );
        }
	}

	/**
	 * get the profile image of myself
	 * @param url
	 * @param view
	 */
	public void getMyProfileImage( String url, ImageView view ) {
		// Uses the downloaded thumbnail for this user's mid when it exists, and otherwise the
		// remote URL from ProfileImgUtil. Memory and disk caching are both off, so every call
		// reloads the image.
		ImageLoader imageLoader = ImageLoader.getInstance();
		int userMid = PocketColonyDirector.getInstance().getMyMid();
		String thumbPath = PC_ItemFolderPolicy.getImagePathUserThumb( userMid, url );
		String filePath = null;
		File sdcardFile = new File( FileUtil.getDownloadRscDir() + thumbPath );
		if ( sdcardFile.exists() ) {
			filePath = buildSdCardPath( thumbPath );
		} else {
			filePath = ProfileImgUtil.getUrl( userMid, url );
		}
		DebugManager.printLog( "-------------- filePath = " + filePath + " -------------" );
		imageLoader.displayImage( filePath, view, UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder().cacheInMemory( false ).cacheOnDisc( false ).imageScaleType( ImageScaleType.EXACTLY ).build() );
	}

	/**
	 * find from local first
	 * @param imageName
	 * @param view
	 * @param isRoundedCorner
	 */
	public void findFromLocal( String imageName, ImageView view, boolean isRoundedCorner ) {
	    // Width 0 and no border, so the Displayer only rounds corners or shows the bitmap
	    // unchanged.
	    findFromLocal( imageName, view, isRoundedCorner,  0, 0, false, 0, 0);
	}
	
    /**
     * Null, empty or BLANK_ITEM_THUMB gives a 154×136 placeholder, and BLANK_SKILL_THUMB gives
     * 130×130. Any other name is loaded from storage.
     */
    public void findFromLocal( String imageName, ImageView view, boolean isRoundedCorner, boolean hasBorder, int borderWidth, int borderColor ) {
        if ( imageName == null || "".equals( imageName ) || BLANK_ITEM_THUMB.equals( imageName ) ) {
            generateBlankImage( view, isRoundedCorner, 154, 136, hasBorder, borderWidth, borderColor );
        } else if ( BLANK_SKILL_THUMB.equals( imageName ) ) {
            generateBlankImage( view, isRoundedCorner, 130, 130, hasBorder, borderWidth, borderColor );
        } else {
            findFromLocal( imageName, view, isRoundedCorner,  0, 0 , hasBorder,  borderWidth, borderColor);
        }
    }
    
    public void generateBlankImage( final ImageView view, final boolean isRoundedCorner, final int width, final int height, final boolean hasBorder, final int borderWidth, final int borderColor ) {
        // For example, rounded with width 2 and color 0xFF000000 gives the key
        // "blank_item_thumb_true_2_-16777216".
        final String cacheKey = BLANK_ITEM_THUMB + "_" + isRoundedCorner + "_" + borderWidth + "_" + borderColor;
        Bitmap cacheBitmap  = mBlankItemImageCache.get( cacheKey );
        if ( cacheBitmap != null ) {
            // A recycled bitmap cannot be drawn, so its entry is removed and the bitmap is built
            // again below.
            if ( !cacheBitmap.isRecycled() ) {
                view.setImageBitmap( cacheBitmap );
                return;
            } else {
                mBlankItemImageCache.remove( cacheKey );
            }
        }
        // Created on the calling thread, which must have a Looper. The finished bitmap is posted
        // back to that thread to touch the view.
        final Handler handler = new Handler();
        new Thread(){
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Only the rounded case draws a bitmap. Otherwise the bitmap stays null and the
                // view is given a null image.
                if ( isRoundedCorner ) {
                    if ( hasBorder ) {
                        // The bordered variant uses the given width and height. The plain rounded
                        // one always uses 154×136.
                        bitmap = ImageUtil.createRoundedCornerAndBorderBitmap( null, (int) (ITEMTHUMB_ROUND_CORNER * PC_Variables.getDisplayMetrics( null ).screenWidth* SCREEN_RATIO ), borderWidth, borderColor, width, height );
                    } else {
                        bitmap = ImageUtil.createRoundedCornerBitmap( null, (int) (DEFAULT_ROUND_CORNER * PC_Variables.displayMetrics.scaledDensity), 154, 136 );
                    }
                } 
                // LruCache does not accept null values
                if ( bitmap != null ) {
                    mBlankItemImageCache.put( cacheKey, bitmap );
                }
                // A final copy is needed to capture the bitmap in the Runnable.
                final Bitmap finalBitmap = bitmap;
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap( finalBitmap );
                    }
                } );
            }
        }.start();
    }
	
    /**
     * load the file from local storage, falling back to assets when loading fails.
     * @param fileName
     * @param imageView
     * @param isRoundedCorner
     * @param width
     * @param height
     */
    public void findFromLocal( final String fileName, final ImageView imageView, final boolean isRoundedCorner, final int width, final int height, final boolean hasBorder, final int borderWidth, final int borderColor ) {
        // Tries the file URI first. buildSdCardPath returns the external path even when it does
        // not exist, so a missing file fails here and triggers the asset retry.
        Builder builder = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder();
        final DisplayImageOptions displayImageOptions = builder.displayer(new Displayer( width,height,isRoundedCorner, hasBorder, borderWidth, borderColor )).cacheInMemory( false ).imageScaleType(ImageScaleType.EXACTLY).build();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage( buildSdCardPath( fileName ), imageView, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted( String imageUri, View view ) {

            }

            @Override
            public void onLoadingFailed( String imageUri, View view, FailReason failReason ) {
                // The retry has no listener, so a second failure ends loading instead of looping.
                String url = PREFIX_ASSET + fileName;
                DebugManager.printLog( TAG, url );
                imageLoader.displayImage( url, imageView, displayImageOptions );
            }

            @Override
            public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) {

            }

            @Override
            public void onLoadingCancelled( String imageUri, View view ) {

            }
        });
    }
    

	/**
	 * load the image from the url without memory cache
	 * @param imageName
	 * @param view
	 * @param callback
	 */
	public void getFromUrl( String imageName, ImageView view, ImageLoadingListener callback ) {
		// Displayer(false) has width 0, so the image is shown unscaled and unrounded.
		Builder builder = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder();
		DisplayImageOptions options = builder.displayer(new Displayer( false )).cacheInMemory( false ).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		if ( callback != null ) {
			imageLoader.displayImage( imageName, view, options, callback );
		} else {
			imageLoader.displayImage( imageName, view, options );
		}
	}
	
    public void getFromUrl( String imageName, ImageView view) {
        Builder builder = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder();
        DisplayImageOptions options = builder.displayer(new Displayer( false )).cacheInMemory( false ).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage( imageName, view, options );
    }

	/**
	 * savePath is relative to the download directory. onDownLoadComplete is called only after the
	 * file is written. Cancellation is not passed on to the listener.
	 */
	public void downloadAndSaveFromUrl( final String imageName, final String savePath, final OnImageDownloadingListener listener ) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		DebugManager.printLog( TAG, imageName );
		DebugManager.printLog( TAG, savePath );
		// loadImage needs no view. Saving runs in the loader's completion callback. On IOException
		// the listener receives onLoadingFailed.
		imageLoader.loadImage( imageName, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted( String imageUri, View view ) {

			}

			@Override
			public void onLoadingFailed( String imageUri, View view, FailReason failReason ) {
				DebugManager.printLog( TAG, "失敗" );
				if ( listener != null ) {
					listener.onLoadingFailed( imageUri, view, failReason );
				}
			}

			@Override
			public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) {
				try {
					saveToExternalStorage( loadedImage, savePath );
					if ( listener != null ) {
						listener.onDownLoadComplete( imageUri, view, loadedImage );
					}
				} catch ( IOException e ) {

					e.printStackTrace();
					if ( listener != null ) {
						listener.onLoadingFailed( imageUri, view, new FailReason( FailReason.FailType.IO_ERROR, e ) );
					}
				}

			}

			@Override
			public void onLoadingCancelled( String imageUri, View view ) {

			}
		} );
	}

	/**
	 * Like downloadAndSaveFromUrl, but writes to the absolute targetPath through saveToTargetPath.
	 */
	public void downloadAndSaveToTargetPathFromUrl( final String imageName, final String targetPath, final OnImageDownloadingListener listener ) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		DebugManager.printLog( TAG, imageName );
		DebugManager.printLog( TAG, targetPath );
		imageLoader.loadImage( imageName, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted( String imageUri, View view ) {

			}

			@Override
			public void onLoadingFailed( String imageUri, View view, FailReason failReason ) {
				DebugManager.printLog( TAG, "失敗" );
				if ( listener != null ) {
					listener.onLoadingFailed( imageUri, view, failReason );
				}
			}

			@Override
			public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) {
				try {
					saveToTargetPath( loadedImage, targetPath );
					if ( listener != null ) {
						listener.onDownLoadComplete( imageUri, view, loadedImage );
					}
				} catch ( IOException e ) {

					e.printStackTrace();
					if ( listener != null ) {
						listener.onLoadingFailed( imageUri, view, new FailReason( FailReason.FailType.IO_ERROR, e ) );
					}
				}

			}

			@Override
			public void onLoadingCancelled( String imageUri, View view ) {

			}
		} );
	}

	/**
	 * The download root is created with mkdirs, but the image's parent only with mkdir. For
	 * "a/b.png", "<download>/a" is created if the root exists. PNG is lossless, so quality 100 has
	 * no effect. The method returns true whenever no exception is thrown.
	 */
	public boolean saveToExternalStorage( Bitmap bitmap, String imageName ) throws IOException {
		File dir = new File( FileUtil.getDownloadRscDir() );
		if ( !dir.isDirectory() ) {
			dir.mkdirs();
		}
		File imagePath = new File( FileUtil.getDownloadRscDir(), imageName );
		FileUtil.isExistDirector( imagePath.getParentFile(), true );
		imagePath.createNewFile();

		DebugManager.printLog( "------ imageName = " + imageName + " w = " + bitmap.getWidth() + " h = " + bitmap.getHeight() + " -----------" );
		BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream( imagePath ) );
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, os );
		os.flush();
		os.close();
		return true;
	}

	public boolean saveToExternalStorageProfile( Bitmap bitmap, String parentFile, String imageName ) throws IOException {
		// parentFile is concatenated onto the download path, which already ends in a slash. mkdirs
		// creates every missing level.
		File dir = new File( FileUtil.getDownloadRscDir() + parentFile );
		if ( !dir.isDirectory() ) {
			dir.mkdirs();
		}
		File imagePath = new File( FileUtil.getDownloadRscDir() + parentFile, imageName );
		imagePath.createNewFile();
		BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream( imagePath ) );
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, os );
		os.flush();
		os.close();
		return true;
	}

	/**
	 * No directory is created, so createNewFile throws IOException when the parent is missing.
	 * FileOutputStream replaces any existing content.
	 */
	public boolean saveToTargetPath( Bitmap bitmap, String targetPath ) throws IOException {
		File imagePath = new File( targetPath );
		imagePath.createNewFile();
		DebugManager.printLog( "------ imageName = " + targetPath + " w = " + bitmap.getWidth() + " h = " + bitmap.getHeight() + " -----------" );
		BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream( imagePath ) );
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, os );
		os.flush();
		os.close();
		return true;
	}

	private String buildSdCardPath( String url ) {
		String targetUrl = null;
		File sdcardFile = new File( FileUtil.getDownloadRscDir() + url );
		if ( !sdcardFile.exists() ) {
			sdcardFile = new File( FileUtil.getExternalRscDir() +  url );
		}
		targetUrl = sdcardFile.getAbsolutePath();
		if ( targetUrl.startsWith( "/" ) ) {
			targetUrl = TextUtils.substring( targetUrl, 1, targetUrl.length() );
		}
		targetUrl = PREFIX_FILE + targetUrl;
		return targetUrl;
	}

	/**
	 * Returns a plain filesystem path, without the file prefix, or an assets URI. The external
	 * directory is not consulted.
	 */
	public String getFullImagePath( String url ) {
		String filePath = FileUtil.getDownloadRscDir() + url;
		File sdcardFile = new File( filePath );
		if ( sdcardFile.exists() ) {
			DebugManager.printLog( "-------- sdcard exist " + filePath + " -------" );
		} else {
			DebugManager.printLog( "-------- sdcard not exist -------" );
			filePath = PREFIX_ASSET + url;
		}
		return filePath;
	}

	public Rect getImageSize( String url ) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the header, so no pixel memory is allocated and the size arrives in
		// outWidth and outHeight.
		options.inJustDecodeBounds = true;
		String path = getFullImagePath( url );
		DebugManager.printLog( "------ fullpath = " + path + " ---------" );
		try {
		    if ( path.startsWith( PREFIX_ASSET ) ) {
		        // Removes the prefix so AssetManager receives a path relative to the assets root.
		        InputStream is = mContext.getAssets().open( path.substring( PREFIX_ASSET.length() ) );
		        try {
		            BitmapFactory.decodeStream( is, null, options );
		        } finally {
		            is.close();
		        }
		    } else {
		        BitmapFactory.decodeFile( path, options );
		    }
		} catch ( Exception e ) {}
		return new Rect( 0, 0, options.outWidth, options.outHeight );
	}

	/**
	 * The private constructor means instances come only from Builder. The defaults are no corners,
	 * no border, width 1 and color 0.
	 */
	public static class Option {
		private boolean isRoundedCorner = false;
		private boolean hasBorder = false;
		private int borderWidth = 1;
		private int borderColor = 0;

		private Option() {
            // empty constructor.
		}

		public static class Builder {
			private Option mOption;

			public Builder() {
				mOption = new Option();
			}

			public Builder enabledRoundedCorner() {
				mOption.isRoundedCorner = true;
                return this;
			}

			public Builder enabledBorder() {
				mOption.hasBorder = true;
                return this;
			}

			public Builder setBorderColor( int color ) {
				mOption.borderColor = color;
                return this;
			}

			public Builder setBorderWidth( int width ) {
				mOption.borderWidth = width;
                return this;
			}

			/**
			 * Returns the same instance the builder keeps, so later builder calls also change an
			 * Option already built.
			 */
			public Option build() {
				return mOption;
			}
		}
	}

	/**
	 * Called by the loader to show each bitmap. Rounding takes precedence, so a width is only
	 * applied when corners are not rounded.
	 */
	public static class Displayer implements BitmapDisplayer {
	    private int mWidth;
	    private int mHeight;
		private boolean mIsRoundedCorner;
		private boolean mHasBorder;
		private int mBorderWidth;
		private int mBorderColor;

		/**
		 * Width and height 0 and no border, so only corner rounding can apply.
		 */
		public Displayer(boolean isRoundedCorner) {
	        this( 0, 0, isRoundedCorner, false, 0, 0 );
		}
		
		public Displayer( int width, int height, boolean isRoundedCorner, boolean hasBorder, int borderWidth, int borderColor ) {
		    mWidth = width;
		    mHeight = height;
		    mIsRoundedCorner = isRoundedCorner;
		    mHasBorder = hasBorder;
		    mBorderWidth = borderWidth;
		    mBorderColor = borderColor;
		}

		@Override
		public void display( Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom ) {
			if ( mIsRoundedCorner ) {
			    if ( mHasBorder ) {
			        // Radius 10 × screen width × 0.0015625. The no-border branch instead uses 6 ×
			        // scaledDensity.
			        bitmap = ImageUtil.createRoundedCornerAndBorderBitmap( bitmap, (int) (ITEMTHUMB_ROUND_CORNER * PC_Variables.getDisplayMetrics( null ).screenWidth * SCREEN_RATIO), mBorderWidth, mBorderColor );
			    } else {
			        bitmap = ImageUtil.createRoundedCornerBitmap( bitmap, (int) (DEFAULT_ROUND_CORNER * PC_Variables.displayMetrics.scaledDensity) );
			    }
			} else if ( mWidth > 0 ) {
			    int newWidth = mWidth;
			    // Float division keeps the aspect ratio: width 200 on a 100×150 bitmap gives a
			    // height of 200 / 100 × 150 = 300.
			    int newHeight = (int) ( (float) newWidth / bitmap.getWidth() * bitmap.getHeight() );
			    
			    Bitmap scaleBitmap = Bitmap.createScaledBitmap( bitmap, newWidth, newHeight, true );
			    bitmap = scaleBitmap;
			}
			if ( bitmap != null ) {
				// The view is left untouched if ImageUtil returns null.
				imageAware.setImageBitmap( bitmap );
			}
		}
	}

	public interface OnImageLoadingListener {
		public void onLoadComplete( String url, View view, Bitmap bitmap );
	}

	/**
	 * onLoadingFailed covers both loader errors and IO_ERROR failures from writing the file.
	 */
	public interface OnImageDownloadingListener {
		public void onDownLoadComplete( String url, View view, Bitmap bitmap );

		public void onLoadingFailed( String imageUri, View view, FailReason failReason );
	}
}
