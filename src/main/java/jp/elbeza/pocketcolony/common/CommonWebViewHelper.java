/*
 * Serves WebView resource requests from device storage and handles two kinds of custom in-page
 * URL. handleWebViewInterceptCallback hands each request to loadFilesFromResourceFolder. That
 * method answers URLs carrying the local-host marker from the download folder, then the external
 * folder, then the APK assets. It answers other URLs carrying pokecache=1 from a versioned disk
 * cache under the language download folder, downloading on a miss. cleanupWebcacheResource and
 * removeWebcacheResource prune or delete that same cache folder, while the two callback handlers
 * answer install checks and intent: links.
 */
package jp.elbeza.pocketcolony.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;

public class CommonWebViewHelper {
	/**
	 * Matched as a substring anywhere in the URL, not only as the host, to pick the local-file
	 * branch.
	 */
	private static final String POKECOLO_LOCAL_HOST = "//jp.elbeza.pokecolo.local";
	private static final String POKECACHE_KEY = "pokecache";
	private static final String POKECACHE_ON = "1";
	private static final String HASHED_VERSION_KEY = "_hv";	// version string
	private static final String WEBCACHE_FOLDER = "_webcache";
	private static final String LANG_CODE="ja";

	/**
	 * Set by the first cleanupWebcacheResource call and never reset, so pruning happens at most
	 * once per process.
	 */
	private static AtomicBoolean cacheClearExecuted=new AtomicBoolean(false);

	// DLリソースフォルダ
	private static String getDnResourceRootPath(){
		return FileUtil.getDownloadRscDir() + String.format(Locale.getDefault(), "%s", LANG_CODE);
	}

	// 外部リソースフォルダ
	private static String getCacheResourceRootPath(){
		return FileUtil.getExternalRscDir() + String.format(Locale.getDefault(), "%s", LANG_CODE);
	}


