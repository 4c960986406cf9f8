/*
 * Shows the pet shop hub for a dog or cat planet. Taps on the pet, food, toy and gacha entries
 * close the screen with a result Intent that names the next screen. onCreate reads the planet
 * index and origin flags from the launching Intent, registers local bitmaps through RmpManager,
 * scales views to the screen width and loads the banner images. Each onResume asks the server
 * which of the three shop buttons are open and redraws the dona balance held by
 * PocketColonyDirector. The dona button opens an age check screen for a result, and the free dona
 * button runs a Tapjoy placement whose dismissal fetches the balance again.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.common.AmountVo;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.PetBadgeM;
import jp.elbeza.pocketcolony.service.pet.PetItemThread;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

/**
 * Overrides handleButtons and handlePopupButtons from AbstractActivity and leaves the screen
 * through its onClose, after first setting a result Intent wherever a target screen is chosen.
 */
public class PetNShopActivity extends AbstractActivity {

    //tapjoy
    private TJPlacement tjPlacement;

    //拡大率
    public static final double FONT_RATE = 0.039;
    /**
     * Obtained in onCreate after loadBitmap and used only to load the two local button images.
     */
    private ImageCacheManager imageManager;

    /**
     * True when the launching Intent carried ba_from_room as true; getBoolean yields false when
     * the key is absent. Read only by subCheckNewTag.
     */
    private boolean isFromRoom;
    private boolean isFromCompose = false;
    /**
     * Starts false and gates the lucky bag step of the ticket result handling in onActivityResult;
     * while false, that step hides button 3_1 and shows the gacha banner.
     */
    private boolean on_luckybag = false;

    /**
     * Request code for the age confirm screen opened from the dona buttons; onActivityResult
     * matches it as the literal 9.
     */
    private final int REQUEST_CODE_FOR_TICKET = 9;

    /**
     * Owns the bitmaps registered in loadBitmap. It is cleared and nulled both in loadBitmap,
     * before a new one is built, and in onDestroy, so a second loadBitmap call does not keep the
     * old bitmaps.
     */
    private RmpManager rmpManager = null;

    /**
     * Scale from the 640 px design width to the real screen width, computed once when the activity
     * object is built, before onCreate. Example: a 1080 px screen gives 1080 / 640 = 1.6875, so
     * the 344 x 108 dona button becomes 580 x 182 once the int casts truncate.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

    /**
     * Planet whose shop is shown. It defaults to the dog ordinal and onCreate replaces it with the
     * ba_pet_planet_no extra. It picks the background, icon set, gacha banner folder and gacha
     * tab, and is sent to the server and to the next screen.
     */
    private int planetTypeIndex = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal(); //0:犬 1:猫

    /** 呼び出し元がNショップ? */
    private boolean isFromNShop = false;

