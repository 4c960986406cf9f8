/*
 * Puts bitmap resources on views, as image source or as background, while sharing one decoded
 * bitmap per resource ID. rmpCache records the drawable this manager last set on each view, and
 * resourceCache records the drawable first created for each resource ID; every add call consults
 * both. When a resource is already cached with a live bitmap, a new wrapper around the same
 * RecyclingBitmap is set instead of decoding again. clear() detaches everything, recycles any
 * bitmap still alive and nulls both maps, after which every add call returns without doing
 * anything.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;

/**
 * リソースマネージャに特化したRecyclingManager
 *
 * setImageBitmap , setBackgroundResource
 * はメモリリークが発生する可能性があります。 
 * ImageView.setImageDrawable 
 * View.setBackgroundDrawable
 * Viwe.setBackground( 4.1以上 )
 * を使用します
 * 
 */
public class RmpManager 
{
	//Resources Resources
	private Resources res             = null;
	
	//View View
	private View view                       = null;
	
	//BackgroundResourcesCache HashMap<View, IRecyclingDrawable> rmpCache
	private HashMap<View, IRecyclingDrawable> rmpCache     = null;
	
	//DrawableResources HashMap<Integer, IRecyclingDrawable> resourceCache
	private HashMap<Integer, IRecyclingDrawable> resourceCache = null;
	
// --------------------------------------------------------------------
// Constructor 
// --------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public RmpManager( Context cx, View destView )
	{
		// Views are looked up by ID under destView, so IDs passed later must belong to its
		// hierarchy.
		res = cx.getResources();
		view = destView;
		rmpCache      = new HashMap<View, IRecyclingDrawable>();
		resourceCache = new HashMap<Integer, IRecyclingDrawable>();
	}
	
