/*
 * Application class that sets up the app's shared services when the process starts and reports
 * when the app moves to the foreground or background. attachBaseContext may install MultiDex
 * depending on a string resource. onCreate then registers the activity lifecycle callbacks,
 * applies PRNGFixes, initializes the image loader and message storage, hands this instance to
 * ServiceLocator before its onCreateApplication runs, and finishes with initialize() for
 * CmsgServiceLocator. The lifecycle callbacks keep a list of started activities and notify
 * JNIInterface and the activity when the list goes from empty to one entry or back to empty.
 * dexTool copies an asset APK and splices a DexClassLoader into the class loader chain.
 */
package jp.elbeza.pocketcolony;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.common.CommonMessageStorage;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.security.PRNGFixes;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;

public class PocketColonyApplication extends MultiDexApplication{

    private static final String TAG = PocketColonyApplication.class.getSimpleName();
    /**
     * Holds activities between onActivityStarted and onActivityStopped, so its size tells whether
     * any screen is visible; it is touched only from lifecycle callbacks, which Android delivers
     * on the main thread.
     */
    private ArrayList<Activity> currentActivitys = new ArrayList<>();

    private CommonMessageStorage comMsgStorage;
    private ServiceLocator serviceLocator;
    private CmsgServiceLocator cmsg_serviceLocator;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // MultiDex.install runs only when the resource holds exactly "0"; an empty value or
            // any other text skips it, and a lookup error is printed instead of stopping startup.
            String multiDex = base.getResources().getString(R.string.MULTI_DEX_ENABLE);
            if (!TextUtils.isEmpty(multiDex)) {
                if (multiDex.equals("0")) {
                    MultiDex.install(this);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Copies libs.apk from assets and installs a DexClassLoader for it as the parent class loader.
    private void dexTool() {

        // The copy target is files/dlibs/libs.apk; mkdir does nothing when the directory already
        // exists.
        final File optimizedDexOutputPath = new File(getFilesDir(), "dlibs");
        optimizedDexOutputPath.mkdir();
        File lib = new File(optimizedDexOutputPath, "libs.apk");

        // The cache directory receives the loader's optimized dex output.
        File debugFile = getCacheDir();
        try {
            InputStream ins = getAssets().open("libs.apk");
            // The asset is copied only when the stored file's length differs from the stream's
            // available() count; a missing file reports length 0, so it is copied unless
            // available() also reports 0.
            if (lib.length() != ins.available()) {

                FileOutputStream fos = new FileOutputStream(lib);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = ins.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
                fos.close();
            }
            ins.close();
        } catch (Exception e) {
            // Copy failures are rethrown unchecked, so no class loader is set up without the APK.
            throw new RuntimeException(e);
        }



        ClassLoader cl = getClassLoader();
        ApplicationInfo ai = getApplicationInfo();
        String nativeLibDir = null;

        // ApplicationInfo.nativeLibraryDir exists from API level 9; older systems get the
        // conventional per-package lib path instead.
        if (Build.VERSION.SDK_INT > 8) nativeLibDir = ai.nativeLibraryDir;
        else nativeLibDir = "/data/data/" + ai.packageName + "/lib/";

        // The new loader takes the app loader's current parent as its own parent; once it replaces
        // that parent, lookups go app loader, then DexClassLoader, then the original parent, so
        // classes in libs.apk resolve ahead of the app's own dex.
        DexClassLoader dLoader = new DexClassLoader(lib.getAbsolutePath(), debugFile.getAbsolutePath(), nativeLibDir, cl.getParent());
        try {
            // The private parent field of java.lang.ClassLoader is set by reflection; a missing
            // field or an access failure is rethrown as RuntimeException.
            Field parent = ClassLoader.class.getDeclaredField("parent");
            parent.setAccessible(true);
            parent.set(cl, dLoader);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onCreate() {

        super.onCreate();

        // Registered first, so activity tracking is in place before any other startup step.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        PRNGFixes.apply();

        UniversalImageLoaderUtil.initUniversalImageLoader(this);

        this.comMsgStorage = CommonMessageStorage.getInstance();
        this.comMsgStorage.initStorage(getApplicationContext());

        this.serviceLocator = ServiceLocator.getInstance();
        this.serviceLocator.setApplication(this);
		
		CommonServiceLocator.getInstance().checkModifiedDevice();

        // 어플리케이션이 생성된 후에 각종 메니저나 서비스들을 초기화 합니다.
        // onCreateApplication() 메소드에서는 어플리케이션의 각종 메니저나 서비스들을 초기화 하는 코드만 추가합니다.
        this.serviceLocator.onCreateApplication();

        //colony is supported auto login.
        this.serviceLocator.setSupportAutoLogin(true);

        // CmsgServiceLocator is set up last, after ServiceLocator has created its services and
        // auto login is enabled.
        initialize();

    }

    /**
     * Each call sets this application on the CmsgServiceLocator singleton again and reruns
     * onCmsgCreateApplication_1.
     */
    public void initialize() {

        this.cmsg_serviceLocator = CmsgServiceLocator.getInstance();
        this.cmsg_serviceLocator.setApplication(this);

        // 어플리케이션이 생성된 후에 각종 메니저나 서비스들을 초기화 합니다.
        // onCmsgCreateApplication() 메소드에서는 어플리케이션의 각종 메니저나 서비스들을 초기화 하는 코드만 추가합니다.
        this.cmsg_serviceLocator.onCmsgCreateApplication_1();

    }

    @Override
    public void onLowMemory() {

        DebugManager.printLog("Application onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // serviceLocator is assigned only in onCreate, which Android runs before onTerminate.
        this.serviceLocator.onTerminateApplication();
        super.onTerminate();
    }

    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every callback logs its event and the activity's class name through printError.
            DebugManager.printError("#### NOTICE (onActivityCreated) : " + activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            DebugManager.printError("#### NOTICE (onActivityStarted) : " + activity.getComponentName().getClassName());

            // The contains check keeps one entry per activity, so starting the same instance again
            // does not raise the count.
            if(!currentActivitys.contains(activity)) {
                currentActivitys.add(activity);
            }

            // Size 1 here marks entry to the foreground: starting A gives 1, and JNIInterface and
            // A are told, while starting B before A stops gives 2 and no event.
            if (currentActivitys.size() == 1) {
                DebugManager.printError("#### NOTICE Application Started");

                JNIInterface.applicationStarted();

                if(activity instanceof  IAbsoluteActivity) {
                    ((IAbsoluteActivity) activity).onApplicationEnterForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            DebugManager.printError("#### NOTICE (onActivityResumed) : " + activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DebugManager.printError("#### NOTICE (onActivityPaused) : " + activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            DebugManager.printError("#### NOTICE (onActivityStopped) : " + activity.getComponentName().getClassName());

            if(currentActivitys.contains(activity))
            {
                currentActivitys.remove(activity);
            }

            // Reaching 0 means no started activity remains: with A and B started, stopping A
            // leaves 1 and nothing happens, and stopping B leaves 0, so JNIInterface and B are
            // told the app went to the background.
            if (currentActivitys.size() == 0) {

                DebugManager.printError("#### NOTICE Application Closed");

                JNIInterface.applicationStopped();

				if(activity instanceof  IAbsoluteActivity) {
					((IAbsoluteActivity) activity).onApplicationEnterBackground();
				}
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            DebugManager.printError("#### NOTICE (onActivitySaveInstanceState) : " + activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            DebugManager.printError("#### NOTICE (onActivityDestroyed) : " + activity.getComponentName().getClassName());
        }
    };
}
