/*
 * Stand-in for the native engine library ElbezaPocketColony (libElbezaPocketColony.so), which is not rebuilt.
 * It defines every `native` method of jni/JNIInterface, AppHelper, RemoteServiceHelper, ServiceHelper,
 * StartupHelper, UIHelper, UnityAdsHelper, SoundHelper and utility/CP1TextView. Scene, sound, text view and KPI calls do
 * nothing here. The calls that hand data over, the getters that answer from it, the request path
 * (RemoteServiceHelper.nativeRequestWithPayload, posted to the game server stand-in), the downloads
 * (JNIInterface.nativeDownload, nativeDownloadWithKey, nativeDownloadCompose, nativeDownloadTreeThumb: files
 * fetched from the game server stand-in, then the layer action that ends them) and the start scene
 * (JNIInterface.nativeInit, StartupHelper.nativeStartOpenIdLogin: the start's requests, their replies handed to
 * Java) are forwarded to the Java class standin.Engine (stubs/java/standin/Engine.java) as Engine.call(name, args).
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_jp_elbeza_pocketcolony_jni_##cls##_##name

/* Calls standin.Engine.call(name, args); sig has one letter per argument: I int, Z boolean, L object. */
static jobject fwd(JNIEnv *e, const char *name, const char *sig, ...)
{
	jclass eng = (*e)->FindClass(e, "standin/Engine");
	if (eng == NULL)
		return NULL;
	jclass integer = (*e)->FindClass(e, "java/lang/Integer");
	jclass boolean = (*e)->FindClass(e, "java/lang/Boolean");
	jmethodID intOf = (*e)->GetStaticMethodID(e, integer, "valueOf", "(I)Ljava/lang/Integer;");
	jmethodID boolOf = (*e)->GetStaticMethodID(e, boolean, "valueOf", "(Z)Ljava/lang/Boolean;");
	jobjectArray args = (*e)->NewObjectArray(e, (jsize) strlen(sig), (*e)->FindClass(e, "java/lang/Object"), NULL);
	va_list ap;
	va_start(ap, sig);
	for (int i = 0; sig[i]; i++) {
		jobject v;
		if (sig[i] == 'I')
			v = (*e)->CallStaticObjectMethod(e, integer, intOf, va_arg(ap, jint));
		else if (sig[i] == 'Z')
			v = (*e)->CallStaticObjectMethod(e, boolean, boolOf, (jboolean) va_arg(ap, int));
		else
			v = va_arg(ap, jobject);
		if ((*e)->ExceptionCheck(e))
			break;
		(*e)->SetObjectArrayElement(e, args, i, v);
	}
	va_end(ap);
	if ((*e)->ExceptionCheck(e))
		return NULL;
	jmethodID call = (*e)->GetStaticMethodID(e, eng, "call", "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
	return (*e)->CallStaticObjectMethod(e, eng, call, (*e)->NewStringUTF(e, name), args);
}

static jint unboxInt(JNIEnv *e, jobject o)
{
	if (o == NULL || (*e)->ExceptionCheck(e))
		return 0;
	jclass number = (*e)->FindClass(e, "java/lang/Number");
	return (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, number, "intValue", "()I"));
}

/* AppHelper */
FN(void, AppHelper, nativeSetLoginData)(JNIEnv *e, jclass c, jstring sessionid, jstring idSource, jstring serverToken, jint mid) { fwd(e, "nativeSetLoginData", "LLLI", sessionid, idSource, serverToken, mid); }
FN(void, AppHelper, nativeSetAuthHeaderData)(JNIEnv *e, jclass c, jstring cheader, jstring ktime, jstring xMid, jstring userkey) { fwd(e, "nativeSetAuthHeaderData", "LLLL", cheader, ktime, xMid, userkey); }