	/**
	 * コンストラクタ
	 */
	public RmpManager( Context cx, Window window )
	{
		res = cx.getResources();
		// With a window, lookups search the whole decor view.
		view = window.getDecorView();
		rmpCache      = new HashMap<View, IRecyclingDrawable>();
		resourceCache = new HashMap<Integer, IRecyclingDrawable>();
	}

// --------------------------------------------------------------------
// Functions 
// --------------------------------------------------------------------
	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 * @param  is9patch 9パッチ画像フラグ
	 */
	public void addSrcBitmap( int imageId, int resId, boolean is9patch )
	{
		// The maps are null only after clear(), so this guard turns a cleared manager into a
		// no-op.
		if( rmpCache == null || resourceCache == null )
		{
			return;
		}
		
		// The found view is cast unconditionally, so imageId must name an ImageView. An ID not
		// found under the root returns silently.
		ImageView v = (ImageView) view.findViewById( imageId );
		if( v == null )
		{
			return;
		}
		
		addSrcBitmap( v , resId, is9patch );
	}
		
	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 * @param  is9patch 9パッチ画像フラグ
	 */
	public void addBackgroundBitmap( int viewId, int resId, boolean is9patch )
	{
		if( rmpCache == null || resourceCache == null )
		{
			return;
		}
		
		View v = view.findViewById( viewId );
		if( v == null )
		{
			return;
		}
		
		addBackgroundBitmap( v, resId, is9patch );
	}
	
	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 * @param  is9patch 9パッチ画像フラグ
	 */
	public void addSrcBitmap( ImageView v, int resId, boolean is9patch )
	{
		if( rmpCache == null || resourceCache == null || v == null )
		{
			return;
		}
		
		// curDrawable is only what this manager last set on v; a drawable placed on the view by
		// other code is not seen.
		IRecyclingDrawable curDrawable = _getDisplayedDrawable( v );
		// Returns null when the cached bitmap is missing or recycled, which forces a fresh decode
		// in the else branch.
		IRecyclingDrawable cacheDrawable = _getCachedDrawable( resId );
		
		//既にリソース作成済みか否か
		if( cacheDrawable != null )
		{
			//別リソースに変更するかどうか
			if( curDrawable == cacheDrawable )
			{
				// Identity matches only when the view holds the very drawable created at decode
				// time. A view that was given a wrapper gets yet another wrapper on every repeat
				// call.
				return;
			}
			
			IRecyclingDrawable newDrawable;
			if( is9patch )
			{
				// The cache key is the resource ID alone, so asking for the same ID with a
				// different is9patch flag reuses the same bitmap under the other wrapper type.
				newDrawable = new RecyclingNinePatchDrawable( res, cacheDrawable.getRecyclingBitmap() );
			}
			else
			{
				newDrawable = new RecyclingBitmapDrawable( res, cacheDrawable.getRecyclingBitmap() );
			}
			
			v.setImageDrawable( newDrawable.getDrawable() );
			if( curDrawable != null )
			{
				// The previous drawable is flagged only after the view has switched to the new
				// one.
				curDrawable.setIsCached( false );
			}
			
			rmpCache.put( v , newDrawable );
		}
		else
		{
			// The view is emptied first so it no longer references the old drawable while that
			// drawable is flagged and replaced.
			v.setImageDrawable( null );
			if( curDrawable != null )
			{
				curDrawable.setIsCached( false );
			}
				
			Bitmap bmp = BitmapFactory.decodeResource( res, resId );
			IRecyclingDrawable newDrawable;
			if( is9patch )
			{
				newDrawable = new RecyclingNinePatchDrawable( res, bmp );
			}
			else
			{
				newDrawable = new RecyclingBitmapDrawable( res, bmp );
			}
			v.setImageDrawable( newDrawable.getDrawable() );
					
			// The decoded drawable goes into both maps, so the first view to load a resource holds
			// the cache entry itself.
			rmpCache.put( v , newDrawable );
			resourceCache.put( resId, newDrawable );
		}	
	}

	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 * @param  is9patch 9パッチ画像フラグ
	 */
	@SuppressWarnings("deprecation")
	public void addBackgroundBitmap( View v, int resId, boolean is9patch )
	{
		if( rmpCache == null || resourceCache == null || v == null )
		{
			return;
		}
		
		// Follows the same decision flow as the ImageView overload, but applies it to the
		// background through _setBackground.
		IRecyclingDrawable curDrawable = _getDisplayedDrawable( v );
		IRecyclingDrawable cacheDrawable = _getCachedDrawable( resId );
		
		//既にリソース作成済みか否か
		if( cacheDrawable != null )
		{
			//別リソースに変更するかどうか
			if( curDrawable == cacheDrawable )
			{
				return;
			}
			
			IRecyclingDrawable newDrawable;
			if( is9patch )
			{
				newDrawable = new RecyclingNinePatchDrawable( res, cacheDrawable.getRecyclingBitmap() );
			}
			else
			{
				newDrawable = new RecyclingBitmapDrawable( res, cacheDrawable.getRecyclingBitmap() );
			}
			
			_setBackground( v, newDrawable.getDrawable() );
			if( curDrawable != null )
			{
				curDrawable.setIsCached( false );
			}
			
			rmpCache.put( v , newDrawable );
		}
		else
		{
			_setBackground( v, null );
			if( curDrawable != null )
			{
				curDrawable.setIsCached( false );
			}
				
			Bitmap bmp = BitmapFactory.decodeResource( res, resId );
			IRecyclingDrawable newDrawable = null;
			if( is9patch )
			{
				newDrawable = new RecyclingNinePatchDrawable( res, bmp );
			}
			else
			{
				newDrawable = new RecyclingBitmapDrawable( res, bmp );
			}
		
			_setBackground( v, newDrawable.getDrawable() );
					
			rmpCache.put( v , newDrawable );
			resourceCache.put( resId, newDrawable );
		}	
	}

	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 */
	public void addSrcBitmap( int imageId, int resId )
	{
		addSrcBitmap( imageId, resId, false );
	}
	
	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 */
	public void addBackgroundBitmap( int viewId, int resId )
	{
		addBackgroundBitmap( viewId, resId, false );
	}
	
	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 */
	public void addSrcBitmap( ImageView v, int resId )
	{
		addSrcBitmap( v, resId, false );
	}
	
	/**
	 * 既に設定されているリソースがあれば再利用し、なければ作成する
	 * @param  resId リソースID
	 */
	public void addBackgroundBitmap( View v, int resId )
	{
		addBackgroundBitmap( v, resId, false );
	}
	
	/**
	 * 既にキャッシュしてあるリソースを変更対象Viewに適用し、リソースがなければキャッシュに保存
	 * @param resources 組み合わせ指定 
	 * 指定方法 int[j][0] = 変更ID, int[j][1] = リソースID
	 * 	int[j][2] = 9パッチ画像フラグ  0:通常画像 他:9パッチ画像( 省略可 )
	 */
	public void addSrcBitmaps( int[][] resources )
	{
		int j = 0;
		for( j = 0; j < resources.length; j++)
		{
			// Each row needs at least two entries. A nonzero third entry selects nine-patch, so
			// {viewId, resId, 1} gives a nine-patch and {viewId, resId} a plain bitmap.
			if( resources[j].length >= 3 )
			{
				addSrcBitmap( resources[j][0], resources[j][1], resources[j][2] == 0 ? false : true );
			}
			else
			{
				addSrcBitmap( resources[j][0], resources[j][1], false );
			}
		}
	}
	
