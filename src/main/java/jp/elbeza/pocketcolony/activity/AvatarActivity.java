/*
 * Hosts the game. onCreate layers a translucent GLSurfaceView for the native engine, a FrameLayout
 * for the screens' Android views and a tap-blocking view, in that order, inside one root layout.
 * Screens are AbstractBaseUIHandler objects in mUIHandlerStack. The set, push, replace and
 * goBackScreen methods change the stack, and lifecycle, back, result, button and dialog callbacks
 * go to the top screen. Requests to the engine are JSON strings sent through JNIInterface.set.
 * Dialogs follow the managed showDialog cycle, and dialogStack tracks the common dialogs that are
 * open.
 */
package jp.elbeza.pocketcolony.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.util.Stack;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.EditDiaryUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.GLBaseRenderer;
import jp.elbeza.pocketcolony.activity.avatar.pet.AbstractPetUIHandler;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.ProfileDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.MarketFactory;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.pocketcolony.service.block.BlockM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.planet.PlanetThread;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.RscDownloadView;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;
import jp.elbeza.pocketcolony.utility.block.BlockThreadUtil;
import jp.elbeza.pocketcolony.view.CameraLayer;
import jp.elbeza.pocketcolony.view.NativeWebView;

/**
 * The main game screen. The native engine draws the scene in a GLSurfaceView whose renderer,
 * GLBaseRenderer, starts the engine once the surface exists. Over it lies the Android UI of the
 * current screen, kept as a stack of AbstractBaseUIHandler; each handler registers itself for the
 * engine's layer actions, so native messages reach the handler on top. Dialogs use the legacy
 * showDialog/onCreateDialog/onPrepareDialog cycle as in AbsoluteActivity.
 */
public class AvatarActivity extends Cocos2dxActivity implements IAbsoluteActivity {

    /**
     * onCreateDialog checks these only after the current screen and
     * AbstractCommonDialog.createDialog return null. An id that either of them also builds would
     * never reach these branches.
     */
    private static final int LOADING_DIALOG = 28760;
    private static final int FORCE_UPDATE_DIALOG = 28762;

    /**
     * Covers the UI while shown, so taps do not reach it. enableUI shows and hides it, and the
     * handlers read its visibility to ignore buttons while the UI is disabled.
     */
    public View uiDisabler = null;

    /**
     * Id and data of the profile dialog that fetchAndOpenProfileDialog prepared. The handler
     * shows it on ON_PROFILE_DOWNLOAD_COMPLETE.
     */
    public int dialogId = 0;
    /**
     * Replaced on each successful profile fetch; its "userdata" entry repeats dialogId 58768.
     */
    public Bundle dialogDatas = null;

    /**
     * The renderer of the GL view. Its onSurfaceCreated starts the engine and calls
     * createdSurface.
     */
    protected GLBaseRenderer mRenderer = null;

    private GLSurfaceView mGLView = null;
    /**
     * Parent of every layer. onCreate adds the GL view, mUILayout and uiDisabler. The camera view
     * goes in at the bottom, and the web and download views go just under uiDisabler.
     */
    private FrameLayout mRootLayout = null;
    /**
     * Holds the views of every screen on the stack; pushUserInterface hides all but the top one.
     */
    private FrameLayout mUILayout = null;
    private CameraLayer mCameraView = null;
    private NativeWebView mNativeWebView = null;
    private RscDownloadView mRscDownloadView = null;
    /**
     * Set in onPrepareDialog and cleared when the dialog is hidden. While it is non-null,
     * showLoading only changes the text.
     */
    private Dialog mLoadingDialog = null;

    /**
     * createdSurface writes it on the GL thread and other threads read it; volatile makes the
     * write visible without a lock.
     */
    private volatile boolean mIsReadyDraw = false;

    /**
     * Posting through it lets addUserInterface return before a new screen's initializer runs.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The screens shown, the current one on top. Only the top one is visible.
     */
    private final Stack<AbstractBaseUIHandler> mUIHandlerStack = new Stack<AbstractBaseUIHandler>();

    /**
     * onPrepareDialog pushes and the dismiss listener from onCreateDialog pops, so the top is the
     * common dialog opened last.
     */
    private final Stack<AbstractCommonDialog> dialogStack = new Stack<AbstractCommonDialog>();

