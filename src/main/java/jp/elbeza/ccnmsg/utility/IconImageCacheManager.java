/*
 * Caches decoded Bitmaps in memory under string keys, and on a miss loads them on background
 * threads from app assets, URLs, private files, content URIs or contact photos. The asynchronous
 * getters return the cached bitmap at once, or null when a load has been started. On a miss they
 * usually tag the ImageView with the key, decode and optionally scale the image on a new thread,
 * store it through put, and post it to the view on the UI thread only if the view's tag still
 * equals the key. Each entry carries an insertion time, used to evict the oldest entry when a
 * maximum count is set, and a pinned flag used by the snapshot methods. URL loads can also keep a
 * JPEG copy under the app cache directory.
 */
package jp.elbeza.ccnmsg.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The map itself is the cache. Keys are TimeStampedStringKey objects, so each entry keeps its
 * insertion time; the String-based get, put and remove wrap a string in a fresh key, so lookups
 * depend on how TimeStampedStringKey defines equality.
 */
public class IconImageCacheManager extends HashMap<TimeStampedStringKey, Bitmap>{

	/** 基準画素密度 */
	public static final int BASE_DENSITY = 320;
	
	/**
	 * Supplies assets, resources, the cache and private directories and the content resolver, and
	 * posts view updates through runOnUiThread, because views may only be touched on the UI
	 * thread.
	 */
	private Activity activity;
	private BitmapFactory.Options decodeOpt;
	public static final String PREFIX_LOCAL_FILE = "local://";
	/**
	 * Any value of zero or below turns eviction off, because the loop in put requires maxCount >
	 * 0; the default is -1.
	 */
	private int maxCount = -1;

	/**
	 * コンストラクタ.
	 *
	 * 基準画素密度を適用したBitmapFactory.Optionsを生成します。
	 *
	 * @param act
	 */
	public IconImageCacheManager(Activity act) {
		activity = act;
		// With inDensity 320 and inTargetDensity set to the device dpi, decodes that use decodeOpt
		// scale images, e.g. a 100-pixel-wide asset comes out 50 pixels wide on a 160 dpi device
		// and 150 on a 480 dpi device.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		decodeOpt = new BitmapFactory.Options();
		decodeOpt.inDensity = BASE_DENSITY;
		decodeOpt.inTargetDensity = dm.densityDpi;
	}

	/**
	 * 上限を設定します。
	 * 
	 * @param _maxcount 上限値
	 */
	public void setMaxCount(int _maxcount) {
		maxCount = _maxcount;
	}
	
	/**
	 * Inserts from worker threads are serialized on this map. get, remove, clear and the snapshot
	 * methods take the same lock.
	 */
	private Bitmap put(String key, Bitmap bm) {
		// The timestamp is taken before the lock is acquired; eviction later compares these times
		// to find the oldest entry.
		TimeStampedStringKey tsk = new TimeStampedStringKey();
		tsk.key = key;
		tsk.time = System.currentTimeMillis();
		
		synchronized (this) {
			return put(tsk, bm);
		}
	}
	
	public synchronized Bitmap get(String key) {
		TimeStampedStringKey tsk = new TimeStampedStringKey(key);
		return super.get(tsk);
	}
	
	@Override
	public Bitmap put(TimeStampedStringKey key, Bitmap value) {
		// 上限を超えている間、最も古いエントリを削除する
		while (maxCount > 0 && maxCount < size()) {
			Set<TimeStampedStringKey> keys = keySet();
			TimeStampedStringKey min = null;
			for (TimeStampedStringKey k : keys) {
				if (min == null || min.time > k.time) {
					min = k;
				}
			}
			if (min != null)
				remove(min);
		}
		return super.put(key, value);
	}
	
	public synchronized void createSnapshot() {
		// Marks every key present now as pinned, so a later resetToSnapshot keeps these entries.
		for (TimeStampedStringKey key : keySet()) {
			key.pinned = true;
		}
	}
	
	public synchronized void clearSnapshot() {
		// Unpins every key, so a later resetToSnapshot would drop all of them unless they are
		// pinned again.
		for (TimeStampedStringKey key : keySet()) {
			key.pinned = false;
		}
	}
	