	/**
	 * 既にキャッシュしてあるリソースを変更対象Viewに適用し、リソースがなければキャッシュに保存
	 * @param resources 組み合わせ指定 
	 * 指定方法 int[j][0] = 変更ID, int[j][1] = リソースID
	 * 	int[j][2] = 9パッチ画像フラグ  0:通常画像 他:9パッチ画像( 省略可 )
	 */
	public void addBackgroundBitmaps( int[][] resources )
	{
		int j = 0;
		for( j = 0; j < resources.length; j++)
		{
			if( resources[j].length >= 3 )
			{
				addBackgroundBitmap( resources[j][0], resources[j][1], resources[j][2] == 0 ? false : true );
			}
			else
			{
				addBackgroundBitmap( resources[j][0], resources[j][1], false );
			}
		}
	}
	
	/**
	 * 全クリア処理
	 */
	public void clear()
	{
		if( rmpCache != null )
		{
			// Every view this manager touched has its background cleared, and its image too if it
			// is an ImageView, even when only one of them was set here.
			DebugManager.printLog("GC_ RmpManager rmpCache : clear size : " + rmpCache.size() );
			Iterator<Map.Entry<View, IRecyclingDrawable>> ite = rmpCache.entrySet().iterator();
		    while( ite.hasNext() ) 
			{
		        Map.Entry<View, IRecyclingDrawable> entry = ite.next();
		        
		        View view = entry.getKey();
		        IRecyclingDrawable drawable = entry.getValue();
		        
		        if( drawable != null )
	        	{
		        	try{
		        	// Removing the callback stops the drawable from keeping a reference back to
		        	// its view.
		        	drawable.getDrawable().setCallback( null );
		        	} catch( Exception e ) {}
	        	}
		        
		        try{
			        if( view instanceof ImageView ) ( (ImageView) view ).setImageDrawable( null );
					_setBackground( view, null );
					
			        drawable.setIsCached( false );
				} catch( Exception e ) {}
		    }
		    rmpCache.clear();
			// Nulling the map, not just emptying it, is what disables later add calls through
			// their null guards.
			rmpCache = null;
		}
		
		if( resourceCache != null )
		{
			DebugManager.printLog("GC_ RmpManager resourceCache : clear size : " + resourceCache.size() );
			Iterator<IRecyclingDrawable> ite = resourceCache.values().iterator();
		    while( ite.hasNext() ) 
			{
		    	IRecyclingDrawable drawable = ite.next();
		        if( drawable != null )
		        {
		        	// The bitmaps are expected to be recycled already at this point; any still
		        	// alive is logged and recycled here.
		        	Bitmap bmp = drawable.getRecyclingBitmap().getBitmap();
		        
		        	//bmp.recycleされているかどうかをチェック（特に期待された状況としてここへ呼ばれる第一)
		        	if( bmp != null && !bmp.isRecycled() )
		        	{
		        		//bmp.recycleできていないぞ、、どうして?
		        		DebugManager.printError("GC_ Bitmaps is not recycled");

		        		//とりあえずrecycleをこの<クラス>内でやっときま
		        		try{
		        		bmp.recycle();
		        		} catch( Exception e ) {}
		        	}
		        }
		    }
		    resourceCache.clear();
			resourceCache = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void _setBackground( View v, Drawable d )
	{
		// View.setBackground exists only from API 16, so older versions need the deprecated
		// setBackgroundDrawable.
		if( Util.hasJellyBean() )
		{
			v.setBackground( d );
		}
		else
		{
			v.setBackgroundDrawable( d );
		}
	}
	
	/**
	 * 適用中リソースチェック
	 */
	private IRecyclingDrawable _getDisplayedDrawable( View v )
	{
		if( rmpCache == null ) 
		{
			return null;
		}
		// Keyed by View instance, so a view reached by ID and the same view passed by reference
		// share one entry.
		return rmpCache.get( v );
	}
	
	/**
	 * キャッシュ中リソースチェック
	 */
	private IRecyclingDrawable _getCachedDrawable( int resId )
	{
		if( resourceCache == null )
		{
			return null;
		}
		
		IRecyclingDrawable drawable = resourceCache.get( resId );
		if( drawable != null )
		{
			Bitmap bmp = drawable.getRecyclingBitmap().getBitmap();
			// A missing or recycled bitmap evicts the entry, so the caller decodes the resource
			// again and stores a new entry.
			if( bmp == null || bmp.isRecycled() )
			{
				resourceCache.remove( resId );
				drawable = null;
			}
		}
		return drawable;
	}
}