/* JNIInterface */
FN(void, JNIInterface, nativeApplicationStarted)(JNIEnv *e, jclass c) {}
FN(void, JNIInterface, nativeApplicationStopped)(JNIEnv *e, jclass c) {}
FN(void, JNIInterface, nativeTapjoyCallback)(JNIEnv *e, jclass c, jint type, jstring itemId, jstring currency, jint quantity, jint v1, jint v2, jint v3, jint v4) {}
FN(void, JNIInterface, nativeInitHostName)(JNIEnv *e, jclass c, jstring host, jstring uri, jstring topUri, jint versionCode) { fwd(e, "nativeInitHostName", "LLLI", host, uri, topUri, versionCode); }
FN(void, JNIInterface, nativeInit)(JNIEnv *e, jclass c, jint width, jint height, jstring documentPath, jstring cachePath) { fwd(e, "nativeInit", "IILL", width, height, documentPath, cachePath); }
FN(void, JNIInterface, nativeEnd)(JNIEnv *e, jclass c) {}
FN(void, JNIInterface, nativeEnableBackPress)(JNIEnv *e, jclass c, jboolean enable) {}
FN(void, JNIInterface, nativeDiskcheckFinished)(JNIEnv *e, jclass c, jint requestId, jstring response) {}
FN(void, JNIInterface, nativeDownload)(JNIEnv *e, jclass c, jint requestId, jstring response) { fwd(e, "nativeDownload", "IL", requestId, response); }
FN(void, JNIInterface, nativeDownloadTreeThumb)(JNIEnv *e, jclass c, jint requestId, jstring response) { fwd(e, "nativeDownloadTreeThumb", "IL", requestId, response); }
FN(void, JNIInterface, nativeDownloadCompose)(JNIEnv *e, jclass c, jint requestId, jstring response) { fwd(e, "nativeDownloadCompose", "IL", requestId, response); }
FN(void, JNIInterface, nativeDownloadWithKey)(JNIEnv *e, jclass c, jint requestId, jstring response, jint type) { fwd(e, "nativeDownloadWithKey", "ILI", requestId, response, type); }
FN(void, JNIInterface, nativeNetworkRestored)(JNIEnv *e, jclass c, jint requestId, jstring response) {}
FN(void, JNIInterface, nativePopScene)(JNIEnv *e, jclass c, jstring json) {}
FN(void, JNIInterface, nativeGo)(JNIEnv *e, jclass c, jint idx, jstring response) {}
FN(void, JNIInterface, nativeSet)(JNIEnv *e, jclass c, jint type, jstring response) { fwd(e, "nativeSet", "IL", type, response); }
FN(void, JNIInterface, nativeSetConfig)(JNIEnv *e, jclass c, jint keyID, jstring config) { fwd(e, "nativeSetConfig", "IL", keyID, config); }
FN(void, JNIInterface, nativePauseScene)(JNIEnv *e, jclass c, jfloat interval) {}
FN(void, JNIInterface, nativeResumeScene)(JNIEnv *e, jclass c) {}
FN(jstring, JNIInterface, nativeGetPlanetInfo)(JNIEnv *e, jclass c) { return (jstring) fwd(e, "nativeGetPlanetInfo", ""); }
FN(void, JNIInterface, remoteReceive)(JNIEnv *e, jclass c, jint requestId, jbyteArray response, jboolean success) { fwd(e, "remoteReceive", "ILZ", requestId, response, success); }
FN(void, JNIInterface, remoteDownloadReceive)(JNIEnv *e, jclass c, jint requestId, jbyteArray targetPath) {}
FN(void, JNIInterface, nativeCopyCommonHeader)(JNIEnv *e, jclass c, jstring commonResponse) {}
FN(void, JNIInterface, nativeReceiveNotification)(JNIEnv *e, jclass c, jstring friendsToken, jstring appGetNo, jstring getId) {}
FN(void, JNIInterface, nativeMergeBadgeInfo)(JNIEnv *e, jclass c, jstring json) {}
FN(void, JNIInterface, nativeDonaPurchased)(JNIEnv *e, jclass c, jint paymentDona, jint freeDona) { fwd(e, "nativeDonaPurchased", "II", paymentDona, freeDona); }
FN(void, JNIInterface, nativeStartLoginBonus)(JNIEnv *e, jclass c, jstring filePath) {}
FN(void, JNIInterface, nativeSetUpBreakpad)(JNIEnv *e, jclass c, jstring basePath) {}
FN(void, JNIInterface, nativeReviewManagerInit)(JNIEnv *e, jclass c) {}
FN(void, JNIInterface, nativeReviewManagerInitWithTime)(JNIEnv *e, jclass c, jlong endTime) {}
FN(void, JNIInterface, nativeReviewManagerInitInFirstLogin)(JNIEnv *e, jclass c, jboolean newregist) {}
FN(void, JNIInterface, nativeReviewManagerCountUp)(JNIEnv *e, jclass c) {}
FN(void, JNIInterface, nativeHideLoadingBlocker)(JNIEnv *e, jclass c) {}
FN(void, JNIInterface, nativeShowReviewPopupNew)(JNIEnv *e, jclass c) {}
FN(void, JNIInterface, nativeSetSharedUserDataInt)(JNIEnv *e, jclass c, jstring keyName, jint value) { fwd(e, "nativeSetSharedUserDataInt", "LI", keyName, value); }
FN(void, JNIInterface, nativeSetKPIPageViewLastAction)(JNIEnv *e, jclass c, jstring action) {}
FN(void, JNIInterface, nativeSetKPIPageViewCurrentPage)(JNIEnv *e, jclass c, jstring currentPage) {}
FN(void, JNIInterface, nativeSendKPIPageViewEvent)(JNIEnv *e, jclass c, jstring page, jint result, jstring pageParam) {}
FN(void, JNIInterface, nativeCallbackCP1MessageBox)(JNIEnv *e, jclass c, jint callbackId, jint buttonIndex) {}
FN(void, JNIInterface, nativeShowReviewPopup)(JNIEnv *e, jclass c, jint kind) {}
FN(void, JNIInterface, onEndEditingText)(JNIEnv *e, jclass c, jlong viewaddr, jbyteArray text) {}
FN(void, JNIInterface, onAfterTextChanged)(JNIEnv *e, jclass c, jlong viewaddr, jbyteArray text) {}
FN(void, JNIInterface, onFocusChangeTextView)(JNIEnv *e, jclass c, jlong viewaddr, jboolean hasFocus) {}
FN(void, JNIInterface, onBackPressedTextView)(JNIEnv *e, jclass c, jlong viewaddr) {}