	/**
	 * 拡張子を取得
	 */
	private static String getFileExtension(String filename){
		String ext="";
		try{
			// For "img/a.png" the dot is at 5, the index moves to 6 and "png" is returned; with no
			// dot the index is -1, substring throws and the catch leaves the result empty.
			int i=filename.lastIndexOf(".");
			if( i >=0 && filename.length()>i+1 ){
				i+=1;
			}
			ext= filename.substring(i);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ext;
	}

	/**
	 * MIMETYPEをファイル名から取得
	 */
	private static String getMimeType(String filename){

		// Common web types are mapped by hand, ignoring case; anything else falls through to
		// MimeTypeMap, which can return null for an unknown extension.
		String extension=getFileExtension(filename);

		// major file types
		if(extension.equalsIgnoreCase("js")){
			return "text/javascript";

		}else if(extension.equalsIgnoreCase("css")){
			return "text/css";

		}else if(extension.equalsIgnoreCase("png")){
			return "image/png";

		}else if(extension.equalsIgnoreCase("gif")){
			return "image/png"; // gifもimage/pngとして返す

		}else if(extension.equalsIgnoreCase("jpg")){
			return "image/jpg";

		}else if(extension.equalsIgnoreCase("jpeg")){
			return "image/jpeg";

		}

		// extended file types
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

	}
	
	/**
	 * webcacheフォルダを削除する
	 */
	public static void removeWebcacheResource(){
		
		try{
			// Deletes the whole cache folder regardless of file age, unlike
			// cleanupWebcacheResource.
			String sPath = getDnResourceRootPath() + "/" + WEBCACHE_FOLDER;
	        File folder = new File( sPath );
	        if( folder.exists() && folder.isDirectory()){
	        	FileUtil.removeDir(folder);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void cleanupWebcacheResource() {
		if (!cacheClearExecuted.get()) { // スレッドセーフではない
			cacheClearExecuted.set(true);
			try {
				String sPath = getDnResourceRootPath() + "/" + WEBCACHE_FOLDER;
				File folder = new File(sPath);
				if (folder.exists() && folder.isDirectory()) {
					// 14 days is 1,209,600,000 ms, small enough for int arithmetic before
					// widening; now minus that span is the cutoff handed to
					// removeFilesInDirectory.
					long dtime = 24 * 60 * 60 * 14 * 1000; // files older than 14 days
					long ts = new Date().getTime() - dtime;
					FileUtil.removeFilesInDirectory(folder, ts);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * リソースフォルダのファイルを開いて返す
	 * @param url URLにPOKECOLO_LOCAL_HOSTを含むと、リソースフォルダのファイルを読み込み、ファイルがない場合はapk内のリソースを読む。
	 * また、そうでない場合もクエリ"pokecache=1"をもつURLの場合はオンラインのファイルをwebcacheに保存して返す。
	 */
	private static WebResourceResponse loadFilesFromResourceFolder(WebView view, String url){
		Uri uri = Uri.parse(url);
		String path = FileUtil.getDownloadRscDir();
		String cacheRoot = FileUtil.getExternalRscDir();
		// Only the path part selects a file, so the query never changes which local file answers;
		// a URL without a path returns null.
		String relativePath = uri.getPath();

		if (relativePath == null) {
			return null;
		}

		if (url.contains(POKECOLO_LOCAL_HOST)) {
			// Wrapping in slashes lets one check catch a parent segment at the start, middle or
			// end, e.g. "/../x" becomes "//../x/".
			if (("/" + relativePath + "/").contains("/../")) {
				return null;
			}
			// Local files sit directly under the download and external roots, without the language
			// folder the web cache uses; the download root wins when both hold the file.
			String filePath = path + relativePath;
			String resPath = "";

			try {
				File asset = new File(filePath);
				if (asset.exists()) {
					resPath = path + relativePath;
				} else {
					File internal = new File(cacheRoot + relativePath);
					if (internal.exists()) {
						resPath = cacheRoot + relativePath;
					}
				}

				if (!StringUtil.isEmptyString(resPath)) {
					FileInputStream is = new FileInputStream(new File(resPath));
					return new WebResourceResponse(getMimeType(resPath), "UTF-8", is);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached when neither folder has the file or opening it failed; one leading slash is
			// dropped, so "/js/a.js" opens asset "js/a.js", and a missing asset ends in null.
			try {
				if (relativePath.length() > 0) {
					InputStream is = ServiceLocator.getInstance().getAssetManager().open(relativePath.substring(relativePath.startsWith("/") ? 1 : 0));
					if (is != null) {
						return new WebResourceResponse(getMimeType(resPath), "UTF-8", is);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// Remote URLs are intercepted only with pokecache=1; anything else returns null and
			// the WebView loads it itself.
			if (POKECACHE_ON.equals(uri.getQueryParameter(POKECACHE_KEY)) == false) {
				return null;
			}

			// キャッシュファイル名: _webcache/{host(. -> _)}/{path(/ -> _, 拡張子なし)}-_hv-{_hvの値}.{拡張子}
			//   例: /js/abc_123.js?_hv=xyz --> _webcache/hostname/_js_abc_123-_hv-xyz.js

			// ../ を除去
			relativePath = relativePath.replaceAll("\\.\\./", "");

			// Splits at the last dot of the whole path: the example gives "/js/abc_123" and "js",
			// then slashes become underscores.
			int lastDot = relativePath.lastIndexOf('.');
			String filename = lastDot >= 0 ? relativePath.substring(0, lastDot) : relativePath;
			String filetype = getFileExtension(relativePath);
			filename = filename.replaceAll("/", "_");
			String hostName = uri.getHost();
			
					hostName = hostName.replaceAll("\\.", "_"); // dot -> under_score

			// Putting _hv in the name gives each version its own file, so a new version never
			// reuses an old copy; without _hv the name contains "null".
			String hashValue = uri.getQueryParameter(HASHED_VERSION_KEY); // key = version
			String cfolder = getDnResourceRootPath() + "/" + WEBCACHE_FOLDER;
			String cfile = cfolder + "/" + hostName + "/" + filename + "-" + HASHED_VERSION_KEY + "-" + hashValue + "." + filetype;
			boolean cfCached = false;
			WebResourceResponse response = null;
            InputStream is = null;
            FileOutputStream os = null;

			try{

                // 既にキャッシュファイルがあれば、それを返す
				File cacheFile = new File(cfile);
				// A hit skips the network; a copy that fails mid-stream deletes its file, so a
				// half-written body is not found here later.
				if (cacheFile.exists()) {
					cfCached = true;

                } else {

                    // キャッシュファイルがなければ、
					String cacheFolder = cfile.substring(0, cfile.lastIndexOf('/'));
					cacheFile = new File(cacheFolder);
					if (cacheFile.isDirectory() == false) {
						cacheFile.mkdirs();
					}

                    // リソースを設定キャッシュファイルに書き込む
                    URL targetPath = new URL(url);
                    is = targetPath.openStream();

                    os = new FileOutputStream(new File(cfile));

                    try {
                        byte[] buffer = new byte[4096];
                        int bufferLength = 0;
                        // Copies in 4096-byte chunks until read returns -1; cfCached turns true
                        // only after the whole body is written and flushed.
                        while( (bufferLength = is.read(buffer, 0, buffer.length)) != -1) {
                            os.write(buffer, 0, bufferLength);
                        }
                        os.flush();
						cfCached = true;
                    } catch (IOException e) {
                        // 書き込みに失敗した場合はキャッシュを使わない
                        new File(cfile).delete();
                    }

                }
			}catch(MalformedURLException e1){
				e1.printStackTrace();
			}catch(FileNotFoundException e2){
				e2.printStackTrace();
			}catch(final IOException e3){
				e3.printStackTrace();
			}finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (os != null) {
                        try {

                            os.close();
                        }catch(IOException e){

                        }
                    }
            }

			// cache file検索
			if(cfCached){
				// Even a fresh download is served by reopening the cache file; if caching failed,
				// response stays null.
				try {
					FileInputStream ris = new FileInputStream(new File(cfile));
					response = new WebResourceResponse(getMimeType(cfile), "UTF-8", ris);
				}catch (IOException e) {
					e.printStackTrace();
				}

			}

			DebugManager.printLog("CommonWebViewHelper:loadFilesFromResourceFolder called : " + cfile + " " + (cfCached ? "cache found" : "cache not found"));
			return response;
		}
		return null;
	}

	public static boolean handleWebViewCallback(final WebView webview, String url) {
		Uri uri = Uri.parse(url);
		DebugManager.printLog("CommonWebViewHelper:handleWebViewCallback called");

		// Matches any scheme with host "func" and path "/installcheck"; other URLs return false
		// with no side effects.
		if (uri != null && uri.getHost().equals("func") && uri.getPath().equals("/installcheck")) {
			final String pkgname=uri.getQueryParameter("pkgname");
			String callsequense = uri.getQueryParameter("callsequence");

			if (callsequense == null) {
				callsequense="0"; // 未指定なら0
			}

			if (pkgname != null) {
				PackageManager pm = webview.getContext().getPackageManager();
				String installed="N";
				try {
					pm.getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);
					installed= "Y";
				}catch(PackageManager.NameNotFoundException e ){

				}

				// With callsequence 3 and the package present this builds setAppInstalled(3,'Y'),
				// else 'N'; echoing the sequence lets the page match answer to request.
				String js = "javascript:setAppInstalled("+callsequense+",'"+installed+"')";
				// Before KitKat the script runs as a javascript: URL; later it is posted to the UI
				// thread and its result ignored.
				if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT) {
					webview.loadUrl(js);
				}else {
					final String js2=js;
					JNIInterface.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							webview.evaluateJavascript(js2, new ValueCallback<String>() {
								public void onReceiveValue(String s) {
								}
							});
						}
					});
				}
				return true;
			}
		}
		return false;
	}

	public static boolean handleWebViewIntentCallback(WebView webview, String url) {
		Intent intent;
		try {
			// android scheme
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			if (intent != null) {
				// BROWSABLE plus cleared component and selector limit the target to activities
				// resolved by action and data that accept browsable intents.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				webview.stopLoading();

				PackageManager packageManager = webview.getContext().getPackageManager();
				ResolveInfo info;

				info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null) {
					webview.getContext().startActivity(intent);
				}
				// True even when no activity matched, so the URL stays consumed and loading stays
				// stopped; only a parse failure returns false.
				return true;
			}
		} catch (URISyntaxException e) {
		}
		return false;
	}

	public static WebResourceResponse handleWebViewInterceptCallback(WebView webview, String url) {
		return loadFilesFromResourceFolder(webview, url);
	}
}