	public synchronized void resetToSnapshot() {
		ArrayList<TimeStampedStringKey> removekeys = new ArrayList<TimeStampedStringKey>();
		// Keys to drop are collected first and removed in a second loop, because removing from a
		// HashMap while iterating its keySet throws ConcurrentModificationException.
		for (TimeStampedStringKey key : keySet()) {
			if (key.pinned) continue;
			removekeys.add(key);
		}
		for (TimeStampedStringKey key : removekeys) {
			remove(key);
		}
	}
	
	public synchronized Bitmap remove(String key) {
		TimeStampedStringKey tsk = new TimeStampedStringKey(key);
		return super.remove(tsk);
	}
	
	
	/**
	 * assets内のファイル名からbitmapを取得します。
	 * ファイルをImageViewに設定する場合、
	 * {@link #getImageBitmapFromAsset(String, ImageView)} を使用することを推奨いたします。（サムネ、一覧）
	 * 
	 * @param filename ファイル名
	 * @return 画像
	 * @see #getImageBitmapFromAsset(String, ImageView)
	 */
	public Bitmap getImageBitmapFromAsset(final String filename){
	
		// The no-op listener still lets the background load fill the cache, so a later call with
		// the same filename gets the bitmap straight away.
		return getImageBitmapFromAsset(filename, new ImageLoadCompleteListener(){
			@Override
			public void onLoadComplete(ImageLoadResult result,final Bitmap bm) {
				// 何もしない
			}
		});
	}
	