    /**
     * Given to every common dialog. Clicks go through handlePopupButtons, and other dialog events
     * go straight to the current screen.
     */
    private final AbstractCommonDialog.OnCommonDialogListener mCommonDialogListener = new AbstractCommonDialog.OnCommonDialogListener() {

        @Override
        public void onButtonClick(View view, int dialogId, Object args) {
            handlePopupButtons(view, dialogId, args);
        }

        @Override
        public void onDialogEvent(DialogEvent event, int dialogId, Object object) {
            AbstractBaseUIHandler handler = getCurrentUIHandler();
            if (handler != null)
                handler.handleDialogEvent(event, dialogId, object);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.printLog("----!!!!------ onCreate avatar ---------------");

        // Set first: every JNIInterface hop to the GL or UI thread is dropped while no activity
        // is set.
        JNIInterface.setActivity(this);

        // The screens read the screen size through PC_Variables.getDisplayMetrics, which loads
        // what is saved here.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Written only when nothing is stored yet; a stored value is kept and not refreshed from
        // dm.
        if (PC_Variables.getDisplayMetrics(this) == null) {
            PC_Variables.MyDisplayMetrics metrics = new PC_Variables.MyDisplayMetrics();
            metrics.setTo(dm);
            metrics.screenWidth = dm.widthPixels;
            metrics.screenHeight = dm.heightPixels;
            PC_Variables.saveDisplayMetrics(metrics);
        }

        // The shop screens' grids: ShopItemsAdapter sizes a row for four items, and every
        // setGroupList pads its group icons to seven slots, one page.
        PC_Variables.commonShopItemsPerLine = 4;
        PC_Variables.commonShopGroupItems = 7;

        // The plain and SSL hosts from Variables get their schemes here and are passed together
        // with the client version code.
        JNIInterface.initializeHostName("http://" + Variables.RPC_HOST, "https://" + Variables.RPC_SSLHOST,
                CommonServiceLocator.getInstance().getAppInfo().clientVersionCode);

        mRootLayout = new FrameLayout(this);

        // The GL view is translucent and in the media overlay layer, so a camera view added
        // behind it shows through the scene.
        mRenderer = new GLBaseRenderer();
        // The renderer gets this activity so that its onSurfaceCreated can call createdSurface. It
        // also gets the full display size rather than the view's size.
        mRenderer.setBaseActivity(this);
        mRenderer.setScreenWidthAndHeight(dm.widthPixels, dm.heightPixels);
        mGLView = new GLSurfaceView(this);
        // GLSurfaceView needs its EGL settings before setRenderer, which starts the GL thread.
        mGLView.setEGLContextClientVersion(2);
        // 8 bits per channel including alpha, 16-bit depth and no stencil. The alpha channel is
        // what lets the translucent surface show the camera below.
        mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLView.setZOrderMediaOverlay(true);
        mGLView.setRenderer(mRenderer);
        // Added first, so it lies under the screens' views.
        mRootLayout.addView(mGLView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mUILayout = new FrameLayout(this);
        mRootLayout.addView(mUILayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Clickable, so it takes the taps meant for the views below it.
        uiDisabler = new View(this);
        uiDisabler.setClickable(true);
        uiDisabler.setVisibility(View.GONE);
        // Added last, so it lies over every other layer. It stays GONE until enableUI(false).
        mRootLayout.addView(uiDisabler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(mRootLayout);

        // The first screen gets the saved state as its arguments. setUserInterface also clears the
        // stack, which is empty at this point.
        setUserInterface(PC_Variables.ScreenId.STARTUP, savedInstanceState);
    }

    /**
     * Other screens come back here with CLEAR_TOP and SINGLE_TOP, naming in "ba_screen_id" what
     * to show; a push notification passes its inner link in "launch_from_push_inner_link".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's intent, so later getIntent calls see the new extras.
        setIntent(intent);

        moveScreenByIntent(intent);
    }

    private void moveScreenByIntent(Intent intent) {
        Bundle b = intent.getExtras();
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        // An intent without extras is ignored, and so is any intent while no screen exists, since
        // links and screen changes go through the current screen.
        if (b == null || handler == null)
            return;

        // A push inner link takes priority, and ba_screen_id is then not read.
        String pushInnerLink = b.getString("launch_from_push_inner_link");
        if (pushInnerLink != null) {
            handler.openInnerLink(new InnerLinkM(pushInnerLink));
            return;
        }

        PC_Variables.ScreenId screenId = (PC_Variables.ScreenId) b.getSerializable("ba_screen_id");
        if (screenId == null)
            return;
        DebugManager.printLog("----------- moveScreenByIntent screenId = " + screenId + " -----------");

        // Defaults to 0 when the extra is missing, and that 0 goes into the engine requests below.
        int userid = b.getInt("ba_userid", 0);
        switch (screenId) {
            case INNER_LINK:
                handler.openInnerLink((InnerLinkM) b.getSerializable("ba_inner_link"));
                break;
            case PLANET:
                // Only the "random" way is handled; any other value leaves the planet as it is.
                if ("random".equals(b.getString("ba_how_to_move_planet")))
                    loadToMoveToPlanetRandom();
                break;
            case STYLE_BOOK:
                showStyleBook(userid);
                break;
            case CALENDAR:
                showCalendar(userid);
                break;
            case OFFICIALMODELPROFILE:
                showOfficialModelProfile(userid);
                break;
            case QUEST_R2_PROGRESS_INFO:
                showQuestProgressInfo(userid, b.getString("ba_mycode"));
                break;
            case ITEMLIST:
                showItemList(userid, b.getString("ba_nickname"));
                break;
            case FOLLOWLIST:
                showFollowList(userid);
                break;
            case FOLLOWERLIST:
                showFollowerList(userid);
                break;
            case POKECOLE_RESULT:
                // "ba_user_info" already holds the result page's JSON.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_RESULTPAGE.value(), b.getString("ba_user_info"));
                break;
            case PET_CHANGE_PET:
            case PET_CHANGE_FOOD_TOY:
            case PET_GACHA_SHOP:
                // Pushed over the current screen with the whole bundle, so addUserInterface can
                // read ba_pet_shop_type.
                pushUserInterface(screenId, b);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugManager.printLog("----!!!!------ onResume avatar ---------------");

        // GLSurfaceView relies on the activity to call its onResume and onPause to restart and
        // stop its GL thread.
        mGLView.onResume();
        SoundHelper.resumeBgm();

        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null)
            handler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugManager.printLog("----!!!!------ onPause avatar ---------------");

        // The screen pauses before the GL view stops, the reverse of onResume.
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null)
            handler.onPause();

        mGLView.onPause();
        SoundHelper.pauseBgm();
    }

    @Override
    protected void onDestroy() {
        // Screens are finalized top first. Unlike removeUserInterface, this does not call each
        // screen's onPause or remove its view.
        while (!mUIHandlerStack.isEmpty())
            mUIHandlerStack.pop().finalizeScreen();

        // A newer instance may already have set itself.
        if (JNIInterface.getActivity() == this)
            JNIInterface.setActivity(null);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AbstractBaseUIHandler handler = getCurrentUIHandler();
        // The screen sees the result before any screen change that the result triggers.
        if (handler != null)
            handler.onActivityResult(requestCode, resultCode, data);

        // PetNShopActivity's menu closes with result 2 (gacha 20) naming in "ba_screen_id" the screen to show.
        if ((resultCode == 2 || resultCode == 20) && data != null)
            moveScreenByIntent(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null)
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back goes to the current screen only. The engine handles back in its scenes and, when
     * nothing is left to close, asks for finishProcessForOnBackPressed.
     */
    @Override
    public void onBackPressed() {
        DebugManager.printLog("--------- AvatarActivity onBackPressed ---------");

        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null)
            handler.onBackPressed();
    }

    /**
     * The default back action (the activity finishes), on ON_BACKBUTTON_PUSH_FOR_EXIT.
     */
    public void finishProcessForOnBackPressed() {
        // Calls the framework's back handling directly, past this class's override, which only
        // forwards to the screen.
        super.onBackPressed();
    }

    /**
     * android:onClick of the screens' layouts.
     */
    public void handleButtons(final View v) {
        // Layouts name this method in android:onClick, so it must stay public and take a single
        // View.
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null)
            handler.handleButtons(v);
    }

    //////////////////////////////////////////
    ///// GL view
    //////////////////////////////////////////

    /**
     * Called on the GL thread by GLBaseRenderer once the engine is initialized on the new surface.
     */
    public void createdSurface() {
        DebugManager.printLog("----------- createdSurface -----------");
        // Only set true here; nothing in this class sets it back to false.
        mIsReadyDraw = true;
    }

    /**
     * True once the GL surface exists and the engine can draw.
     */
    public boolean isReadyDraw() {
        return mIsReadyDraw;
    }

    public void setGLViewVisibleToggle(boolean visible) {
        // INVISIBLE rather than GONE keeps the GL view's place in the layout.
        mGLView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides the Android UI of the screens over the GL view.
     */
    public void onAndroidViewVisible(boolean visible) {
        mUILayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void enableUI(boolean enable) {
        // VISIBLE blocks taps, and GONE lets them through again.
        uiDisabler.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    //////////////////////////////////////////
    ///// Screens
    //////////////////////////////////////////

    /**
     * Null before the first screen is set.
     */
    public AbstractBaseUIHandler getCurrentUIHandler() {
        // The isEmpty check keeps peek from throwing on an empty stack.
        return mUIHandlerStack.isEmpty() ? null : mUIHandlerStack.peek();
    }

    /**
     * Closes every screen and shows the given one alone.
     */
    public void setUserInterface(final PC_Variables.ScreenId id, final Bundle args) {
        DebugManager.printLog("----------- setUserInterface id = " + id + " -----------");
        // The new screen is built before the stack is touched, so an id that createUIHandler
        // cannot build leaves the current screens as they are.
        AbstractBaseUIHandler handler = AbstractBaseUIHandler.createUIHandler(id, this, args);
        if (handler == null)
            return;

        // Every screen is paused, finalized and removed, top first.
        while (!mUIHandlerStack.isEmpty())
            removeUserInterface(mUIHandlerStack.pop());
        addUserInterface(handler, args);
    }

    /**
     * Shows the given screen over the current one, which stays below for goBackScreen.
     */
    public void pushUserInterface(final PC_Variables.ScreenId id, final Bundle args) {
        DebugManager.printLog("----------- pushUserInterface id = " + id + " -----------");
        AbstractBaseUIHandler handler = AbstractBaseUIHandler.createUIHandler(id, this, args);
        if (handler == null)
            return;

        AbstractBaseUIHandler current = getCurrentUIHandler();
        if (current != null) {
            // The covered screen is paused and hidden but kept whole, so goBackScreen can show it
            // again without rebuilding it.
            current.onPause();
            current.getView().setVisibility(View.GONE);
        }
        addUserInterface(handler, args);
    }

    /**
     * Closes the current screen and shows the given one in its place.
     */
    public void replaceUserInterface(final PC_Variables.ScreenId id, final Bundle args) {
        DebugManager.printLog("----------- replaceUserInterface id = " + id + " -----------");
        AbstractBaseUIHandler handler = AbstractBaseUIHandler.createUIHandler(id, this, args);
        if (handler == null)
            return;

        // Only the top screen goes; the screens below stay hidden.
        if (!mUIHandlerStack.isEmpty())
            removeUserInterface(mUIHandlerStack.pop());
        addUserInterface(handler, args);
    }

    /**
     * Closes the current screen and shows the one below it again. With only one screen, nothing
     * happens.
     */
    public void goBackScreen(final boolean checkCommonMessage) {
        // Keeps at least one screen on the stack.
        if (mUIHandlerStack.size() < 2)
            return;

        removeUserInterface(mUIHandlerStack.pop());

        AbstractBaseUIHandler current = mUIHandlerStack.peek();
        // Undoes what pushUserInterface did to this screen when it was covered.
        current.getView().setVisibility(View.VISIBLE);
        current.onResume();

        if (checkCommonMessage)
            checkCommonMessage();
    }

    /**
     * The screen's initScreen runs after this call returns, on the UI thread.
     */
    private void addUserInterface(final AbstractBaseUIHandler handler, final Bundle args) {
        // The pet screens' openers (PetNShopActivity, openInvPetList) name the shop in
        // "ba_pet_shop_type".
        if (handler instanceof AbstractPetUIHandler && args != null) {
            String type = args.getString("ba_pet_shop_type");
            if ("pet".equals(type))
                ((AbstractPetUIHandler) handler).setPetShopType(AbstractPetUIHandler.PetShopType.PET_SHOPPING);
            else if ("food".equals(type))
                ((AbstractPetUIHandler) handler).setPetShopType(AbstractPetUIHandler.PetShopType.PET_SHOPPING_FOOD);
            else if ("toy".equals(type))
                ((AbstractPetUIHandler) handler).setPetShopType(AbstractPetUIHandler.PetShopType.PET_SHOPPING_TOY);
        }
        // ON_DISP_EDIT_DIARY_VIEW names the entry to edit (articleno 0: a new one).
        if (handler instanceof EditDiaryUIHandler && args != null) {
            EditDiaryUIHandler diary = (EditDiaryUIHandler) handler;
            diary.setArticleNo(args.getInt("articleno"));
            diary.setBodyText(args.getString("bodytext"));
            diary.setFrameId(args.getInt("frameid"));
            diary.setFramePath(args.getString("framepath"));
        }

        // Pushed before the initializer is posted, so getCurrentUIHandler already returns the new
        // screen while it initializes.
        mUIHandlerStack.push(handler);
        // Added last to mUILayout, so it draws over the hidden screens.
        mUILayout.addView(handler.getView());

        AbstractBaseUIHandler.Initializer initializer = new AbstractBaseUIHandler.Initializer();
        initializer.prepareBaseData(handler, args);
        mHandler.post(initializer);
    }

    private void removeUserInterface(final AbstractBaseUIHandler handler) {
        // The screen is paused before finalizeScreen, then its view leaves mUILayout.
        handler.onPause();
        handler.finalizeScreen();
        mUILayout.removeView(handler.getView());
    }

    //////////////////////////////////////////
    ///// Camera
    //////////////////////////////////////////

    /**
     * Null while no camera view is shown.
     */
    public CameraLayer getCameraView() {
        return mCameraView;
    }

    /**
     * Shows the camera preview behind the GL view. The camera reports to handler with the
     * CameraLayer.MSG_CAMERA_* messages.
     */
    public void addCameraView(final Handler handler, final int cameraId) {
        // Any earlier camera view is removed first, so the layout holds at most one.
        clearCameraLayout();

        mCameraView = new CameraLayer(this, handler, cameraId);
        // Index 0 puts the preview under the GL view, which shows it through the translucent
        // media-overlay surface.
        mRootLayout.addView(mCameraView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the camera view from the screen. The camera itself must already be stopped.
     */
    public void clearCameraLayout() {
        if (mCameraView != null) {
            mRootLayout.removeView(mCameraView);
            mCameraView = null;
        }
    }

    /**
     * Releases the camera and removes its view. isContinueScreen is true when the camera screen
     * stays open (scene mode or the preview follows) and false when it is being closed.
     */
    public void closeCameraView(final boolean isContinueScreen) {
        DebugManager.printLog("----------- closeCameraView isContinueScreen = " + isContinueScreen + " -----------");
        // closeCam runs before the view is removed, as clearCameraLayout expects. isContinueScreen
        // is only logged, so both cases close the same way.
        if (mCameraView != null)
            mCameraView.closeCam();
        clearCameraLayout();
    }

    /**
     * False when there is no camera view or the camera could not take the picture.
     */
    public boolean takeCapture() {
        if (mCameraView == null)
            return false;
        return mCameraView.takeCapture();
    }

    //////////////////////////////////////////
    ///// Web, download progress, sharing
    //////////////////////////////////////////

    /**
     * Opens url in a web view over the screen. The page can show or hide the GL view, open inner
     * links, and close itself.
     */
    public void showNativeWeb(final String url) {
        DebugManager.printLog("------- showNativeWeb url = " + url + " ----------");
        // An earlier page view is taken out of the layout before the new one replaces it.
        if (mNativeWebView != null)
            mRootLayout.removeView(mNativeWebView);

        mNativeWebView = new NativeWebView(this);
        mNativeWebView.setListener(new NativeWebView.ListenerInterface() {
            @Override
            public void openInnerLink(InnerLinkM lnk) {
                AbstractBaseUIHandler handler = getCurrentUIHandler();
                if (handler != null)
                    handler.openInnerLink(lnk);
            }

            @Override
            public void onClose() {
                // NativeWebView destroys itself after this call.
                mRootLayout.removeView(mNativeWebView);
                // Cleared so that onWebNativeAction stops forwarding and the next showNativeWeb
                // starts fresh.
                mNativeWebView = null;
                // Shows the GL view again in case the page hid it.
                setGLViewVisibleToggle(true);
            }

            @Override
            public void onShowGLView() {
                setGLViewVisibleToggle(true);
            }

            @Override
            public void onHideGLView() {
                setGLViewVisibleToggle(false);
            }

            @Override
            public void onFinishCapture() {
                DebugManager.printLog("------- showNativeWeb onFinishCapture ----------");
            }
        });
        // Below uiDisabler, so disabling the UI also covers the page.
        mRootLayout.addView(mNativeWebView, mRootLayout.indexOfChild(uiDisabler), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNativeWebView.loadPageUrl(url);
    }

    /**
     * Hands the engine's answer of a native action to the open web page.
     */
    public void onWebNativeAction(final String json) {
        DebugManager.printLog("------- onWebNativeAction json = " + json + " ----------");
        // Dropped when no page is open.
        if (mNativeWebView != null)
            mNativeWebView.webCmdString(json);
    }

    /**
     * Resource download progress in percent. The download view shows from the first report and
     * goes away at 100.
     */
    public void onDownloadProgress(final int progress) {
        if (mRscDownloadView == null) {
            mRscDownloadView = new RscDownloadView(this);
            // Inserted at uiDisabler's index, which moves uiDisabler up one place, so the progress
            // view sits just below it.
            mRootLayout.addView(mRscDownloadView.getView(), mRootLayout.indexOfChild(uiDisabler));
        }
        mRscDownloadView.setProgress(progress);

        // A first report of 100 creates the view and removes it in the same call. Any later report
        // creates a new view.
        if (progress >= 100) {
            mRootLayout.removeView(mRscDownloadView.getView());
            mRscDownloadView = null;
        }
    }

    /**
     * Shares msg and the image at imagePath through the share targets the user picks.
     */
    public void shareWithActionSend(final String msg, final String imagePath) {
        startActivity(Intent.createChooser(makeShareIntent(msg, imagePath), getString(R.string.social_share_subject)));
    }

    /**
     * Shares through the Twitter app, or through the chooser when it is not installed.
     */
    public void shareWithNativeTwitter(final String msg, final String imagePath) {
        Intent intent = makeShareIntent(msg, imagePath);
        // Bound to one package, startActivity throws ActivityNotFoundException when that app is
        // absent, and the catch then opens the chooser.
        intent.setPackage("com.twitter.android");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            shareWithActionSend(msg, imagePath);
        }
    }

    private Intent makeShareIntent(final String msg, final String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type stays image/png even when no image is attached.
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        // A missing image leaves the text alone.
        File file = new File(imagePath);
        if (file.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // Lets the receiving app read the stream URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Resends the dona charges that did not reach the server.
     */
    public void retryDonaCharge() {
        BillingUtility.retryDonaCharge(this);
    }

    //////////////////////////////////////////
    ///// Dialogs
    //////////////////////////////////////////

    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle args) {
        // The current screen builds its own dialogs first.
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null) {
            Dialog d = handler.onCreateDialog(dialogId, args);
            if (d != null)
                return d;
        }

        // Common dialogs get the shared listener, so their clicks pass through handlePopupButtons.
        AbstractCommonDialog dlg = AbstractCommonDialog.createDialog(this, dialogId, mCommonDialogListener);
        if (dlg != null) {
            // Each dismiss pops the entry pushed by the matching onPrepareDialog.
            dlg.setOnDismissListener(dialog -> {
                // An empty stack or a failing finalize is swallowed, so the dismissal still
                // reaches onDismissDialog.
                try {
                    dialogStack.pop().finalize();
                } catch (Exception e) {
                    // do nothing
                }
                AvatarActivity.this.onDismissDialog(dialogId);
            });
            return dlg;
        }

        if (dialogId == LOADING_DIALOG) {
            Dialog d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.pop_loading);
            // Not cancelable, so back does not close it; only showLoading(false) does.
            d.setCancelable(false);
            return d;
        }

        if (dialogId == FORCE_UPDATE_DIALOG) {
            // The forced update of VersionCheckActivity's base (CommonBasicActivity, DIALOG_MINVERSION_APP): its
            // layout and texts, no cancel; the update button opens the store and closes the app.
            Dialog d = new Dialog(this);
            d.setCancelable(false);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.common_version_dialog);
            // With cancel hidden, update is the only button.
            d.findViewById(R.id.common_btn_cancel).setVisibility(View.GONE);
            ((TextView) d.findViewById(R.id.common_version_title)).setText(R.string.common_min_version_check_title);
            ((TextView) d.findViewById(R.id.common_version_txt)).setText(R.string.common_min_version_confirm_app);
            TextView update = d.findViewById(R.id.common_btn_update);
            update.setText(R.string.common_btn_update);
            update.setOnClickListener(v -> {
                Intent updateIntent = MarketFactory.getMarketService(this).getMarketUpdateIntent();
                // Without a market intent the tap does nothing and the dialog stays up.
                if (updateIntent != null) {
                    startActivity(updateIntent);
                    finish();
                    // Announces the closing twice: locally for AppClosingBroadcastReceiver, and
                    // app-wide with the "activity_finish" action.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
                    sendBroadcast(new Intent("activity_finish"));
                }
            });
            return d;
        }

        DebugManager.printLog("----- onCreateDialog ... id:" + dialogId + " -----");
        // Ids that nobody builds go to the framework default, which returns null.
        return super.onCreateDialog(dialogId, args);
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog d, Bundle args) {
        // Runs on every showDialog, including reshows of a cached dialog, so a reopened common
        // dialog is pushed again and prepared with the new args.
        if (d instanceof AbstractCommonDialog) {
            dialogStack.push((AbstractCommonDialog) d);
            ((AbstractCommonDialog) d).prepare(args);
            // as in AbsoluteActivity: the framework's onPrepareDialog makes this the dialog's owner activity
            super.onPrepareDialog(dialogId, d, args);
        } else if (dialogId == LOADING_DIALOG) {
            synchronized (this) {
                // Guarded by the same lock as the hide branch of showLoading.
                mLoadingDialog = d;
            }
            ((TextView) (d.findViewById(R.id.i_txt_message))).setText(args.getString("msg"));
        } else {
            super.onPrepareDialog(dialogId, d, args);
        }
    }

    private void handlePopupButtons(final View v, final int dialogId, final Object args) {
        // The top common dialog, then the current screen get the click first. A true result
        // consumes it.
        if (dialogStack.size() > 0 && dialogStack.peek().handlePopupButtons(v, dialogId, args))
            return;
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null && handler.handlePopupButtons(v, dialogId, args))
            return;

        // The confirmations raised from the profile dialog.
        switch (dialogId) {
            // Only the positive button acts here. 48761 and 48785 share this code and differ only
            // in the flag given to BlockM, and args carries the user id as an Integer.
            case 48761:
            case 48785:
                if (v.getId() == R.id.i_btn_positive) {
                    PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet((Integer) args));
                    BlockThreadUtil.block(this, new BlockM((Integer) args, dialogId == 48761, "", true));
                }
                break;
            // The same pairing: the BlockM flag is true only for 48784.
            case 48784:
            case 48786:
                if (v.getId() == R.id.i_btn_positive)
                    BlockThreadUtil.completeBlock(this, new BlockM((Integer) args, dialogId == 48784, "", true));
                break;
            case 48782:
                if (v.getId() == R.id.i_btn_positive)
                    BlockThreadUtil.unfollow(this, (Integer) args);
                break;
            case 48774:
                if (v.getId() == R.id.i_btn_positive) {
                    // 58768 is the profile dialog, closed before the next screen opens.
                    dismissDialog(58768);
                    // (int) args unboxes the Integer user id.
                    showStyleBook((int) args);
                }
                break;
            case 48771:
                if (v.getId() == R.id.i_btn_positive) {
                    dismissDialog(58768);
                    showCalendar((int) args);
                }
                break;
            case 48772:
                if (v.getId() == R.id.i_btn_positive) {
                    dismissDialog(58768);
                    // These two cases pass a Bundle with "mid" plus "invitecode" or "nickname".
                    Bundle userdata = (Bundle) args;
                    showQuestProgressInfo(userdata.getInt("mid"), userdata.getString("invitecode"));
                }
                break;
            case 48773:
                if (v.getId() == R.id.i_btn_positive) {
                    dismissDialog(58768);
                    Bundle userdata = (Bundle) args;
                    showItemList(userdata.getInt("mid"), userdata.getString("nickname"));
                }
                break;
        }
    }

    @Override
    public void showLoading(boolean visible, final String msg) {
        if (visible) {
            // A loading dialog already showing only gets the new text.
            if (mLoadingDialog != null) {
                ((TextView) (mLoadingDialog.findViewById(R.id.i_txt_message))).setText(msg);
                return;
            }

            // The text travels in the bundle because onPrepareDialog sets it from there on every
            // show.
            Bundle msgbun = new Bundle();
            msgbun.putString("msg", msg);
            // Nothing is shown while the activity is finishing.
            if (!isFinishing())
                showDialog(LOADING_DIALOG, msgbun);
        } else {
            synchronized (this) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    // dismissDialog keeps the dialog cached. The next showDialog runs
                    // onPrepareDialog again, which sets mLoadingDialog anew.
                    dismissDialog(LOADING_DIALOG);
                    mLoadingDialog = null;
                }
            }
        }
    }

    /**
     * The screens' form: type 1 for their own loading, 10 for the engine's loading. Both show the
     * same loading dialog. Callable from any thread.
     */
    public void showLoading(final boolean visible, final String msg, final int type) {
        DebugManager.printLog("----------- showLoading visible = " + visible + " type = " + type + " -----------");
        // type is only logged. runOnUiThread runs the call at once on the UI thread and posts it
        // from any other thread.
        runOnUiThread(() -> showLoading(visible, msg));
    }

    @Override
    public void fetchAndOpenProfileDialog(final int userid, final boolean visitRoom) {
        fetchAndOpenProfileDialog(userid, visitRoom, false, false);
    }

    /**
     * @param fromLayer opened from the avatar scene (ProfileDialog's "fromLayer")
     */
    public void fetchAndOpenProfileDialog(final int userid, final boolean visitRoom, final boolean fromLayer) {
        fetchAndOpenProfileDialog(userid, visitRoom, fromLayer, false);
    }

    /**
     * Fetches the profile and asks the engine for the tree thumbnail. The dialog is shown by the
     * current screen on ON_PROFILE_DOWNLOAD_COMPLETE, from dialogId and dialogDatas set here.
     *
     * @param invisibleStylebook hides the style book button (ProfileDialog's "invisibleStylebook")
     */
    public void fetchAndOpenProfileDialog(final int userid, final boolean visitRoom, final boolean fromLayer, final boolean invisibleStylebook) {
        PocketColonyDirector.getInstance().fetchRoomUserProfileData(userid, new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel model, Object object) {
                // The result is handled on the UI thread, where the loading dialog, dialogDatas
                // and dialogId are used.
                AvatarActivity.this.runOnUiThread(() -> {
                    // Hides the loading shown at the end of this method, on both success and
                    // failure.
                    showLoading(false, "");

                    if (model.isSuccess()) {
                        ProfileM m = (ProfileM) object;

                        PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(userid));
                        // modelphase is overwritten only when the result carries user info.
                        if (model.getUserInfo() != null)
                            m.modelphase = model.getUserInfo().getModelphase();
                        PocketColonyDirector.getInstance().setProfileModel(m);

                        dialogDatas = new Bundle();
                        dialogDatas.putSerializable("profile", m);
                        dialogDatas.putBoolean("toRoom", visitRoom);
                        dialogDatas.putBoolean("fromLayer", fromLayer);
                        dialogDatas.putBoolean("invisibleStylebook", invisibleStylebook);
                        dialogDatas.putInt("userdata", 58768);
                        dialogDatas.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(userid));
                        dialogId = 58768;

                        // Asks the engine for the tree thumbnail, passing the profile serialized
                        // by makeStringWithObjValue; completion of this download is what leads to
                        // the dialog.
                        JNIInterface.nDownloadTreeThumb(0, PocketColonyDirector.getInstance().makeStringWithObjValue(m));

                    } else if (!isFinishing()) {
                        // A failure shows a notification dialog with the profile-load failure text
                        // instead.
                        showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),
                                getString(R.string.m_load_profile_fail)));
                    }
                });
            }
        });

        // Shown after the request has started; the listener hides it.
        showLoading(true, getString(R.string.m_loading_profile));
    }

    @Override
    public void onDismissDialog(int dialogId) {
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null)
            handler.onDismissDialog(dialogId);
    }

    @Override
    public void onDismissCommonDialog() {
    }

    @Override
    public void checkCommonMessage() {
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler == null)
            return;
        // An exception from the screen is printed and swallowed, so callers such as goBackScreen
        // carry on.
        try {
            handler.checkCommonMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////
    ///// Moves and the engine's screens
    //////////////////////////////////////////

    @Override
    public void loadToMoveToPlanet(int pno, String planetName) {
        // planetName is not used; the visit goes by planet number only.
        ServiceHelper.doVisitPlanet(pno);
    }

    /**
     * Asks the server for a random planet of the current planet type and visits it.
     */
    @Override
    public void loadToMoveToPlanetRandom() {
        final PlanetThread thread = new PlanetThread("/rpc/galaxy/planet/globalrandom");
        // The current planet type's ordinal is sent as planetno.
        thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
        thread.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object object) {
                runOnUiThread(() -> {
                    showLoading(false, "");
                    if (result.success) {
                        // On success the visit goes to the result's targetMid.
                        ServiceHelper.doVisitPlanet(((PlanetM) result.getResultData()).targetMid);
                    } else if (!isFinishing()) {
                        // A failure shows the error text built from the result, unless the
                        // activity is finishing.
                        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                    }
                });
            }
        });
        thread.start();
        showLoading(true, "");
    }

    @Override
    public void showStyleBook(int userId) {
        // userId is an int, so the JSON needs no escaping. Key names differ between requests:
        // ownmid here and in the calendar, quest and item requests, mid in the official model and
        // follow lists.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_STYLE_BOOK.value(), "{\"data\":{\"ownmid\": " + userId + "}}");
    }

    @Override
    public void showCalendar(int userId) {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_CALENDAR.value(), "{\"data\":{\"ownmid\": " + userId + "}}");
    }

    /**
     * mycode goes between quotes unescaped, so it must not hold '"' or '\'.
     */
    @Override
    public void showQuestProgressInfo(int userId, String mycode) {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_R2_LIST.value(), "{\"data\":{\"ownmid\": " + userId + ", \"ownmycode\":\"" + mycode + "\" }}");
    }

    /**
     * nickname goes between quotes unescaped, so it must not hold '"' or '\'.
     */
    @Override
    public void showItemList(int userId, String nickname) {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_ITEM_LIST.value(), "{\"data\":{\"ownmid\": " + userId + ", \"ownnickname\":\"" + nickname + "\" }}");
    }

    @Override
    public void showOfficialModelProfile(int userId) {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_OFFICIALMODEL.value(), "{\"data\":{\"mid\":" + userId + "}}");
    }

    @Override
    public void showFollowList(int userId) {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MY_FOLLOWLIST.value(), "{\"data\":{\"mid\":" + userId + "}}");
    }

    @Override
    public void showFollowerList(int userId) {
        // The engine has separate requests for the player's own follower list and for another
        // user's.
        ColonyInterfaceDef.ALI_SET_ID id = PocketColonyDirector.getInstance().isMyId(userId)
                ? ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MY_FOLLOWERLIST : ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_OTHER_FOLLOWERLIST;
        JNIInterface.set(id.value(), "{\"data\":{\"mid\":" + userId + "}}");
    }

    @Override
    public void updateUserPointUI() {
        AbstractBaseUIHandler handler = getCurrentUIHandler();
        if (handler != null)
            handler.updateUserPointUI();
    }

    @Override
    public void onApplicationEnterForeground() {
        Util.checkNetworkStatus(this);

        Util.checkMaintenance(this, new Util.maintenanceCompleteListener() {
            @Override
            public void onCompleteAction(boolean isMaintenance) {
                // The engine is told only when no maintenance is in progress.
                if (!isMaintenance) {
                    // The payload is empty; the set id alone is the message.
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.ON_ENTER_FOREGROUND_AFTER_MAINTENANCE_CHECK.value(), "");
                }
            }
        }, null);

        CapSDK.onApplicationWillEnterForeground();
    }

    @Override
    public void onApplicationEnterBackground() {
    }

    // Loads the image from downloaded resources, then external storage, then bundled assets
    @Override
    public void setBackgroundAssetFilename(View view, String assetFileName) {
        // With no memory cache, every call decodes the file again. EXACTLY asks the loader to
        // scale to its target size, not by a power of two.
        DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder().cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).build();

        String downloadPath = FileUtil.getDownloadRscDir() + assetFileName;
        String externalPath = FileUtil.getExternalRscDir() + assetFileName;

        String fpath = "assets://" + assetFileName;
        if (new File(downloadPath).exists())
            fpath = "file://" + downloadPath;
        else if (new File(externalPath).exists())
            fpath = "file://" + externalPath;
        DebugManager.printLog("--------- setBackgroundAssetFilename fpath = " + fpath + " -----------");

        // A null bitmap, for example when loading fails, leaves the current background as it is.
        Bitmap image = ImageLoader.getInstance().loadImageSync(fpath, options);
        if (image != null) {
            final Resources res = getResources();
            view.setBackground(new BitmapDrawable(res, image));
        }
    }
}
