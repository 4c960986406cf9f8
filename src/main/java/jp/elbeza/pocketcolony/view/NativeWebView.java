/*
 * Hosts the in-app web pages and lets them drive native features through a URL-based RPC. A page
 * asks for work by navigating to a pokerpc URL; NativeWebClient.shouldOverrideUrlLoading splits it
 * into host, path and the query values id, rf and pr. Hosts starting with pokeUtil go to
 * requestPokeUtil, which handles preferences, local alarms, the purchase screen, sound and native
 * GL commands on the spot; all other hosts go to requestRpc, which runs a CustomWebRpcThread. Both
 * paths answer by evaluating pokerpclib_receive(jid, code, body) in the page, so the page can
 * match each reply to its request id. The listener from setListener should be set before pages
 * load, because link, GL and capture events call it directly.
 */
package jp.elbeza.pocketcolony.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.sub.ConnectCheckActivity;
import jp.elbeza.pocketcolony.common.CommonWebViewHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.customweb.CustomWebRpcThread;
import jp.elbeza.pocketcolony.utility.AlarmBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.AlarmStaminaBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.WebUtil;

/**
 *  カスタムWEBView（内部WEBのロード）
 */
public class NativeWebView extends WebView{
	private static final String tag  = NativeWebView.class.getSimpleName();

	/**
	 * ユーティリティ用の保存キー接頭辞
	 */
	private static final String KEY_POKE_UTIL = "utilkey_";
	/**
	 * ユーティリティRPCのホスト名
	 */
	private static final String RPC_POKE_UTIL = "pokeUtil"; 


	/**
	 * Must be an Activity when the donashop command or requestRpc runs, since both cast it.
	 */
	private Context context = null;
    private ListenerInterface listener = null;
    private WebUtil webUtil = null;

    /**
     * JavaScript must stay enabled because every reply is delivered by evaluating pokerpclib_
     * functions in the page.
     */
    public NativeWebView(Context context) {
        super(context);
        this.context = context;

        WebChromeClient webClient = new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        };
        this.setWebChromeClient(webClient);
        this.setWebViewClient(new NativeWebClient());
        
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

