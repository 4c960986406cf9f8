/*
 * Keeps a weak reference to the application context and offers level-specific logging helpers and
 * a version label for a TextView. onCreate must run before onDestroy or showVersionTextView,
 * because both dereference sContextReference, which stays null until init sets it.
 */
package jp.elbeza.ccnmsg.common;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.model.CmsgVersion;
import jp.elbeza.pocketcolony.R;

/**
 * ポケットコロニーデバック情報管理クラス
 *
 */
public class DebugManager 
{
	/**  リリース版はDebug出力なし */
	public static final boolean _DEBUG = false;
	
	public static final String REVISION = "7235";
	
	private static final String TAG = DebugManager.class.getSimpleName();
	/**
	 * Weak so this static field does not keep the context alive; get() returns null once the
	 * context is collected or onDestroy has cleared it.
	 */
	private static WeakReference<Context> sContextReference;
	
	public static void onCreate(Application application){
		init(application);
	}
	
	public static void onDestroy(){
		sContextReference.clear();
	}
	
	private static void init(Application application){
		sContextReference = new WeakReference<Context>(application.getApplicationContext());
	}	
	
	public static void logd(@SuppressWarnings("unused") String text){
		// Each level helper forwards the text to log with the matching android.util.Log priority
		// constant.
		log(text,Log.DEBUG);
	}
	
	public static void logd(String TAG,@SuppressWarnings("unused") String text){
	}
	
	public static void logi(@SuppressWarnings("unused") String text){
		log(text,Log.INFO);
	}
	
	public static void logw(@SuppressWarnings("unused") String text){
		log(text,Log.WARN);
	}	
	
	public static void loge(@SuppressWarnings("unused") String text){
		log(text,Log.ERROR);
	}
	
	public static void log(@SuppressWarnings("unused") String text,@SuppressWarnings("unused") int level){
	}
	
	private static String getStackTraceInfo() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		StringBuilder builder = new StringBuilder();

		for (StackTraceElement element : elements) {
			String className = element.getClassName();
			String fileName = element.getFileName();
			String method = element.getMethodName();
			int lineNumber = element.getLineNumber();
			// Builds one line per frame, for example "\tat com.x.Foo.bar(Foo.java:42)\n", the same
			// layout as a printed Java stack trace.
			builder.append("\tat ").append(className).append(".")
					.append(method).append("(").append(fileName)
					.append(":").append(String.valueOf(lineNumber))
					.append(")\n");
		}

		return builder.toString();
	}
	
	public static void showTextView(TextView textView,String text){
		textView.setVisibility(View.GONE);
	}
	
	public static void showVersionTextView(TextView versionTextView){
        final CmsgVersion version = CmsgServiceLocator.getInstance().getVersion();
        // Null if onDestroy already cleared the reference or the context was collected; then no
        // label is built and the view is set to GONE.
        final Context context = sContextReference.get();
        if(context != null){
	        String RPC_HOST = context.getString(R.string.CMSG_RPC_HOST);
			// The host type comes from the prefix of the CMSG_RPC_HOST string resource: a value
			// starting with "alpha" gives alpha, one starting with "beta" gives beta, and anything
			// else gives real.
			String hostType = "real";
			if(RPC_HOST.startsWith("alpha"))
				hostType = "alpha";
			else if(RPC_HOST.startsWith("beta"))
				hostType = "beta";
        	// For version name 2.1.0 and a host resource starting with "alpha", the text passed is
        	// "2.1.0 (r7235) alpha".
        	showTextView(versionTextView, version.versionName+" (r"+DebugManager.REVISION+") "+hostType);
        }
        else
        	versionTextView.setVisibility(View.GONE);
	}
}