	/**
	 * assets内のファイル名からImageViewに対してbitmapを取得します。
	 * 読み込み完了時、ImageViewのタグがファイル名と一致していれば画像を設定します。
	 * 
	 * @param filename ファイル名
	 * @param view 画像を設定するImageView
	 * @return 画像
	 * @see #getImageBitmapFromAsset(String, ImageLoadCompleteListener)
	 */
	public Bitmap getImageBitmapFromAsset(final String filename, final ImageView view){
		
		Bitmap bm = getImageBitmapFromAsset(filename, new ImageLoadCompleteListener(){
			@Override
			public void onLoadComplete(ImageLoadResult result,final Bitmap bm) {
				// The tag check drops the result if the view has meanwhile been tagged with
				// another key, as happens when a list row is reused for a different item.
				if( view != null && view.getTag() != null && ((String)view.getTag()).equals(filename)){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A bitmap already recycled by the time this runs on the UI thread is
							// not shown.
							if(!bm.isRecycled()){
								view.setImageBitmap(bm);
								view.invalidate();
							}
						}
					});
				}
			}
		});
		
		// The tag is set only on a miss; on a hit the caller is expected to show the returned
		// bitmap itself.
		if( bm == null && view != null ){
			view.setTag(filename);
		}
		return bm;
	}
	
	
	public interface ImageLoadCompleteListener{
		public void onLoadComplete(ImageLoadResult result,final Bitmap bm);
	}
	
	public static class ImageLoadResult{
		public static final int RESULT_SUCCESS  = 0;
		public static final int NO_FILE     	= -1;
		public static final int NO_NETWORK    	= -2;
		
		public int status;
		public String message;
	}
	
	/**
	 * assets内のファイル名からbitmapを取得します。
	 * @param filename ファイル名
	 * @param listener 読み込み完了リスナー
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromAsset(final String filename , final ImageLoadCompleteListener listener){
		
		// On a miss the listener is invoked on the worker thread, and only after a successful
		// decode; a missing asset or a failed decode returns without calling it.
		final Bitmap bm = get(filename);
		if (bm == null) { //キャッシュに無いとき
			new Thread() {
				public void run() {
						
						 InputStream is = null;
						    try {
						        is = activity.getAssets().open(filename);
						    } catch (IOException e) {
						    }
						    if ( is == null ) {
						        return;
						    }
						    
							Bitmap bm = BitmapFactory.decodeStream(is, null, decodeOpt);
							if ( bm != null ) {
								put(filename, bm);
								
								if( listener != null ){
									ImageLoadResult result = new ImageLoadResult();
									result.status = ImageLoadResult.RESULT_SUCCESS;
									listener.onLoadComplete(result, bm);
								}
							}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * assets内のファイル名からbitmapを取得します。
	 * @param filename ファイル名
	 * @param view 画像を設定するImageView
	 * @param width 横幅
	 * @param height 縦幅
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromAsset(final String filename , final ImageView view, final int width, final int height){
		
		final Bitmap bm = get(filename);
		if (bm == null) {
			// The tag is set before the thread starts, so the worker's tag check can match.
			if ( view != null ) {
				view.setTag(filename);
			}
			new Thread() {
				public void run() {
					InputStream is = null;
					try {
						is = activity.getAssets().open(filename);
						Bitmap bm = BitmapFactory.decodeStream(is, null, decodeOpt);
						// Scales only when the decoded size differs from the request, and recycles
						// the unscaled original, so only the scaled copy is cached.
						if (bm != null && (bm.getWidth() != width || bm.getHeight() != height)) {
							Bitmap resizebm = Bitmap.createScaledBitmap(bm, width, height, true);
							bm.recycle();
							bm = resizebm;
						}
						
						if ( bm != null ) {
							put(filename, bm);
							final Bitmap fbitmap = bm;
							if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(filename)) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										view.setImageBitmap(fbitmap);
										view.invalidate();
									}
								});
							}
						}
						
					} catch (IOException e) {
						
					} finally {
						// The asset stream is closed whether decoding succeeded or threw.
						if (is != null) {
							try {
								is.close();
								is = null;
							} catch (IOException e) {
								
							}
						}
					}
				}
			}.start();
		}

		return bm;
	}
	
	/**
	 * URLからbitmapを取得します。
	 * @param url URL
	 * @param view 画像を設定するImageView
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromUrl(final String url, final ImageView view) {
		if (url == null) return null;

		Bitmap bm = get(url);
		if (bm == null) {
			view.setTag(url);
			new Thread() {
				public void run() {
					InputStream is = null;
					try {
						URL newurl = new URL(url);
						is = newurl.openConnection().getInputStream();						
					} catch (IOException e) {
					}
					if ( is == null ) {
						return;
					}
					
					// The stream is closed right after decoding, before the result is cached or
					// shown.
					Bitmap bm = BitmapFactory.decodeStream(is, null, decodeOpt);
					try {
						is.close();
					} catch (IOException e) {
					}
					if ( bm != null ) {
						put(url, bm);
						if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(url)) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.setImageBitmap(bm);
									view.invalidate();
								}
							});
						}
					}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * URLからbitmapを取得します。
	 * @param url URL
	 * @param view 画像を設定するImageView
	 * @param width 横幅
	 * @param height 縦幅
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromUrlInSize(String url, final ImageView view, final int width, final int height, boolean cache) {
		return getImageBitmapFromUrlInSize(url,view,width,height,cache,false);
	}
	
	/**
	 * URLからbitmapを取得します。
	 * @param url URL
	 * @param view 画像を設定するImageView
	 * @param width 横幅
	 * @param height 縦幅
	 * @param cache キャッシュに保存するか
	 * @param lowQuality 低画質でデコードするか
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromUrlInSize(final String url, final ImageView view, final int width, final int height, final boolean cache, final boolean lowQuality) {
		if (url == null) return null;
		if ( url.startsWith("asset://")) {
			return getImageBitmapFromAsset(url.substring(8), view, width, height);
		} else if ( url.startsWith("drawable://")) {
			String resId = url.substring(url.indexOf("//") + 2);
			int rid = 0;
			try {
				rid = Integer.parseInt(resId);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			return BitmapFactory.decodeResource(activity.getResources(), rid);
		}
		
		// A malformed URL returns null before the cache is looked up. The cache key is the full
		// URL string, including any "#" suffix.
		final URL newurl;
		try {
			newurl = new URL(url);
		} catch (MalformedURLException e1) {
			return null;
		}
		
		Bitmap bm = get(url);
		
		if (bm == null) {
			if ( view != null ) {
				view.setTag(url);
			}
			new Thread() {
				public void run() {
					InputStream is = null;
					boolean fromcache = false;
					boolean expired = false;
					
					// URL末尾の "#<時刻>" が1日以内ならキャッシュを使わない
					if ( url.lastIndexOf('#') >= 0) {
						String expireSec = url.substring(url.lastIndexOf('#')+1);
						long epoch = 0;
						try {
							epoch = Long.parseLong(expireSec);
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						long now = System.currentTimeMillis();
						if ( (now - epoch) / 1000 < 86400L ) {
							expired = true;
						}
					}
					
					if ( cache && !expired ) {
						try {
							is = new FileInputStream(resolveCacheFile(newurl.getFile()));
							fromcache = true;
						} catch (Exception e) {
							
						}
					}
					
					if ( is == null ) {
						try {
							is = newurl.openConnection().getInputStream();
						} catch (IOException e) {
						}
					}
					Bitmap bm;
					// A cached JPEG is decoded without the density options, so it is not rescaled
					// for the screen's density, whereas a download is.
					if ( fromcache ) { //キャッシュから
						bm = BitmapFactory.decodeStream(is);
					} else { //DLから
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inDensity = decodeOpt.inDensity;
						opt.inTargetDensity = decodeOpt.inTargetDensity;
						// Low quality halves each dimension (inSampleSize 2) and uses 16-bit
						// RGB_565; the normal path keeps 32-bit ARGB_8888 and turns off density
						// scaling.
						if ( lowQuality ) {
							opt.inPreferredConfig = Bitmap.Config.RGB_565;
							opt.inSampleSize = 2;
							opt.inDither = true;
							opt.inScaled = true;
						} else {
							opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
							opt.inSampleSize = 1;
							opt.inDither = false;
							opt.inScaled = false;
						}
						
						bm = BitmapFactory.decodeStream(is, null, opt);
					}
					if ( is != null ) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					
					// On a failed download or decode nothing is cached, and the view keeps its tag
					// and current image.
					if ( bm == null ) {
						return ;
					}
					
					// The full decoded bitmap is written as JPEG at quality 80 before any
					// resizing, after creating the directories derived from the URL path; write
					// errors are ignored.
					if ( cache && !fromcache ) { // キャッシュオプション
						try {
							File dir = resolveCacheFile(newurl.getPath().substring(0, newurl.getPath().lastIndexOf('/')+2));
							dir.mkdirs();
							
							File f = resolveCacheFile(newurl.getFile());
							bm.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(f));
						} catch (Exception e) {
							
						}
					}
					
					// Resizing to width×height happens only when both are positive, the size
					// differs and lowQuality is false, so low-quality bitmaps stay at their
					// sampled size.
					if ( width > 0 && height > 0) {
							if ( bm.getWidth() != width || bm.getHeight() != height) {
								if ( !lowQuality ) {
									Bitmap bmpscaled = Bitmap.createScaledBitmap(bm, width, height, true);
									bm.recycle();
									bm = bmpscaled;
								}
							}
					}
					// The memory cache holds the resized bitmap, while the file cache holds the
					// unresized one.
					put(url, bm);
					
					if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(url)) {
						final Bitmap final_bitmap = bm;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(final_bitmap);
								view.invalidate();
							}
						});
					}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * キャッシュディレクトリ配下のファイルを取得します。
	 * @param relative キャッシュディレクトリからの相対パス
	 * @return ファイル
	 * @throws IOException キャッシュディレクトリ外を指す場合
	 */
	private File resolveCacheFile(String relative) throws IOException {
		// Both paths are canonicalized, so "..", "." and symlinks are resolved before the check,
		// e.g. "/../x" resolves outside the cache directory and throws.
		File base = activity.getCacheDir().getCanonicalFile();
		File f = new File(base, relative).getCanonicalFile();
		// Appending the separator makes sure that neither the base directory itself nor a sibling
		// such as "cache2" passes the prefix test.
		if (!f.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid cache path: " + relative);
		}
		return f;
	}
	
	/**
	 * URIを解決してbitmapを取得します。
	 * @param targeturi URI
	 * @return 画像
	 */
	public Bitmap getSyncImageFromResolver(final Uri targeturi) {
		// Runs on the caller's thread; an unopenable URI leaves bm null, and null is returned
		// without caching anything.
		Bitmap bm = get(targeturi.toString()) ;
		
		if (bm == null) {
			try {
				bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(targeturi));
			} catch (FileNotFoundException e) {
			}
			
			if ( bm != null ) {
				put(targeturi.toString(), bm);
			}
		}
		return bm;
	}
	
	/**
	 * ファイルからbitmapを取得します。
	 * @param filepath ファイルパス
	 * @return 画像
	 */
	public Bitmap getSyncImageBitmapFromFile(final String filepath) {
		// A synchronous load keyed by the raw path, so it shares cache entries with
		// getImageBitmapFromFile for the same path.
		Bitmap bm = get(filepath);
		
		if (bm == null) {
			bm = BitmapFactory.decodeFile(filepath);
			if ( bm != null ) {
				put(filepath, bm);
			}
		}
		return bm;
	}
	
	/**
	 * ローカルファイルからbitmapを取得します。
	 * @param path パス
	 * @param filename ファイル名
	 * @param view 画像を設定するImageView
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromLocalFile(final String path, final String filename, final ImageView view) {
		final String filepath = PREFIX_LOCAL_FILE + path + filename;
		Bitmap bm = get(filepath);
		if (bm == null) {
			if ( view != null ) {
				view.setTag(filepath);
			}
			new Thread() {
				public void run() {
					Bitmap bm = null;
					try {
						// A non-empty path names a private directory from getDir; an empty or null
						// path reads the file from the app's files area through openFileInput.
						if ( path != null && path.length() > 0) {
							bm = BitmapFactory.decodeStream(new FileInputStream(new File(activity.getDir(path, activity.MODE_PRIVATE), filename)));
						} else {
							bm = BitmapFactory.decodeStream(activity.openFileInput(filename));
						}
					} catch (Exception e) {
						
					}

					if ( bm != null ) {
						put(filepath, bm);
						if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(filepath)) {
							final Bitmap final_bitmap = bm;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.setImageBitmap(final_bitmap);
									view.invalidate();
								}
							});
						}
					}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * ファイル名からbitmapを取得します。
	 * @param path パス
	 * @param filename ファイル名
	 * @param size 画像サイズ
	 * @param view 画像を設定するImageView
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromLocalFile(final String path, final String filename, final int size, final ImageView view) {
		final String filepath = "local://" + path + filename;
		Bitmap bm = get(filepath);
		if (bm == null) {
			if ( view != null ) {
				view.setTag(filepath);
			}
			new Thread() {
				public void run() {
					Bitmap bm = null;
					try {
						// Unlike the three-argument overload, this one always resolves the file
						// inside getDir(path), even when path is empty.
						bm = BitmapFactory.decodeStream(new FileInputStream(new File(activity.getDir(path, activity.MODE_PRIVATE), filename)));
					} catch (Exception e) {
						
					}

					if ( bm == null ) {
						return;
					}
					
					// Scales to a size×size square when the width differs from size; a size of 0
					// or below keeps the decoded bitmap. The original is not recycled here.
					if ( size > 0 && bm.getWidth() != size) {
						Bitmap scaled_bm = Bitmap.createScaledBitmap(bm, size, size, true);
						bm = scaled_bm;
					}
					
					if ( bm != null ) {
						put(filepath, bm);
						if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(filepath)) {
							final Bitmap final_bitmap = bm;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.setImageBitmap(final_bitmap);
									view.invalidate();
								}
							});
						}
					}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * ファイルからbitmapを取得します。
	 * @param filepath ファイルパス
	 * @param view 画像を設定するImageView
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromFile(final String filepath, final ImageView view) {
		Bitmap bm = get(filepath);
		
		if (bm == null) {
			if ( view != null ) {
				view.setTag(filepath);
			}
			new Thread() {
				public void run() {
					// Decodes at the file's own size, with none of the density options.
					Bitmap bm = BitmapFactory.decodeFile(filepath);

					if ( bm != null ) {
						put(filepath, bm);
						if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(filepath)) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.setImageBitmap(bm);
									view.invalidate();
								}
							});
						}
					}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * ファイルからbitmapを取得します。
	 * @param filepath ファイルパス
	 * @param view 画像を設定するImageView
	 * @param width 横幅
	 * @param height 縦幅
	 * @return 画像
	 */
	public Bitmap getImageBitmapFromFile(final String filepath, final ImageView view, final int width, final int height) {
		Bitmap bm = get(filepath);
		
		if (bm == null) {
			if ( view != null ) {
				view.setTag(filepath);
			}
			new Thread() {
				public void run() {
					Bitmap bm = BitmapFactory.decodeFile(filepath);
					
					if ( bm != null ) {
						// This overload scales and shows the bitmap but never calls put, so each
						// call with the same path decodes the file again.
						Bitmap scaled_bm = Bitmap.createScaledBitmap(bm, width, height, true);
						// createScaledBitmap can return the source itself when the size already
						// matches, so the original is recycled only when a new bitmap was made.
						if ( scaled_bm != bm ) bm.recycle();

						bm = scaled_bm;
						if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(filepath)) {
							final Bitmap final_bitmap = bm;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.setImageBitmap(final_bitmap);
									view.invalidate();
								}
							});
						}
					}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * URIからbitmapを取得します。
	 * @param uri URI
	 * @param view 画像を設定するImageView
	 * @param width 横幅
	 * @param height 縦幅
	 * @return 画像
	 */
	public Bitmap getContactImageBitmapFromUri(final Uri uri, final ImageView view, final int width, final int height) {
		Bitmap bm = null;
		
		bm = get(uri.toString());
		
		if (bm == null) {
			if ( view != null ) {
				view.setTag(uri.toString());

			}
			new Thread() {
				public void run() {
					
					

					InputStream is=null;
			        try {
			            is = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(),uri);
			        } catch( Exception e ) {
			        }
			        
			        if ( is == null ) {
			        	return;
			        }

					Bitmap bm =  BitmapFactory.decodeStream(is);
					
					if ( bm != null ) {
						Bitmap scaled_bm = Bitmap.createScaledBitmap(bm, width, height, true);
						// The scaled bitmap is cached before the original is recycled, so the
						// entry never refers to a recycled bitmap.
						put(uri.toString(), scaled_bm);
						if ( scaled_bm != bm ) bm.recycle();

						bm = scaled_bm;
						if ( view != null && view.getTag() != null && ((String)view.getTag()).equals(uri.toString())) {
							final Bitmap final_bitmap = bm;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.setImageBitmap(final_bitmap);
									view.invalidate();
								}
							});
						}
					}
				}
			}.start();
		}
		return bm;
	}
	
	/**
	 * Bitmapを上書きします。
	 * @param key キー
	 * @param src ソース
	 */
	public void overwriteBitmap(final String key, final Bitmap src) {
		// A null key is ignored; otherwise src is stored under key through the locked String put,
		// with a new timestamp.
		if ( key == null ) return;
		get(key);
		put(key, src);
	}
	
	
	public void clearBitmapCache() {
		// Delegates to the synchronized clear, so it takes the same lock as the other cache
		// operations.
		clear();
	}
	
	/**
	 * すべてクリアします。
	 */
	@Override
	public synchronized void clear() {
		super.clear();
	}
	
	/**
	 * InSampleSizeを計算します。
	 * @param options BitmapFactory.Options
	 * @param reqWidth 横幅
	 * @param reqHeight 縦幅
	 * @return InSampleSize
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    // The factor is taken from the shorter side. A 4000×3000 image with a 400×300 request
	    // gives round(3000/300) = 10; a 1000×2000 portrait with a 200×200 request gives
	    // round(1000/200) = 5. An image no larger than the request in both dimensions gives 1.
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        if (width > height) { //横長の写真 
	            inSampleSize = Math.round((float) height / (float) reqHeight);
	        } else {
	            inSampleSize = Math.round((float) width / (float) reqWidth);
	        }  
	    }
	
	    return inSampleSize;
	}
}