        // Shared by onPageFinished, the setformval command and requestRpc's reply decoding.
        webUtil = new WebUtil(context,this);
        // JS作成（スマホアプリ判別用）
        webUtil.makeAppInfo();
	}

    // webアプリから呼び出される内部ユーティリティ（アラーム等）
    private void requestPokeUtil(String serverName, int jid, String param) {
        // serverName here is the URL path, not the host. Commands are matched with contains in the
        // order below and the first match wins. Every handled command replies once through
        // resWebString with errcd 0 unless set to -1; an unknown path returns early and sends
        // nothing, so the page's callback for that jid never fires.
        String resStr = "{}";
        int errcd = 0;
        if (serverName.contains("localstorage")) {
            //: ローカルストレージ利用
            String[] paths = serverName.split("/", 0);
            // split drops trailing empty strings, so the last segment is the key name:
            // "/localstorage/set/score" gives ["", "localstorage", "set", "score"] and key
            // "utilkey_score".
            String keystr = KEY_POKE_UTIL + paths[paths.length - 1];
            DebugManager.printLog("debug05", "localstorage KeyStr : " + keystr);

            if (serverName.contains("/set/")) {
                ResourcesUtil.saveStringPreference(keystr, param);
            } else if (serverName.contains("/get/")) {
                // A key that was never saved reads back as "{}".
                resStr = ResourcesUtil.loadStringPreference(keystr, "{}");
                DebugManager.printLog("debug05", "localstorage get resultStr : " + resStr);
            } else if (serverName.contains("/clear/")) {
                ResourcesUtil.removePreference(keystr);
            } else {
                // The bad-command case still replies, with code -1 and this text as the body.
                errcd = -1;
                resStr = "ecode:6666 msg:parameter error";
            }
        } else if (serverName.contains("donashop")) {
            //: ドナチャージ
            DebugManager.printLog("debug05", "showDonashop charge start");

            // Opens the age-confirmation screen for the charge. The reply below is sent at once
            // with "{}" and does not wait for the activity's result.
            Intent intent = new Intent(context, AgeConfirmActivity.class);
            intent.putExtra("data_key_dona", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ba_b_hidesubsbanner", true);
            ((Activity)context).startActivityForResult(intent, 37724);

        } else if (serverName.contains("localpush")) {
            //: ローカルプッシュ通知登録
            try {
                // param must be JSON with msg and expire. A missing or empty msgid falls back to
                // "default", so such messages share one alarm key and each replaces the last.
                Map<String,Object> pushData = JsonUtil.parseJson(param);
                String msgid = "default";
                if (pushData.containsKey("msg") && pushData.containsKey("expire")) {
                	if (pushData.containsKey("msgid") ) {
                		msgid = (String) pushData.get("msgid");
                		if (msgid == null || msgid.length() <= 0) {
                    		msgid = "default";
                		}	
                	}
                    String alertKey = KEY_POKE_UTIL + msgid;
                    String alertMsg = (String) pushData.get("msg");
                    // If the parsed expire is not an Integer the cast throws, and the catch below
                    // replies with -1.
                    int expire = (Integer) pushData.get("expire");
                    DebugManager.printLog("debug05","push msg:" + alertMsg);
                    DebugManager.printLog("debug05","push expire:" + expire);
                    // The boolean result is ignored; a scheduling failure still replies "{}" with
                    // code 0.
                    setLocalPushAlarm(alertKey, alertMsg, expire);

                    resStr = "{}";
                } else {
                    DebugManager.printLog("json parse err");
                    errcd = -1;
                    resStr = "{}";
                }
            } catch (Exception e) {
                DebugManager.printLog("json parse err");
                errcd = -1;
                resStr = "{}";
            }

        } else if (serverName.contains("/sound/playbgm")) {
            //: ゲーム音楽コントロール系
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLAY_WEB_BGM.value(), param);
        } else if (serverName.contains("/sound/playse")) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLAY_WEB_SE.value(), param);
        } else if (serverName.contains("/sound/controlbgm")) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CONTROL_BGM.value(), param);

            // アバター表示系
        } else if (serverName.contains("/capture/avatar")) {
			// Shows the owner's GL view before handing the capture request to native code.
			listener.onShowGLView();

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEB_CAPTURE_AVATAR.value(), param);
        } else if (serverName.contains("/capture/clear")) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEB_CAPTURE_CLEAR.value(), param);

            // BMC表示系
        } else if (serverName.contains("/cmd/bmc/play")) {
			listener.onShowGLView();

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NATIVE_WEB_ACTION_SHOW_BMC.value(), param);

            // NATIVEアクション実行
        } else if (serverName.contains("/cmd/nativeaction")) {
			listener.onShowGLView();

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NATIVE_WEB_ACTION.value(), param);
        } else if (serverName.contains("/cmd/nativeclear")) {
			// Hides the GL view and sends native code a fixed reset action in place of the page's
			// param.
			listener.onHideGLView();

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NATIVE_WEB_ACTION.value(), "{\"action\":\"reset\"}");

        } else if (serverName.contains("/cmd/setformval")) {
            // WEB側のフォーム入力用JSを再読み込み
            webUtil.loadJS();
        } else {
            // 該当するコマンドが無い場合は応答しない
            return;
        }

        resWebString(jid, errcd, resStr);
    }

    // レスポンスのスクリプト化関数
    private void resWebString(int jid, int ecd, String body) {
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslash added for each quote. Example: a'b becomes a\'b inside the single-quoted
        // argument.
        final String res = "javascript:pokerpclib_receive(" + jid + "," + ecd + ",'" + body.replace("\\", "\\\\").replace("'", "\\'") + "');";

        // Called from shouldOverrideUrlLoading on the WebView's thread, so this needs no post.
        evaluateJavascript(res,  null);
    }

    /**
     * ローカルプッシュ通知を登録する
     * @param key
     * @param msg
     * @param expire 秒
     * @return 成功：true/失敗：false
     */
	public boolean setLocalPushAlarm(String key, String msg, int expire) {
		// Cancels any alarm with the same key, then schedules a wake-up broadcast to
		// AlarmBroadcastReceiver carrying title and msg. The key is set as the intent type, so
		// alarms with different keys are distinct PendingIntents even though all use request code
		// 0, and FLAG_CANCEL_CURRENT replaces an existing one with the same key.
		boolean result = false;

		try {
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			if (alarmManager != null) {
				cancelLocalAlarm(key);
				
				Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
				intent.setType(key);
				intent.putExtra("title", "\u30dd\u30b1\u30b3\u30ed");
				intent.putExtra("msg", msg);
				PendingIntent operation = PendingIntent.getBroadcast(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// int arithmetic: expire 3600 gives 3,600,000 ms, but expire above 2,147,483
				// overflows before being added to the long clock.
				int arrivalTime = expire * 1000;

	            long time = System.currentTimeMillis() + arrivalTime;
				DebugManager.printLog("------------ alarm time : " + time + " ------------");
				alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation );
				result = true;
			}
		} catch(Exception e) {
			// Any exception, for example from the alarm service, yields false instead of
			// propagating.
			result = false;
		}

		return result;
	}
	/**
	* ローカルプッシュ通知登録をキャンセルする
     * @param key
	* */
	private void cancelLocalAlarm(String key) {
		// アラーム削除
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmStaminaBroadcastReceiver.class);
		intent.setType(key);
		// Flags 0 returns the matching PendingIntent or makes a new one, so cancelling works
		// whether or not an alarm was set.
		PendingIntent  pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		pending.cancel();
		alarmManager.cancel(pending);
	}
	/**
	* WebViewのイベント処理
	*/
	public interface ListenerInterface extends EventListener{
		/**
		 * コロニーからオープンリンクが実施された
		 * @param lnk
		 */
		public abstract void openInnerLink(InnerLinkM lnk);

		/**
		 * 内部ページ閉じる
		 */
		public abstract void onClose();

		/**
		 * オーナーのGLViewを表示する
		 */
		public void onShowGLView();

		/**
		 * オーナーのGLViewを隠す
		 */
		public void onHideGLView();

		/**
		 * キャプチャが完了した
		 */
		public void onFinishCapture();
	}
	/**
	 * Only NativeWebClient.onClose checks for a null listener; the other callers invoke it
	 * directly.
	 */
	public void setListener(ListenerInterface listener) {
		this.listener = listener;
	}
	public void removeListener() {
		this.listener = null;
	}


	/**
	 * カスタムWEBViewクライアント
	 */
	public class NativeWebClient extends WebViewClient {
		
	    @Override
	    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
	      super.doUpdateVisitedHistory(view,url,isReload);
	    }

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs webUtil.loadJS after every load, because a new page starts without scripts
			// evaluated into the previous one.
			DebugManager.printLog("---------- onPageFinished ----------");
			DebugManager.printLog("[GET Param] finish url = " + url);

			// JS作成（スマホアプリ判別用）
			webUtil.loadJS();

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugManager.printLog("onPageStarted - url:" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			DebugManager.printLog("---------- onReceivedError ----------");
			DebugManager.printLog("onReceivedError - err:" + errorCode
					+ " / desc:" + description
					+ " / failingUrl:" + failingUrl);

			super.onReceivedError(view, errorCode, description, failingUrl);

			// The view's own failures (lookup, connect, timeout and similar) arrive as negative
			// ERROR_ codes; on those it opens ConnectCheckActivity with close_yn and tears this
			// view down. Positive codes are only logged.
			if (errorCode < 0) {
				Intent intent = new Intent(getContext(), ConnectCheckActivity.class);
				intent.putExtra("close_yn", true);
				getContext().startActivity(intent);
				this.onClose();
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A decoded copy is used for matching while rawUrl is kept for pokerpc parsing, so an
			// encoded & or = inside pr cannot split the query early. If decoding throws, url stays
			// as given.
			DebugManager.printLog("----------- url = " + url + " -------------");
			String param="";
			String rawUrl = url;
			try {
				url = URLDecoder.decode(url,"UTF-8");
			} catch (Exception e) {
			}

	        if (url == null || url.isEmpty()) {
	        	// 何もしない
				return true;
			} else if(url.startsWith("https://play.google.com")){
	        	
	        	// ストアリンク処理
	        	view.stopLoading();
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	context.startActivity(intent);
	        	return true;
	        
			} else if (url.startsWith("pokerpc")) {
	        	// pokerClientアクセス
	        	String httpUrl = rawUrl.replace("pokerpc", "http");
	        	
	        	URL u;
				try {
					u = new URL(httpUrl);
		        	String host = u.getHost();
		        	String path = URLDecoder.decode(u.getPath(), "UTF-8");
					Map<String,Object> hdata = null;
		        	
		            // getQueryMap does not decode values, so pr is decoded here. If it is not
		            // valid JSON, hdata stays null while the raw string still reaches
		            // requestPokeUtil.
		            Map<String,String> query_pairs = getQueryMap(u.getQuery());
		            if (query_pairs != null) {
						param = query_pairs.get("pr");
						if (param != null){
							param = URLDecoder.decode(param, "UTF-8");
							try {
								hdata = JsonUtil.parseJson(param);
							} catch (Exception e) {
								DebugManager.printLog("json parse err");
							}
						}
		            }
		            // id and rf must be present and numeric.
		            int jid = Integer.parseInt(query_pairs.get("id"));
		            int rflag = Integer.parseInt(query_pairs.get("rf"));
		            
		            DebugManager.printLog("serverName:" + host);
		            DebugManager.printLog("rpcPath:" + path);
		            DebugManager.printLog("jid:" + jid);
		            DebugManager.printLog("param:" + hdata);
		            DebugManager.printLog("rflag:" + rflag);

		            //  RPCのリクエスト
					if (host.startsWith(RPC_POKE_UTIL)) {
						requestPokeUtil(path, jid, param);
					} else {
						requestRpc(host, path, jid, hdata, rflag);
					}
				} catch (MalformedURLException e) {
					DebugManager.printLog("err:" + httpUrl);
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					DebugManager.printLog("err ue:" + httpUrl);
					e.printStackTrace();
				}

				// pokerpc URLs are always consumed, even after a parse error, so the view never
				// navigates to them.
				return true;

	        } else if (url.startsWith("pokecolocmd:close()")) {
				// 閉じる
	        	onClose();
	        	return true;
	        	
	        } else if (!url.contains("openInNewBrowser=android") && !url.contains("openInNewBrowser=true")) {
	        	// 以下NativeWebViewの場合のみ有効
				if (url.startsWith("pokecolocb://")) {
					CommonWebViewHelper.handleWebViewCallback(view, url);

					return true;
				} else if (url.startsWith("pokecolo://")) {
					DebugManager.printLog("--------- inner link ----------");

					//コロニーシーケンスの場合
					boolean onClose = false;
					if (url.contains("closewebview=true")) {
						// Only the "/closewebview=true" form is removed from the link, though the
						// contains check matches the flag anywhere.
						url = url.replace("/closewebview=true", "");
						onClose = true;
					}
				    InnerLinkM link = new InnerLinkM(url);
				    listener.openInnerLink(link);

				    // パーツ類のセット画面表示の場合（内部webをClose）
					if (url.contains("donapack") || onClose) {
					    onClose();
					}

					return true;
				} else if (url.startsWith("intent://")) {
					CommonWebViewHelper.handleWebViewIntentCallback(view, url);

					return true;
				} else {
		        	// 内部WEBのロード処理
					loadPageUrl(url);
					
		        	return true;
		        }
	        }


			// Reached only for URLs marked to open in a new browser.
			DebugManager.printLog("--------- openInNewBrowser=android ----------");
			// 外部ブラウザ立ち上げ
			if (url.startsWith("pokecolo://")) {
				// 「pokecolo://」経由のリンクはパラメータ url / link のURLを立ち上げる
				InnerLinkM link = new InnerLinkM(url);
				// A pokecolo link opens its url parameter, or else link; with neither, the
				// pokecolo URL itself goes to ACTION_VIEW.
				HashMap hash = link.paramhash;
				if (hash.containsKey("url")) {
					url = hash.get("url").toString();
				} else if (hash.containsKey("link")) {
					url = hash.get("link").toString();
				}
			}

			view.stopLoading();

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			return true;

		}

		/**
		 * クローズ処理、イベント送信
		 */
		public void onClose() {
			// The listener is told before the view is cleared and destroyed, so it can react while
			// the view still exists. After this the view must not be loaded again; teardown errors
			// are only printed.
			DebugManager.printLog("------- onClose ----------");

			CommonWebViewHelper.cleanupWebcacheResource();
			
			if(listener != null) listener.onClose();
			try {
				clearHistory();				
				clearCache(true);
				removeAllViews();
				destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	    /**
	     * Values are kept encoded, a key without "=" maps to "", duplicate keys keep the last
	     * value, and text after a second "=" is dropped: "pr=a=b" splits to ["pr","a","b"] and
	     * stores "a".
	     */
	    private Map<String, String> getQueryMap(String query)  
	    {  
	        String[] params = query.split("&");  
	        Map<String, String> map = new HashMap<String, String>();  
	        for (String param : params)  
	        {  
	            String[] p = param.split("=");  
	            map.put(p[0], p.length > 1 ? p[1] : "");  
	        }  
	        return map;  
	    } 

        @Override
        public void onLoadResource(WebView view, String url) {
            DebugManager.printLog("CustomWebViewActivity:webview:onLoadResource called > " + url);
        }

	    @Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(url type) called > " + url);

			// The helper may serve the response itself; null falls back to the default network
			// load.
			WebResourceResponse result = CommonWebViewHelper.handleWebViewInterceptCallback(view, url);
			if (result != null) {
				return result;
			}

			return super.shouldInterceptRequest(view, url);
		}
	    @Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(request type) called > " + request.getUrl().toString());

			// Routes through the URL-string overload so both request paths share the helper check.
			WebResourceResponse result = shouldInterceptRequest(view, request.getUrl().toString());
			if (result != null) {
				return result;
			}

			return super.shouldInterceptRequest(view, request);
		}

	}

	private void requestRpc(String serverName, String rpcPath, final int jid, Map<String,Object> param, final int rflag){
		// The worker thread performs the remote call while shouldOverrideUrlLoading returns at
		// once. On success the data is wrapped as {"parameter": data}, passed through
		// webUtil.decodeJsonStr and returned with code 0; on failure the body is "ecode:<code>
		// msg:<message>" with code -1.
		CustomWebRpcThread thread = new CustomWebRpcThread(jid, serverName, rpcPath, param, rflag);
		thread.setCompleteListener(new PocketColonyListener((Activity)context, false){
			@Override
			protected void onComplete(JsonResultModel result, Object receiver) {

				String djsonstr;
				if (result.success){
					Object data = result.getResultData();
					DebugManager.printLog( tag, "R CustomWeb res:" + data);

					String jsonstr = "{}";
					// Null data, or a makeJson failure, leaves the body as "{}".
					if (data != null){
				    	try {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("parameter", data);
				    		jsonstr = JsonUtil.makeJson(map);
				    		DebugManager.printLog( tag, "R CustomWeb jsonstr:" + jsonstr);
				    	}catch (Exception e) {
							DebugManager.printLog( tag, "R CustomWeb1 jsonstr:" + jsonstr);
						}
					}else{
						DebugManager.printLog( tag, "R CustomWeb2 jsonstr:" + jsonstr);
					}

					String decodedjson = webUtil.decodeJsonStr(jsonstr);
			    	DebugManager.printLog( tag, "R CustomWeb3 djsonstr:" + decodedjson);
			    	String res = "javascript:pokerpclib_receive(" + jid + ",0,'"+ decodedjson + "');";
			    	DebugManager.printLog( tag, "R CustomWeb3 res _recv:" + res);

					final String res_f = res;
					// post queues evaluateJavascript onto the view's UI thread, because this
					// completion callback is not guaranteed to run there.
					post(()->{
						evaluateJavascript(res_f, null);
					});


				} else {
					DebugManager.printLog( tag, "R CustomWeb Errr ecode:" + result.getEcode() + " msg:" + result.getMessage());
			    	djsonstr = "ecode:" + result.getEcode() + " msg:" + result.getMessage();

			    	final String res = "javascript:pokerpclib_receive(" + jid + ",-1,'"+ djsonstr.replace("\\", "\\\\").replace("'", "\\'") + "');";
					post(()->{
						evaluateJavascript(res, null);
					});

				}
			}
		});
        thread.start();
		
	}
	
	
	
	/**
	 * Adds t=<server timestamp> after the resolution rewrite: "a.html?x=1" with time 123456
	 * becomes "a.html?x=1&t=123456", and "a.html" becomes "a.html?t=123456". Times of 10000 or
	 * less are treated as unset and nothing is appended.
	 */
	public void loadPageUrl(String url) {

		// デバイス解像度による置き換え
		url = WebUtil.replaceAndGetIfHasNoDeviceResolution(url);

		final String timeTmp = "t=";
		long time =  PocketColonyDirector.getInstance().getServerTimeStamp();
		String timeStr = timeTmp+time;
		// 時間情報を入れる
		if (time > 10000) {
			if (url.contains("?")) {
				url = url + "&" + timeStr;
			} else {
				url = url + "?" + timeStr;
			}
		}

		DebugManager.printLog("------- loadPageUrl url = " + url + " --------");

		// false clears only the in-memory cache and keeps disk files.
		this.clearCache(false);

		loadUrl(url);
	}
	
	/**
	 * Sends cmd to the page's pokerpclib_revcommand inside single quotes with no escaping. The
	 * finish-capture notice reaches the listener before the script runs, and post lets this be
	 * called from any thread.
	 */
	public void webCmdString(String cmd) {
		// Web側へコマンドを送信
    	String res = "javascript:pokerpclib_revcommand('" + cmd + "');";
    	DebugManager.printLog( tag, "R CustomWeb3 res pokerpclib_revcommand : " + res);
    	
    	final String res_f = res;
    	if (cmd.contains("cmd_capture_avatar_finish")) {
	    	listener.onFinishCapture();
    	}
		post(()->{
			evaluateJavascript(res_f, null);
		});
	}

}
