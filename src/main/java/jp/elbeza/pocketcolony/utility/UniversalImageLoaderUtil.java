/*
 * Configures Universal Image Loader's shared ImageLoader with app-wide defaults: images cached in
 * memory only, never on disk, with a smaller cache, a cheaper bitmap format and three threads when
 * Util.hasHoneycomb() is false. initUniversalImageLoader must run before ImageLoader.getInstance()
 * displays images; the options builder is public so callers can start from the same defaults and
 * override some.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UniversalImageLoaderUtil
{
	public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder()
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().resetViewBeforeLoading( true )
				.cacheInMemory( true ).cacheOnDisc( false );
		if ( !Util.hasHoneycomb() )
		{
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha.
			builder.bitmapConfig( Bitmap.Config.RGB_565 );
		}
		return builder;
	}
	
	public static void initUniversalImageLoader( Context app )
	{

		DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder().build();
		// 3145728 bytes is 3 MiB and 1048576 is 1 MiB.
		int memoryCacheSize = Util.hasHoneycomb() ? 3145728 : 1048576;
		LRULimitedMemoryCache lruCache = new LRULimitedMemoryCache( memoryCacheSize );
		// Entries expire after 600 seconds, on top of the LRU size limit.
		LimitedAgeMemoryCache memoryCache = new LimitedAgeMemoryCache( lruCache, 600 );
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder( app )
				.memoryCache( memoryCache ).memoryCacheSize( memoryCacheSize ).defaultDisplayImageOptions( options );
		if ( !Util.hasHoneycomb() )
		{
			builder.threadPoolSize( 3 );
		}
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init( config );
	}
}