    /* (非 Javadoc)
     * @see jp.elbeza.pocketcolony.activity.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent in = getIntent();
        // Both the Intent and its extras are null-checked, so a launch without extras keeps the
        // dog planet and leaves isFromNShop false.
        if (in != null && in.getExtras() != null) {
            Bundle bundle = in.getExtras();
            // The origin test below compares the SHOP ordinal with ba_screen_id_from. Its default
            // of -1 can never equal an ordinal, so a missing key reads as not coming from the N
            // shop.
            planetTypeIndex = bundle.getInt("ba_pet_planet_no",
                    PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal());

            //Nショップからの遷移かどうか
            isFromNShop = PC_Variables.ScreenId.SHOP.ordinal() == bundle.getInt("ba_screen_id_from", -1);
        }

        setContentView(R.layout.scr_act_pet_n_shop);

        DebugManager.printLog("----------- onCreate --------------");

        // サーバーパスが取得できてない時は終了
        if (PocketColonyDirector.getInstance().getServerResourcePath() == null) return;

        // Reached only when the server resource path is known. On the early return above, the
        // layout is set but no bitmaps, sizes, images or listeners are set up, and onResume still
        // runs afterwards.
        this.loadBitmap();

        this.imageManager = ImageCacheManager.getInstance(this);

        this.fitLayout();

        // Starts as the dog background so that a planet index other than dog or cat still gets a
        // background; the dog branch below assigns the same value again.
        String path = PC_ItemFolderPolicy.getImagePetNShopBg("bg_pet_nshop");

        if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
            path = PC_ItemFolderPolicy.getImagePetNShopBg("bg_pet_nshop");
        } else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
            path = PC_ItemFolderPolicy.getImagePetNShopBg("bg_catshop");
        }
        this.setBackgroundAssetFilename(findViewById(R.id.i_view_bg), path);

        // ルームからの遷移フラグ取得
        this.isFromRoom = false;

        // Second read of the same extras, this time for ba_from_room; a launch without extras
        // leaves isFromRoom false.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.isFromRoom = extras.getBoolean("ba_from_room");
        }

        // Nショップ表示中？
        PocketColonyDirector.getInstance().setNowShopMode(true);

        // 自分の星かな？
        PocketColonyDirector.getInstance().isMyRoom();

        ((ImageView)this.findViewById(R.id.i_btn_meta)).setVisibility(View.VISIBLE);

        // For each of the three shop buttons whose layout is disabled at this point, the icon is
        // grayed and set to alpha 127 of 255. The layout is then enabled again with
        // disableButtonListener replacing any click listener it had, so the button stays visible
        // but a tap on it goes to that listener.
        if (!findViewById(R.id.i_lay_btn_1_1).isEnabled()) {
            ImageView imageView = (ImageView)this.findViewById(R.id.i_img_btn_1_1);
            imageView.setColorFilter(PC_Variables.getGrayFilter());
            imageView.setAlpha(127);
            this.findViewById(R.id.i_lay_btn_1_1).setEnabled(true);
            this.findViewById(R.id.i_lay_btn_1_1).setOnClickListener(disableButtonListener);
        }

        if (!findViewById(R.id.i_lay_btn_1_2).isEnabled()) {
            ImageView imageView = (ImageView)this.findViewById(R.id.i_img_btn_1_2);
            imageView.setColorFilter(PC_Variables.getGrayFilter());
            imageView.setAlpha(127);
            this.findViewById(R.id.i_lay_btn_1_2).setEnabled(true);
            this.findViewById(R.id.i_lay_btn_1_2).setOnClickListener(disableButtonListener);
        }

        if (!findViewById(R.id.i_lay_btn_1_3).isEnabled()) {
            ImageView imageView = (ImageView)this.findViewById(R.id.i_img_btn_1_3);
            imageView.setColorFilter(PC_Variables.getGrayFilter());
            imageView.setAlpha(127);
            this.findViewById(R.id.i_lay_btn_1_3).setEnabled(true);
            this.findViewById(R.id.i_lay_btn_1_3).setOnClickListener(disableButtonListener);
        }

        ImageView bannerImg = (ImageView)this.findViewById(R.id.i_img_gacha_banner);

        // galactic stays empty for a planet index that is neither dog nor cat, which puts the
        // banner file directly under the server image path.
        String galactic = "";
        if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
            galactic = "/PocketColony/images/gacha/gacha_3/";
        } else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
            galactic = "/PocketColony/images/gacha/gacha_4/";
        }
        String url = PocketColonyDirector.getInstance().getServerImgPath() + galactic + "shop_gachashop_bn@2x.png";

        // Universal Image Loader fetches the banner and sets it asynchronously; the view keeps the
        // size fitLayout gave it.
        ImageLoader.getInstance().displayImage(url, bannerImg);

        // ドナショップ
        final ImageView donaImg = (ImageView) this.findViewById(R.id.i_btn_dona_shop2);
        String pathDona = PC_ItemFolderPolicy.getImagePathEarnDona("btn_shop_donashop2");
        // The dona button image is loaded from local storage without caching. Only a successful
        // load sets its linear layout size to 344 x 108 design pixels scaled by mFactorSW; on
        // failure or cancel, the size from the layout file stays.
        imageManager.findFromLocalWithoutCache(pathDona, donaImg, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, donaImg, (int) (mFactorSW * 344), (int)(mFactorSW * 108));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        // FreeDona
        final ImageView eventImg = (ImageView) this.findViewById(R.id.i_btn_meta);
        String pathEvent = PC_ItemFolderPolicy.getImagePathEarnDona("btn_shop_freedona");

        // Same local load for the free dona button. On success it is sized to 194 x 108 design
        // pixels, which at a factor of 1.6875 gives 327 x 182.
        imageManager.findFromLocalWithoutCache(pathEvent, eventImg, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, eventImg, -100000, (int)(mFactorSW * 7),  (int)(mFactorSW  * 194), (int)(mFactorSW  * 108));

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        // Shows the balance already held by PocketColonyDirector. No server fetch happens here,
        // and onResume calls it again.
        this.updateDona();
    }

    /**
     *  ドナの残高を取得する
     */
    private void fetchDona() {
        // Balance request path; the thread is started only after its listener is attached.
        final BillThread thread = new BillThread("/rpc/bill/dona/myDonaBalance");
        thread.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, final Object data) {

                // A failed call or a null payload leaves both the stored amount and the label
                // unchanged.
                if (!result.success || data == null) {
                    return;
                }

                // The view update is posted with runOnUiThread, so the TextView is changed on the
                // UI thread whatever thread delivers the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AmountVo newAmount = (AmountVo) data;
                        // The amount must be stored before updateDona runs, because updateDona
                        // reads the total back from PocketColonyDirector and not from newAmount.
                        PocketColonyDirector.getInstance().setAmount(newAmount);

                        PetNShopActivity.this.updateDona();

                    }
                });
            }
        });
        thread.start();
    }

    /**
     *
     *  ドナの残高を更新する
     */
    private void updateDona() {
        // 現在の所有ドナ
        if (findViewById(R.id.i_txt_cur_dona) != null) {
            ((TextView) this.findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));
        }
    }

    /**
     * Runs on the UI thread from checkNewPetInfo. resultData, its items and each shopid and openyn
     * must be non-null, since a null shopid makes the string switch throw. Shop ids other than the
     * three cases are ignored. DOG_FEED drives i_lay_btn_1_2 and DOG_TOY drives i_lay_btn_1_3.
     * INVISIBLE rather than GONE keeps the hidden button's
     * slot, so the other buttons do not shift. The gacha button and banner are shown after every
     * successful reply, whatever items hold.
     */
    public void successCheckNewTag(PetBadgeM resultData) {

        for (PetBadgeM.VersionList list : resultData.items) {

            String type = list.shopid;
            switch (type) {
                case "DOG_FEED":

                    // openyn is compared with "Y" exactly, so any other value, lower case "y"
                    // included, hides the button.
                    if (list.openyn.equals("Y")) {
                        ((FrameLayout) this.findViewById(R.id.i_lay_btn_1_2)).setVisibility(View.VISIBLE);
                    } else {
                        ((FrameLayout) this.findViewById(R.id.i_lay_btn_1_2)).setVisibility(View.INVISIBLE);
                    }

                    break;

                case "DOG_TOY":

                    if (list.openyn.equals("Y")) {
                        ((FrameLayout) this.findViewById(R.id.i_lay_btn_1_3)).setVisibility(View.VISIBLE);
                    } else {
                        ((FrameLayout) this.findViewById(R.id.i_lay_btn_1_3)).setVisibility(View.INVISIBLE);
                    }

                    break;

                // DOG_DOG is the case that controls the pet button i_lay_btn_1_1.
                case "DOG_DOG":

                    if (list.openyn.equals("Y")) {
                        ((FrameLayout) this.findViewById(R.id.i_lay_btn_1_1)).setVisibility(View.VISIBLE);
                    } else {
                        ((FrameLayout) this.findViewById(R.id.i_lay_btn_1_1)).setVisibility(View.INVISIBLE);
                    }

                    break;
            }
        }

        //ガチャ
        ((FrameLayout) this.findViewById(R.id.i_lay_btn_2_2)).setVisibility(View.VISIBLE);
        ((FrameLayout) this.findViewById(R.id.i_lay_gacha_banner)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the three N ribbons of the first row. Whatever isFromRoom holds, ribbon 1_2 ends GONE
     * as well, so every call leaves all three hidden.
     */
    public void subCheckNewTag() {

        // Nアイコン（中央下）の処理
        {
            this.findViewById(R.id.i_img_ribbon_1_1).setVisibility(View.GONE);
            if (this.isFromRoom) {

                // マイプラネットから来たとき
                this.findViewById(R.id.i_img_ribbon_1_2).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.i_img_ribbon_1_2).setVisibility(View.GONE);
            }
        }

        findViewById(R.id.i_img_ribbon_1_3).setVisibility(View.GONE);
    }

    /**
     * Passes popup button events to AbstractActivity unchanged.
     */
    @Override
    protected void handlePopupButtons(View view, int requestCode, Object userData) {
        super.handlePopupButtons(view, requestCode, userData);
    }

    /**
     *
     *  未確認バッヂを更新する
     *
     */
    private void saveBadgeInfo(BadgeM badge) {
        // Any exception from BadgeUtil is printed and swallowed, so the tap still navigates. The
        // flag already cleared on the BadgeM passed in stays cleared even when the save fails.
        try {
            BadgeUtil.getInstance().saveBadgeInfo(badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleButtons(View v) {
        // Reset on every tap. Only the two branches that close the screen with a result set it
        // back to true, just before onClose.
        SoundHelper.ignore_pop_bgm = false;

        // May be null, so each branch checks it before clearing a flag.
        BadgeM badgeInfo = BadgeUtil.getInstance().getBadgeInfo();
        Intent in = new Intent();
        in.putExtra("ba_shop_mode", true);
        // Pet button. Like the food and toy branches, it falls through to the end of the method,
        // where result code 2 is set and the screen closes.
        if (v.getId() == R.id.i_lay_btn_1_1) {
            // ペットショップ
            in.putExtra("ba_pet_shop_type", "pet");
            in.putExtra("ba_pet_planet_no", this.planetTypeIndex);
            in.putExtra("ba_screen_id", PC_Variables.ScreenId.PET_CHANGE_PET);

            Bundle bundle = new Bundle();
            // The planet index also travels as a decimal string under json, e.g. 1 becomes "1";
            // putExtras merges this bundle into the Intent's extras.
            String json = Integer.toString(planetTypeIndex);
            bundle.putString("json", json);
            in.putExtras(bundle);

            // fashionFlag is cleared and saved only when it was set, so a flag that is already
            // clear causes no write.
            if(badgeInfo != null) {
                if (badgeInfo.fashionFlag) {
                    badgeInfo.fashionFlag = false;
                    saveBadgeInfo(badgeInfo);
                }
            }
        } else if (v.getId() == R.id.i_lay_btn_1_2) {
            // ごはん
            in.putExtra("ba_pet_shop_type", "food");
            in.putExtra("ba_pet_planet_no", this.planetTypeIndex);
            in.putExtra("ba_screen_id", PC_Variables.ScreenId.PET_CHANGE_FOOD_TOY);

            Bundle bundle = new Bundle();
            String json = Integer.toString(planetTypeIndex);
            bundle.putString("json", json);
            in.putExtras(bundle);

            // The food button clears the same fashionFlag as the pet button.
            if (badgeInfo != null && badgeInfo.fashionFlag) {
                badgeInfo.fashionFlag = false;
                saveBadgeInfo(badgeInfo);
            }
        } else if (v.getId() == R.id.i_lay_btn_1_3) {
            // おもちゃ
            in.putExtra("ba_pet_shop_type", "toy");
            in.putExtra("ba_pet_planet_no", this.planetTypeIndex);
            in.putExtra("ba_screen_id", PC_Variables.ScreenId.PET_CHANGE_FOOD_TOY);

            Bundle bundle = new Bundle();
            String json = Integer.toString(planetTypeIndex);
            bundle.putString("json", json);
            in.putExtras(bundle);

            // The toy button clears plantFlag instead.
            if (badgeInfo != null && badgeInfo.plantFlag) {
                badgeInfo.plantFlag = false;
                saveBadgeInfo(badgeInfo);
            }
        }

        else if (v.getId() == R.id.i_lay_gacha_banner) {

            // Gacha banner: sets result code 20 rather than 2 and returns early, so the shared
            // tail at the end of the method is skipped.
            in.putExtra("ba_screen_id", PC_Variables.ScreenId.PET_GACHA_SHOP);
            in.putExtra("ba_shop_mode", true);

            // Tab index 2 for the dog planet and 3 for every other index, cat included.
            if (this.planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
             in.putExtra("ba_i_gacha_tabindex", 2);
            } else {
                in.putExtra("ba_i_gacha_tabindex", 3);
            }

            if(badgeInfo != null && badgeInfo.gachaFlag) {
                badgeInfo.gachaFlag = false;
                saveBadgeInfo(badgeInfo);
            }

            SoundHelper.ignore_pop_bgm = true;
            setResult(20, in);
            onClose(null);
            return;
        }

        else if (v.getId() == R.id.i_btn_dona_shop2 || v.getId() == R.id.i_btn_dona_plus) {
            // The dona buttons keep this screen open. They start the age confirm screen for a
            // result under REQUEST_CODE_FOR_TICKET and return without setting a result.
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

            ((ImageView) this.findViewById(R.id.i_btn_dona_shop2)).setAlpha(125);
            Intent in_dona = new Intent(this, AgeConfirmActivity.class);
            in_dona.putExtra("data_key_dona", true);
            in_dona.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivityForResult(in_dona, REQUEST_CODE_FOR_TICKET);
            ((ImageView) this.findViewById(R.id.i_btn_dona_shop2)).setAlpha(255);
            return;
        } else {
            // Free dona button: it is dimmed to 125 until onResume restores 255, then the
            // OfferWallPlace placement runs. Any other id returns with no result and no close.
            if (v.getId() == R.id.i_btn_meta) {
                ((ImageView) this.findViewById(R.id.i_btn_meta)).setAlpha(125);
                tapjoyCallPlacement("OfferWallPlace");
            }
            return;
        }
        // Shared tail for the three shop buttons.
        SoundHelper.ignore_pop_bgm = true;
        this.setResult(2, in);
        this.onClose(null);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Only when the screen was opened from the N shop is a result set, naming SHOP as the
        // screen to return to; otherwise no result is set here.
        if (this.isFromNShop) {
            Intent in = new Intent();
            in.putExtra("ba_screen_id", PC_Variables.ScreenId.SHOP);
            this.setResult(2, in);
        }

        // Nショップ表示中。解除
        PocketColonyDirector.getInstance().setNowShopMode(false);

        // The exit_from_mainshop placement request is started and not waited for; onClose follows
        // at once.
        tapjoyCallPlacement("exit_from_mainshop");

        this.onClose(null);
    }

    /**
     * Click entry that runs the same path as the system back key.
     */
    public void onBackClick(View view){
        this.onBackPressed();
    }

    @Override
    public void onClose(View view) {
        /* BGMを戻す */
        SoundHelper.popBgm("sounds/BGM/common/M_005.mp3");
        // Sends an empty string under SET_PLAY_SHOP_SOUND to the native side through JNIInterface.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLAY_SHOP_SOUND.value(), "");
        // The view argument is not passed on; super.onClose always receives null.
        super.onClose(null);

        isFromCompose = false;
    }

    /* (非 Javadoc)
     * @see jp.elbeza.pocketcolony.activity.AbstractActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the open state of the three shop buttons is read from the
        // server again each time the screen returns to the front.
        this.checkNewPetInfo();

        ((ImageView)this.findViewById(R.id.i_btn_meta)).setAlpha(255);
        this.updateDona();

        // 少し遅らせてBGMを再開する
        final TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs once, about 100 ms after onResume, on the Timer's own thread rather than
                // the UI thread.
                SoundHelper.ignore_pop_bgm = false;

                SoundHelper.pushBgm("sounds/BGM/common/M_005.mp3");
                SoundHelper.resumeBgm();
            }
        };
        final Timer timer = new Timer();
        timer.schedule(timerTask, 100);
    }

    /**
     * ペットショップ情報を取得する
     */
    private void checkNewPetInfo() {

        // Server path for the shop state; planetno selects the dog or cat shop.
        PetItemThread itemThread = new PetItemThread("/rpc/pet/shop/info");
        itemThread.addParam("planetno", this.planetTypeIndex);
        itemThread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {

                // Both branches post to the UI thread because they touch views, and each one hides
                // the loading indicator.
                if (result.success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");

                            // The result data must be a PetBadgeM, and successCheckNewTag needs it
                            // to be non-null.
                            PetBadgeM resultData = (PetBadgeM) result.getResultData();

                            // 結果を処理する
                            successCheckNewTag(resultData);
                        }
                    });

                } else {
                    // On failure only the indicator is hidden. The buttons keep the visibility
                    // they had, which on the first resume is that of the layout file.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                        }
                    });
                }
            }
        });
        itemThread.start();

        // showLoading(true) comes after start, but the completion handlers post their hide through
        // runOnUiThread while this method runs on the UI thread, so the hide is queued behind this
        // call and comes after the show.
        showLoading(true, "");
    }

    /* (非 Javadoc)
     * @see jp.elbeza.pocketcolony.activity.AbstractActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // RMP削除
        if(rmpManager != null) {
            // The RmpManager bitmaps are released first, then the background bitmap and the view
            // references, all before super.onDestroy.
            rmpManager.clear();
            rmpManager = null;
        }

        // Bitmap削除
        ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_view_bg);
        ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);

        super.onDestroy();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        DebugManager.printLog("----------- onActivityResult requestCode="+requestCode+" -----------");

        // 9 is the value of REQUEST_CODE_FOR_TICKET. The label is redrawn from the stored total
        // whatever the result code, without a server fetch.
        if(requestCode == 9) {
            // ドナ残高の反映
            this.updateDona();

        } else if (requestCode == 37720 && resultCode == 9) {

            ((FrameLayout) this.findViewById(R.id.i_lay_btn_3_0)).setVisibility(View.GONE);
            ((FrameLayout) this.findViewById(R.id.i_lay_btn_3_3)).setVisibility(View.VISIBLE);

            // Only for request 37720 with result 9: after button 3_0 is hidden and 3_3 shown, the
            // gticket flag on the startup auth data is cleared.
            PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;

            if(!on_luckybag) {
                ((FrameLayout) this.findViewById(R.id.i_lay_btn_3_1)).setVisibility(View.GONE);
                ((FrameLayout) this.findViewById(R.id.i_lay_gacha_banner)).setVisibility(View.VISIBLE);
            }
        }

        // super is called after the local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ビットマップをロードする
     */
    private void loadBitmap() {

        // RMP削除(リソース解放)
        if(rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }

        // Built with this window; each row below pairs a view id with the drawable it receives.
        rmpManager = new RmpManager(this, getWindow());

        // Dog and cat use their own icons and share the same new ribbon. Any other planet index
        // registers no icons, while the two background bitmaps below are added for every planet.
        if(this.planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {

            // Nアイコン
            rmpManager.addSrcBitmaps(new int[][] {
                    {R.id.i_img_btn_1_1, R.drawable.ico_pet_shop_pet},
                    {R.id.i_img_ribbon_1_1, R.drawable.img_pet_shop_new},
                    {R.id.i_img_btn_1_2, R.drawable.ico_pet_shop_food},
                    {R.id.i_img_ribbon_1_2, R.drawable.img_pet_shop_new},
                    {R.id.i_img_btn_1_3, R.drawable.ico_pet_shop_omocha},
                    {R.id.i_img_ribbon_1_3, R.drawable.img_pet_shop_new}
            });
        } else if (this.planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
            // Nアイコン
            rmpManager.addSrcBitmaps(new int[][] {
                    {R.id.i_img_btn_1_1, R.drawable.ico_pet_shop_pet_cat},
                    {R.id.i_img_ribbon_1_1, R.drawable.img_pet_shop_new},
                    {R.id.i_img_btn_1_2, R.drawable.ico_pet_shop_food_cat},
                    {R.id.i_img_ribbon_1_2, R.drawable.img_pet_shop_new},
                    {R.id.i_img_btn_1_3, R.drawable.ico_pet_shop_omocha_cat},
                    {R.id.i_img_ribbon_1_3, R.drawable.img_pet_shop_new}
            });
        }

        // ドナ
        rmpManager.addBackgroundBitmap(R.id.i_lay_bgi_dona_box, R.drawable.bgi_dona_box);

        // ガチャ
        rmpManager.addBackgroundBitmap(R.id.i_img_gacha_banner_frame, R.drawable.bgi_shop_gacha_banner_pet);

    }

    /**
     *  画面幅に合わせてレイアウトを調整する
     */
    private void fitLayout() {

        // 画面幅
        final int sW = PC_Variables.getDisplayMetrics(null).screenWidth;

        //拡大率
        double scale = sW / 640f;

        //back
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_goback), (int) (70 * scale), (int) (74 * scale));

        //dona_num_bar
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_bgi_dona_box), (int) (15 * scale), -100000, (int) (194 * scale), (int) (72 * scale));

        //dona_num_text
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_cur_dona), -100000, -100000, (int)(5 * scale), -100000);
        ((TextView) findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(23 * scale));
        //dona_plus_button
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_dona_plus), (int) (58 * scale), (int) (66 * scale));

        //Nshop_pet
        ImageView i_img_btn_1_1 = (ImageView)findViewById(R.id.i_img_btn_1_1);
        // Each icon gets a width of 0.2875 and a height of 0.3313 times the screen width, which at
        // 640 px is the 184 x 212 in the trailing comments; at 1080 px the casts give 310 x 357.
        // getLayoutParams is cast to FrameLayout.LayoutParams, so each view must sit in a
        // FrameLayout or a ClassCastException follows.
        FrameLayout.LayoutParams i_img_btn_1_1_params = (FrameLayout.LayoutParams)i_img_btn_1_1.getLayoutParams();
        i_img_btn_1_1_params.width = (int) (sW * 0.2875);//184
        i_img_btn_1_1_params.height = (int) (sW * 0.3313);//212
        i_img_btn_1_1.setLayoutParams(i_img_btn_1_1_params);

        //Nshop_pet_new
        ImageView i_img_ribbon_1_1 = (ImageView)findViewById(R.id.i_img_ribbon_1_1);
        // Ribbons are 0.1188 x 0.0813 of the width, 76 x 52 at 640 px. The left margin is 0.02 x
        // 640 = 12.8, truncated to 12, and the other margins are set to 0.
        FrameLayout.LayoutParams i_img_ribbon_1_1_params = (FrameLayout.LayoutParams)i_img_ribbon_1_1.getLayoutParams();
        i_img_ribbon_1_1_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_1_1_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_1_1_params.setMargins((int) (sW * 0.0200), 0, 0, 0);
        i_img_ribbon_1_1.setLayoutParams(i_img_ribbon_1_1_params);

        //Nshop_food
        ImageView i_img_btn_1_2 = (ImageView)findViewById(R.id.i_img_btn_1_2);
        FrameLayout.LayoutParams i_img_btn_1_2_params = (FrameLayout.LayoutParams)i_img_btn_1_2.getLayoutParams();
        i_img_btn_1_2_params.width = (int) (sW * 0.2875);//184
        i_img_btn_1_2_params.height = (int) (sW * 0.3313);//212
        i_img_btn_1_2.setLayoutParams(i_img_btn_1_2_params);

        //Nshop_food_new
        ImageView i_img_ribbon_1_2 = (ImageView)findViewById(R.id.i_img_ribbon_1_2);
        FrameLayout.LayoutParams i_img_ribbon_1_2_params = (FrameLayout.LayoutParams)i_img_ribbon_1_2.getLayoutParams();
        i_img_ribbon_1_2_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_1_2_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_1_2_params.setMargins((int)(sW * 0.0200), 0, 0, 0);
        i_img_ribbon_1_2.setLayoutParams(i_img_ribbon_1_2_params);

        //Nshop_omocha
        ImageView i_img_btn_1_3 = (ImageView)findViewById(R.id.i_img_btn_1_3);
        FrameLayout.LayoutParams i_img_btn_1_3_params = (FrameLayout.LayoutParams)i_img_btn_1_3.getLayoutParams();
        i_img_btn_1_3_params.width = (int) (sW * 0.2875);//184
        i_img_btn_1_3_params.height = (int) (sW * 0.3313);//212
        i_img_btn_1_3.setLayoutParams(i_img_btn_1_3_params);

        //Nshop_omocha_new
        ImageView i_img_ribbon_1_3 = (ImageView)findViewById(R.id.i_img_ribbon_1_3);
        FrameLayout.LayoutParams i_img_ribbon_1_3_params = (FrameLayout.LayoutParams)i_img_ribbon_1_3.getLayoutParams();
        i_img_ribbon_1_3_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_1_3_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_1_3_params.setMargins((int)(sW * 0.0200), 0, 0, 0);
        i_img_ribbon_1_3.setLayoutParams(i_img_ribbon_1_3_params);

        //Nshop_fasion
        ImageView i_img_btn_2_1 = (ImageView)findViewById(R.id.i_img_btn_2_1);
        FrameLayout.LayoutParams i_img_btn_2_1_params = (FrameLayout.LayoutParams)i_img_btn_2_1.getLayoutParams();
        i_img_btn_2_1_params.width = (int) (sW * 0.2875);//184
        i_img_btn_2_1_params.height = (int) (sW * 0.3313);//212
        i_img_btn_2_1.setLayoutParams(i_img_btn_2_1_params);

        //Nshop_fasion_new
        ImageView i_img_ribbon_2_1 = (ImageView)findViewById(R.id.i_img_ribbon_2_1);
        FrameLayout.LayoutParams i_img_ribbon_2_1_params = (FrameLayout.LayoutParams)i_img_ribbon_2_1.getLayoutParams();
        i_img_ribbon_2_1_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_2_1_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_2_1_params.setMargins((int)(sW * 0.0200), 0, 0, 0);
        i_img_ribbon_2_1.setLayoutParams(i_img_ribbon_2_1_params);

        //gacha_top
        ImageView i_img_btn_2_2 = (ImageView)findViewById(R.id.i_img_btn_2_2);
        FrameLayout.LayoutParams i_img_btn_2_2_params = (FrameLayout.LayoutParams)i_img_btn_2_2.getLayoutParams();
        i_img_btn_2_2_params.width = (int) (sW * 0.2875);//184
        i_img_btn_2_2_params.height = (int) (sW * 0.3313);//212
        i_img_btn_2_2.setLayoutParams(i_img_btn_2_2_params);

        //gacha_top_new
        ImageView i_img_ribbon_2_2 = (ImageView)findViewById(R.id.i_img_ribbon_2_2);
        FrameLayout.LayoutParams i_img_ribbon_2_2_params = (FrameLayout.LayoutParams)i_img_ribbon_2_2.getLayoutParams();
        i_img_ribbon_2_2_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_2_2_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_2_2_params.setMargins((int)(sW * 0.0200), 0, 0, 0);
        i_img_ribbon_2_2.setLayoutParams(i_img_ribbon_2_2_params);

        //gacha_item
        ImageView i_img_btn_2_3 = (ImageView)findViewById(R.id.i_img_btn_2_3);
        FrameLayout.LayoutParams i_img_btn_2_3_params = (FrameLayout.LayoutParams)i_img_btn_2_3.getLayoutParams();
        i_img_btn_2_3_params.width = (int) (sW * 0.2875);//184
        i_img_btn_2_3_params.height = (int) (sW * 0.3313);//212
        i_img_btn_2_3.setLayoutParams(i_img_btn_2_3_params);

        //gacha_item_new
        ImageView i_img_ribbon_2_3 = (ImageView)findViewById(R.id.i_img_ribbon_2_3);
        FrameLayout.LayoutParams i_img_ribbon_2_3_params = (FrameLayout.LayoutParams)i_img_ribbon_2_3.getLayoutParams();
        i_img_ribbon_2_3_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_2_3_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_2_3_params.setMargins((int)(sW * 0.0200), 0, 0, 0);
        i_img_ribbon_2_3.setLayoutParams(i_img_ribbon_2_3_params);

        //gticket_luckybag
        ImageView i_img_btn_3_1 = (ImageView)findViewById(R.id.i_img_btn_3_1);
        FrameLayout.LayoutParams i_img_btn_3_1_params = (FrameLayout.LayoutParams)i_img_btn_3_1.getLayoutParams();
        i_img_btn_3_1_params.width = (int) (sW * 0.2875);//184
        i_img_btn_3_1_params.height = (int) (sW * 0.3313);//212
        i_img_btn_3_1.setLayoutParams(i_img_btn_3_1_params);

        //gticket_luckybag_new
        ImageView i_img_ribbon_3_1 = (ImageView)findViewById(R.id.i_img_ribbon_3_1);
        FrameLayout.LayoutParams i_img_ribbon_3_1_params = (FrameLayout.LayoutParams)i_img_ribbon_3_1.getLayoutParams();
        i_img_ribbon_3_1_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_3_1_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_3_1_params.setMargins((int)(sW * 0.0200), 0, 0, 0);
        i_img_ribbon_3_1.setLayoutParams(i_img_ribbon_3_1_params);

        //gticket
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_btn_3_0), (int) (184 * scale), (int) (212 * scale));

        //gticket_new
        ImageView i_img_ribbon_3_0 = (ImageView)findViewById(R.id.i_img_ribbon_3_0);
        FrameLayout.LayoutParams i_img_ribbon_3_0_params = (FrameLayout.LayoutParams)i_img_ribbon_3_0.getLayoutParams();
        i_img_ribbon_3_0_params.width = (int) (sW * 0.1188);//76
        i_img_ribbon_3_0_params.height = (int) (sW * 0.0813);//52
        i_img_ribbon_3_0_params.setMargins((int)(sW * 0.0200), 0, 0, 0);
        i_img_ribbon_3_0.setLayoutParams(i_img_ribbon_3_0_params);

        //gachabox
        ImageView gachabox = (ImageView)findViewById(R.id.i_img_gacha_banner_frame);
        // The banner frame is 0.8563 of the width, 548 at 640 px. The banner inside it is 0.8266,
        // 529 at 640 px, with a top margin of 0.015 x 640 = 9.6, cast to 9.
        FrameLayout.LayoutParams gachabox_params = (FrameLayout.LayoutParams)gachabox.getLayoutParams();
        gachabox_params.width = (int) (sW * 0.8563);//548
        gachabox_params.height = (int) (sW * 0.2531);//162
        gachabox.setLayoutParams(gachabox_params);

        //gacha
        ImageView gacha = (ImageView)findViewById(R.id.i_img_gacha_banner);
        FrameLayout.LayoutParams gacha_params = (FrameLayout.LayoutParams)gacha.getLayoutParams();
        gacha_params.width = (int) (sW * 0.8266);//529
        gacha_params.height = (int) (sW * 0.2047);//131
        gacha_params.setMargins(0, (int)(sW * 0.0150), 0, 0);
        gacha.setLayoutParams(gacha_params);
    }

    /**
     * Set on the shop buttons grayed in onCreate. Its only check has an empty body, so a tap on
     * them does nothing, whatever the id.
     */
    private
    View.OnClickListener disableButtonListener = (new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.i_lay_btn_1_2 ||
                    v.getId() == R.id.i_lay_btn_1_3){
            }
        }
    });

    /**
     * Tapjoy広告の実行
     */
    private void tapjoyCallPlacement(String placementName) {
        // The loading indicator shown here is hidden on request failure, when no content is
        // available, or once content is shown.
        showLoading(true, "");

        try {
            // User info and the current activity are handed to Tapjoy before the placement is
            // built.
            PocketColonyDirector.getInstance().tapjoySetUserInfo();
            Tapjoy.setActivity(this);

            // tjPlacement is replaced on each call; the listener ties the placement's callbacks to
            // this screen.
            tjPlacement = Tapjoy.getPlacement(placementName, new TJPlacementListener() {

                @Override
                public void onRequestSuccess(TJPlacement placement) {
                    DebugManager.printLog("--------- tapjoy onRequestSuccess ---------");
                    if (placement.isContentAvailable()) {
                        // プレースメントコンテンツあり //
                        DebugManager.printLog("--------- tapjoy placement.isContentAvailable() == true ---------");
                    } else {
                        // プレースメントコンテンツなし //
                        DebugManager.printLog("--------- tapjoy placement.isContentAvailable() == false ---------");
                        showLoading(false, "");
                    }
                }

                @Override
                public void onRequestFailure(TJPlacement placement, TJError error) {
                    DebugManager.printLog("--------- tapjoy onRequestFailure ---------");
                    showLoading(false, "");
                }

                @Override
                public void onContentReady(TJPlacement placement) {
                    DebugManager.printLog("--------- tapjoy onContentReady ---------");
                    // Content is shown only when it is both available and ready.
                    if (placement.isContentAvailable() && placement.isContentReady()) {
                        // 広告コンテンツ表示 //
                        placement.showContent();
                    }
                }

                @Override
                public void onContentShow(TJPlacement placement) {
                    DebugManager.printLog("--------- tapjoy onContentShow ---------");
                    showLoading(false, "");
                }

                @Override
                public void onContentDismiss(TJPlacement placement) {
                    // Dismissal fetches the balance from the server, so any change to the dona
                    // total is shown.
                    DebugManager.printLog("--------- tapjoy onContentDismiss ---------");
                    // 広告コンテンツ非表示後、ドナ残高反映 //
                    fetchDona();
                }

                @Override
                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                    // Purchase and reward requests are only logged.
                    DebugManager.printLog("--------- tapjoy onPurchaseRequest ---------");
                }

                @Override
                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                    DebugManager.printLog("--------- tapjoy onRewardRequest ---------");
                }

                @Override
                public void onClick(TJPlacement placement) {
                }

            });

            // The video listener only logs.
            tjPlacement.setVideoListener(new TJPlacementVideoListener() {
                @Override
                public void onVideoError(TJPlacement placement, String error) {
                    DebugManager.printLog("--------- tapjoy onVideoError message = " + error + " ---------");
                }

                @Override
                public void onVideoComplete(TJPlacement placement) {
                    DebugManager.printLog("--------- tapjoy onVideoComplete ---------");
                }

                @Override
                public void onVideoStart (TJPlacement placement) {
                    DebugManager.printLog("--------- tapjoy onVideoStart ---------");
                }
            });

            // プレースメントコンテンツリクエスト //
            tjPlacement.requestContent();

        } catch (Exception e) {
            // Any exception is printed and swallowed, so a setup failure does not crash the
            // screen.
            e.printStackTrace();
        }
    }
}