/* RemoteServiceHelper */
FN(void, RemoteServiceHelper, nativeRequestWithPayload)(JNIEnv *e, jclass c, jstring serviceName, jbyteArray params, jstring keyid, jint flag, jboolean isMaintenance) { fwd(e, "nativeRequestWithPayload", "LLLIZ", serviceName, params, keyid, flag, isMaintenance); }
FN(void, RemoteServiceHelper, nativeRetryReqHeader)(JNIEnv *e, jclass c) {}

/* ServiceHelper */
FN(void, ServiceHelper, nativeDoVisitRoom)(JNIEnv *e, jclass c, jint roomno) {}
FN(void, ServiceHelper, nativeDoVisitPlanet)(JNIEnv *e, jclass c, jint targetid, jint planetno) {}
FN(void, ServiceHelper, nativeWarpPlanetTo)(JNIEnv *e, jclass c, jint planetid) {}
FN(void, ServiceHelper, nativeCheckLinkAndOpenGachaRoom)(JNIEnv *e, jclass c, jstring inviteId, jbyteArray data) {}

/* StartupHelper */
FN(void, StartupHelper, nativeStartOpenIdLogin)(JNIEnv *e, jclass c, jstring idsource, jstring email, jstring token) { fwd(e, "nativeStartOpenIdLogin", "LLL", idsource, email, token); }
FN(jstring, StartupHelper, nativeGetAuthInfo)(JNIEnv *e, jclass c) { return (jstring) fwd(e, "nativeGetAuthInfo", ""); }
FN(jstring, StartupHelper, nativeGetNoAuthInfo)(JNIEnv *e, jclass c) { return (jstring) fwd(e, "nativeGetNoAuthInfo", ""); }
FN(jstring, StartupHelper, nativeGetAPIKey)(JNIEnv *e, jclass c) { return (jstring) fwd(e, "nativeGetAPIKey", ""); }
FN(jint, StartupHelper, nativeGetCurrentDona)(JNIEnv *e, jclass c) { return unboxInt(e, fwd(e, "nativeGetCurrentDona", "")); }
FN(jint, StartupHelper, nativeGetMyMid)(JNIEnv *e, jclass c, jboolean isPersistent) { return unboxInt(e, fwd(e, "nativeGetMyMid", "Z", isPersistent)); }

/* UIHelper */
FN(void, UIHelper, nativeHidKeyboard)(JNIEnv *e, jclass c) {}
FN(void, UIHelper, nativeChangedKeyboardHeight)(JNIEnv *e, jclass c, jfloat height) {}
FN(void, UIHelper, nativeTappedOnlineAction)(JNIEnv *e, jclass c) {}
FN(void, UIHelper, nativeTappedOnlinePose)(JNIEnv *e, jclass c) {}
FN(void, UIHelper, nativeSendInputText)(JNIEnv *e, jclass c, jbyteArray data) {}
FN(void, UIHelper, nativeChangedInputText)(JNIEnv *e, jclass c, jbyteArray data) {}

/* UnityAdsHelper */
FN(void, UnityAdsHelper, nativeUnityAdsRewardPlayer)(JNIEnv *e, jclass c, jstring placementId) {}

/* utility/CP1TextView */
JNIEXPORT void JNICALL Java_jp_elbeza_pocketcolony_utility_CP1TextView_delegateCP1TextView(JNIEnv *e, jclass c, jbyteArray data) {}

/* SoundHelper: sound is played by the engine; nothing plays here. */
FN(void, SoundHelper, nativePlaySoundEffects)(JNIEnv *e, jclass c, jstring path, jboolean preloaded) {}
FN(void, SoundHelper, nativePauseBgm)(JNIEnv *e, jclass c) {}
FN(void, SoundHelper, nativeResumeBgm)(JNIEnv *e, jclass c) {}
FN(void, SoundHelper, nativePushBgm)(JNIEnv *e, jclass c, jstring path) {}
FN(void, SoundHelper, nativePopBgm)(JNIEnv *e, jclass c, jstring path) {}
FN(void, SoundHelper, nativeChangeMusicVolume)(JNIEnv *e, jclass c, jfloat volume) {}
FN(void, SoundHelper, nativeChangeSfxVolume)(JNIEnv *e, jclass c, jfloat volume) {}
FN(void, SoundHelper, nativeChangeMusicActionVolume)(JNIEnv *e, jclass c, jint level, jfloat duration) {}
FN(void, SoundHelper, nativeSetSeasonBGMEnabled)(JNIEnv *e, jclass c, jboolean enabled) {}
