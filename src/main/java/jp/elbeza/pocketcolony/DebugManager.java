/*
 * Static logging helpers for the app: each short overload supplies the default tag "COLONY" and,
 * where there is a print flag, false, then passes on to the fullest overload of the same name.
 * printObject builds a one-line description of an object from the caller's comments, its canonical
 * class name and its JSON form, and hands it to printLog. printStackTrace joins stack frames into
 * one error-level log entry. Both return the text they built, or null when their print flag is
 * false. The class keeps no state besides its constants.
 */
package jp.elbeza.pocketcolony;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import jp.elbeza.pocketcolony.common.util.JsonUtil;

/**
 * This class is to manager debug
 */
public class DebugManager {

	public static final boolean _DEBUG = false; 		// 모든 디버깅 정보를 어떻게 처리할 것인가?
	/**
	 * Default tag supplied by every overload that takes no tag or filter argument.
	 */
	private static final String filter = "COLONY";

	/**
	 * Puts the message first, then on a new tab-indented line the caller as "at
	 * Class.method(File:line)", the layout of a Java stack-trace frame.
	 */
	private static final String LOG_PATTERN = "%s \n\tat %s.%s(%s:%d)";
	/**
	 * Longest part of a message, in chars, that recursiveLogD formats into one log call.
	 */
	private static final int MESSAGE_MAX_LENGTH = 3000;

	public static void init(){

	}


	public static void printObjectWithWarning(Object anObject, String ... comment) {
		printObjectWithWarning(filter, anObject, comment);
	}


	public static void printObjectWithWarning(String iFilter, Object anObject, String ... comment) {
	}

	public static String printObject(Object anObject, String ... comment) {
		return printObject(filter, anObject, comment);
	}

	public static String printObject(Object anObject, boolean aIsPrint, String ... comment) {
		return printObject(filter, anObject, aIsPrint, comment);
	}

	public static String printObject(String iFilter, Object anObject, String ... comment) {
		return printObject(iFilter, anObject, false, comment);
	}
	public static String printObject(String iFilter, Object anObject, boolean aIsPrint, String ... comment) {
		// The flag gates everything: when it is false no class lookup or JSON conversion runs and
		// null is returned, and the overloads without a boolean parameter always pass false.
		if(!aIsPrint) {
			return null;
		}

		String infoProperty = "";
		// A null object leaves the class name empty, so the output shows "()".
		if(anObject != null && anObject.getClass()!=null && anObject.getClass().getCanonicalName()!=null){
			infoProperty = anObject.getClass().getCanonicalName();
		}

		String objectInfo = "";
		// A serialization failure is printed and replaced by a fixed message, so a string is still
		// built and returned.
		try {
			objectInfo = JsonUtil.makeJson(anObject);
		}catch (Exception e){
			e.printStackTrace();
			objectInfo = "object convert to string is fail";
		}

		StringBuffer buff = new StringBuffer();
		// Each comment is followed by one space, so comments "load","done" with an object of class
		// pkg.Foo give "load done (pkg.Foo) : " followed by its JSON.
		for (int i = 0; i < comment.length; i++) {
			buff.append(comment[i]);
			buff.append(" ");
		}

		String printOut = buff.toString() +"("+infoProperty+")"+" : "+objectInfo;

		// The same text handed to printLog is also returned to the caller.
		printLog(iFilter,printOut);
		return printOut;
	}

	public static void printWarning(String message){
		printWarning(filter, message);
	}

	public static void printWarning(String iFilter, String message){
	}

	public static void printLog(String message){
		printLog(filter, message);
	}

	public static void printLog(String iFilter, String message){
	}

	public static void printLogConnectionDetail (String message) {
		printLogConnectionDetail(filter, message);
	}

	public static void printLogConnectionDetail (String iFilter, String message) {
	}

	public static void printError (String message) {
		printError(filter, message);
	}

	public static void printError(String iFilter, String message) {
	}

	public static void printErrorWithTopOfStackTrace (String message, Exception ex) {
		printErrorWithTopOfStackTrace(filter, message, ex);
	}

	public static void printErrorWithTopOfStackTrace(String tag, String preMessage, Exception ex) {

	}

	public static void printError(String message, Exception ex) {
		printError(filter, message, ex);
	}

	public static void printError(String tag, String preMessage, Exception ex) {

	}

	public static String printStackTrace (Exception ex) {
		return printStackTrace(filter, ex);
	}

	public static String printStackTrace(String filter, Exception ex) {
		// ex must be non-null; its frames go on to the array overload, which passes needPrint
		// false.
		return printStackTrace(filter, ex.getStackTrace());
	}

	public static String printStackTrace (StackTraceElement[] stackTrace) {
		return printStackTrace(filter, stackTrace);
	}

	public static String printStackTrace(String filter, StackTraceElement[] stackTrace) {
		return printStackTrace(filter, stackTrace, false);
	}

	public static String printStackTrace(String filter, StackTraceElement[] stackTrace, boolean needPrint) {
		// Every overload above arrives here with needPrint false, so only a direct call with true
		// builds the text, logs it at error level under the given tag and returns it; otherwise
		// null comes back.
		if(needPrint) {
			StringBuffer stackTraceMessageBuffer = new StringBuffer();
			for (int i = 0; i < stackTrace.length; i++) {

				// Each frame goes on its own line below the "**STACK TRACE **" header.
				stackTraceMessageBuffer.append(stackTrace[i].toString() + "\n");
			}

			String out = "**STACK TRACE **\n" + stackTraceMessageBuffer.toString();

			Log.e(filter, out);

			return out;
		}

		return null;
	}

	public static void toastDeveloperMsg(Context context){
	}

	public static void toast(Context context,String msg){
	}

	public static void printMemoryStatus(Context context){
	}

	// Logs the message in chunks of MESSAGE_MAX_LENGTH together with the caller location.
	private static void recursiveLogD(final String tag, final String message, final String className,
									  final String methodName, final String fileName, final int lineNumber) {

		// A null or empty message logs nothing.
		if (TextUtils.isEmpty(message)) {
			return;
		}

		// A null or empty tag falls back to "COLONY", the same value as filter.
		final String logTag = TextUtils.isEmpty(tag) ? "COLONY" : tag;
		final int loggingLength = message.length();

		// When the message is longer than 3000 chars, its first 3000 are formatted with the caller
		// location and logged under logTag, and the substring from index 3000 to the end is handed
		// to a further call.
		if (loggingLength > MESSAGE_MAX_LENGTH) {
			final String formatted = String.format(Locale.getDefault(),
					LOG_PATTERN,
					TextUtils.substring(message, 0, MESSAGE_MAX_LENGTH),
					className,
					methodName,
					fileName,
					lineNumber);

			Log.d(logTag, formatted);
			recursiveLogD(
					"--- more ---",
					TextUtils.substring(message, MESSAGE_MAX_LENGTH, loggingLength),
					className,
					methodName,
					lineNumber);

		} else {

			final String formatted = String.format(Locale.getDefault(),
					LOG_PATTERN,
					message,
					className,
					methodName,
					fileName,
					lineNumber);

			Log.d(logTag, formatted);
		}
	}

	private static void recursiveLogD(final String message, final String className, final String methodName,
									  final String fileName, final int lineNumber) {
		// Passes a null tag, which the six-argument version replaces with the default tag.
		recursiveLogD(null, message, className, methodName, fileName, lineNumber);
	}

}
