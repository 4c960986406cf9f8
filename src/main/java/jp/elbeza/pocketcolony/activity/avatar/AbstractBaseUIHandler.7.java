package jp.elbeza.pocketcolony.activity.avatar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmForCollaboActivity;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;

/**
 * Base for the avatar screens' UI handlers. Most open* methods hand a command to the native layer
 * through JNIInterface.set with an ALI_SET_ID value and a JSON payload, or with "" when the
 * command takes no data.
 */
public abstract class AbstractBaseUIHandler{

protected AvatarActivity mActivity;

/**
 * Read by openMoominCollabo at the moment it is called. -1 is the value before anything assigns
 * it.
 */
public int eventid = -1;
    
private void openHappycolo()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_HAPPYCOLO.value(), "");
}

private void openSeedEvent()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_PLANT_EVENT.value(), "");
}

private void openSeedEvent2()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_PLANT_EVENT2.value(), "");
}

private void openStoryEvent()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_EVENT_STORY.value(), "");
}

private void openFarm()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MINIGAME_FARM.value(), "");
}

private void openMatsuri()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MATSURI_EVENT.value(), "");
}

private void openPorte()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_PORTE.value(), "");
}

private void openStyleBook(int mid)
{
    // Each feature is gated by its flag in the startup menu settings. When the flag is off, the
    // generic menu alert is shown and no command is sent.
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.stylebook)
    {
        // For mid 12 the payload is {"data":{"ownmid": 12}}.
        String json = "{\"data\":{\"ownmid\": " + mid + "}}";
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_STYLE_BOOK.value(), json);
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}

private void openQuestR2List(int mid, final String mycode)
{
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.questr2)
    {
        // mycode is placed between quotes without escaping, so it must not contain '"' or '\'.
        // Otherwise the payload stops being valid JSON. For mid 7 and mycode "ab" the payload is
        // {"data":{"ownmid": 7, "ownmycode":"ab" }}.
        String json = "{\"data\":{\"ownmid\": " + mid + ", \"ownmycode\":\"" + mycode + "\" }}";
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_R2_LIST.value(), json);
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}
    
private void openPokecole()
{
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent)
    {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COORDI.value(), "");
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}
    
private void openPokecoleInterior()
{
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordiinterior)
    {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COORDI_INTERIOR.value(), "");
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}

private void openCampaignGachaTicket()
{
    BadgeM.TicketCampaign gtcampaign = PocketColonyDirector.getInstance().getBadge().gtcampaign;
    if(gtcampaign != null) {
        // The campaign counts as live only when seqno and schid are both non-zero and the current
        // time in milliseconds lies within starttime..endtime, inclusive at both ends. If
        // gtcampaign is null, nothing happens at all, not even the notice below.
        if(gtcampaign.seqno != 0 && gtcampaign.schid != 0 && gtcampaign.endtime >= System.currentTimeMillis() && gtcampaign.starttime <= System.currentTimeMillis()) {
            Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
            intent.putExtra("data_key_dona", false);
            intent.putExtra("data_key_campaign", true);
            // CLEAR_TOP with SINGLE_TOP reuses an AgeConfirmActivity already on the stack instead
            // of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both gacha-ticket openers use the same request code, so a result for 37720 cannot
            // tell which of the two started it.
            startActivityForResult(intent, 37720);
        } else {
            // Outside the window the notice is shown and the banner is hidden in the same step, so
            // an expired banner is not tapped again.
            showGeneralNotification("", getString(R.string.m_buy_ticket_over_limit));
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_GTICKET_CAMPAIGN_BANNER.value(), "");
        }
    }
}
private void openCollaboGachaTicket(final int schid)
{
    Intent intent = new Intent(mActivity, AgeConfirmForCollaboActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("collabo_schid", 15);
    startActivityForResult(intent, 37720);
            
}

private void openShinkeiGame()
{ 
    // The command is posted 100 ms later on the Looper of the calling thread. The no-argument
    // Handler constructor throws if that thread has no Looper, so these openers must be called
    // from a Looper thread such as the UI thread. The delayed methods below follow the same
    // pattern.
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            String json = "{\"data\":{\"command\":\"init\"}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), json);

        }
    }, 100);
}

private void openHeartGift()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_HEARTFUL_GIFT.value(), "");

        }
    }, 100);
}

private void openTimeMachine()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_TIMEMACHINE.value(), "");

        }
    }, 100);
}

private void openRankingRoulette()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_RANKING_ROULETTE.value(), "");

        }
    }, 100);
}

private void openSanrioCollabo(final String collaboParam)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SANRIO_COLLABO.value(), collaboParam);

        }
    }, 100);
}

private void openWonderColony()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_WONDERCOLONY.value(), "");
        }
    }, 100);
}

private void openPokeLand()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_POKELAND.value(), "");

        }
    }, 100);
}

private void openEventCatalog()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_EVENT_CATALOG.value(), "");

        }
    }, 100);
}

  
private void openSukiQuestList()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUKIQUEST_LIST.value(), "");

        }
    }, 100);
}
  

private void openSukiQuestArbeit()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUKIQUEST_ARBEIT.value(), "");
        }
    }, 100);
}

private void openEventAprilFool()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_EVENT_APRILFOOL.value(), "");
        }
    }, 100);
}

private void openGachaGift(final int eventid)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            // eventid here is the parameter, which shadows the field of the same name.
            String json = "{\"data\":{\"eventid\":" + eventid + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GACHA_GIFT.value(), json);
        }
    }, 100);
}

private void openMofuEvent(final int eventid, final boolean gotogacha)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            // A Java boolean concatenates as true or false, which are valid JSON literals. For
            // eventid 5 with gotogacha true the payload is {"data":{"eventid":5,
            // "gotogacha":true}}.
            String json = "{\"data\":{\"eventid\":" + eventid + ", \"gotogacha\":" + gotogacha + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MOFU_EVENT.value(), json);
        }
    }, 100);
}

private void openMedalGacha(final int themeno, final int medalgachano)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            // The key order is medalgachano then themeno. themeno 2 with medalgachano 9 gives
            // {"data":{"medalgachano":9,"themeno":2}}.
            String json = "{\"data\":{\"medalgachano\":" + medalgachano + ",\"themeno\":" + themeno + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MEDAL_GACHA.value(), json);
        }
    }, 100);
}

private void openMoominCollabo(final boolean gotogacha)
{
    // the event id is taken at call time, not when the delayed task runs
    final String json = "{\"data\":{\"eventid\":" + eventid + ", \"gotogacha\":" + gotogacha + "}}";
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MOOMIN_COLLABO.value(), json);
        }
    }, 100);
}

private void openSubscriptionShop()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUBSCRIPTIONSHOP.value(), "");
        }
    }, 100);
}

private void openRecommandFollow()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_RECOMMAND_FOLLOW.value(), "");
        }
    }, 100);
}

private void openArtfest()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_ARTFEST.value(), "");
        }
    }, 100);
}

private void openFleamarket()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_FLEAMARKET.value(), "");
        }
    }, 100);
}

private void openGalleryShop()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GALLERYSHOP.value(), "");
        }
    }, 100);
}

private void openDonaBox()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_DONABOX.value(), "");
        }
    }, 100);
}

private void openCorotShop()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COROTSHOP.value(), "");
        }
    }, 100);
}

private void openCorotSnap()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COROTSNAP.value(), "");
        }
    }, 100);
}

private void openTorikaekko()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_TORIKAEKKO.value(), "");
        }
    }, 100);
}

private void openVipClub()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_VIPCLUB.value(), "");
        }
    }, 100);
}

private void openCharacterExpo()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHARACTER_EXPO.value(), "");
        }
    }, 100);
}

private void openDonaPack()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_DONAPACK.value(), "");
        }
    }, 100);
}

private void openOfficialModelMyPage(final int mid)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            String json = "{\"data\":{\"mid\":" + mid + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_OFFICIALMODEL.value(), json);
        }
    }, 100);
}

private void openOfficialModelOffice()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_OFFICIALMODEL_OFFICE.value(), "");
        }
    }, 100);
}

private void openEscrow()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_ESCROW.value(), "");
        }
    }, 100);
}

private void openCAPService()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_CAPSERVICE.value(), "");
        }
    }, 100);
}

private void openShowGetFreeDona() {
    tapjoyCallPlacement("OfferWallPlace");

}

private void openR3QuestList()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_LIST.value(), "");
        }
    }, 100);

}

private void openFashionLoginBonus()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_FASHIONLOGINBONUS.value(), "");
        }
    }, 100);

}

private void openNewbieCoordiGacha()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_NEWBIECOORDIGACHA.value(), "");
        }
    }, 100);

}

private void openTickeTama()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_TICKETEGG_SHOP.value(), "");
        }
    }, 100);

}
  
private void openVVipTop100() {
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_VVIP_TOP100.value(), "");
        }
    }, 100);
}

private void openCollaboGacha(final int schid){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String json = "{\"data\":{\"schid\":" + schid + "}}";
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COLLABO_GACHA.value(), json);
                }
            }, 150);
}

private void openCSForm() {
    // The profile fetch is started with a null callback and is not waited for, so the form may
    // open before fresh profile data arrives.
    PocketColonyDirector.getInstance().fetchMyUserProfileData(null);
    if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.newcsform) {
        Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
        startActivity(intent);
    } else {
        Bundle data = new Bundle();
        // The same number serves as the dialog id and as the "userdata" value inside the bundle.
        data.putInt("userdata", 58786);
        showDialog(58786, data);
    }
}

private void openFAQ() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("faq", true);
    startActivity(intent);
}

private void openGuide() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("pokecologuide", true);
    startActivity(intent);
}

private void openUserPolicy() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("userpolicy", true);
    startActivity(intent);
}

private void openPrivacyPolicy() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("privacypolicy", true);
    startActivity(intent);
}

private void openCustomeWebView(final String url) {
    Intent intent=new Intent(getBaseContext(), CustomWebViewActivity.class);
    intent.putExtra("url", url);
    startActivity(intent);
}



  
private void openOsirasePopup(CommonMessageM result) {
    Bundle data = new Bundle();
    data.putString("title", result.data.title);
    // The key is spelled "desciption", and whatever reads this bundle has to use that same
    // spelling.
    data.putString("desciption", result.data.detail);
    data.putString("pathfrom", "noticepopup");
    // infoseq is stored as a long, so the reader must use getLong for "noticeid".
    data.putLong("noticeid",result.data.infoseq);
    data.putString("noticeurl",result.data.url);
    showDialog(58832, data);
}
    
/**
 * 共通R3ダイアログのハンドルイベント
 * @param event
 * @param request_code
 * @param data
 * @return
 */
public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int request_code, Object data)
    {
    // Only INNER_LINK events are consumed here. Any other event returns false, leaving the caller
    // to handle it.
    boolean isHandle = false;
        
    DebugManager.printLog("------- handleDialogEvent event_id = " + event + " ----------");
        
    if (event == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK)
    {
        openInnerLink((InnerLinkM)data);
        isHandle = true;
    }
        
    return isHandle;
}

public void showGeneralNotification(String title, String msg)
{
    Bundle b = null;
    
    b = NotificationDialog.makeBundle(title, msg);
    
    showDialog(58764, b);
}
    
/**
 * 外部ストレージにファイルを保存し、ギャラリーに登録する
 * @param targetPath
 * @return
 */
public String savePhotoExternalAndInsertGallery(String targetPath)
{
    // Stays null when mActivity is null. Because it is set before the copy starts, a failure
    // during the copy still returns a path, which may name a missing or partial file.
    String destPath = null;
    
    try
    {
        if (null != mActivity)
        {
            boolean saveToExternal = false;
            
            String extState = Environment.getExternalStorageState();
            // The public DCIM folder is used only when external storage is mounted. Otherwise the
            // copy goes to the app's external cache directory.
            if (extState.equals(android.os.Environment.MEDIA_MOUNTED))
                saveToExternal = true;
            
            // The millisecond timestamp keeps names distinct between saves. A time of 123 gives
            // pokecolo_captured_123.png.
            final String fileName = "pokecolo_captured" + "_" + System.currentTimeMillis() + ".png";
            
            if (saveToExternal)
            {
                String pathRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                
                File fileRoot = new File(pathRoot);
                
                // mkdir creates only the last path level, and its result is not checked.
                if (!fileRoot.exists())
                    fileRoot.mkdir();
                
                destPath = pathRoot + "/" + fileName;
            }
            else
            {
                destPath = mActivity.getExternalCacheDir() + "/" + fileName;
            }
            
            File sourceFile = new File(targetPath);
            File destFile   = new File(destPath);
            
            // The streams are closed only on the success path. An exception before the close calls
            // skips them.
            FileInputStream fis = new FileInputStream(sourceFile);
            FileOutputStream fos = new FileOutputStream(destFile);
            
            FileChannel inCh = fis.getChannel();
            FileChannel outCh = fos.getChannel();
            
            // Copies from position 0 for the whole size reported by the source channel.
            inCh.transferTo(0, inCh.size(), outCh);
            
            // Flushed and closed before the gallery row is written, so the SIZE recorded below is
            // read after the copy.
            fos.flush();
            
            fis.close();
            fos.close();

            //ギャラリーに保存
            ContentValues image = new ContentValues();
            
            ContentResolver contentResolver = mActivity.getContentResolver();
            
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Seconds since the epoch, obtained by dividing milliseconds by 1000.
            image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() / 1000);
            image.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            image.put(MediaStore.Images.Media.SIZE, destFile.length());
            image.put(MediaStore.Images.Media.TITLE, destFile.getName());
            image.put(MediaStore.Images.Media.DATA, destFile.getAbsolutePath());
            
            // Registers the file in the MediaStore first. The broadcast below then asks the media
            // scanner to pick it up.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            
            // HONEYCOMB_MR2 is API 13, so API 14 and newer scan just this file, while older
            // versions send the media-mounted broadcast instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destFile);
                mediaScanIntent.setData(contentUri);
                mActivity.sendBroadcast(mediaScanIntent);
            }
            else
            {
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
            }
            
            // 保存し終わった写真ファイルは消す
            mActivity.deleteFile(sourceFile.getName());
        }
    }
    catch (IOException e)
    {
        // Both catch blocks only log, and the method still returns whatever destPath held at the
        // time.
        e.printStackTrace();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    
    return destPath;
}

/**
 * 写真を共有するためのインテントを作り、共有先の選択ダイアログを表示する
 */
public void savePhotoAndSharePost(String path) {
    DebugManager.printLog("--------- savePhotoAndSharePost path = " + path + " ---------");
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    
    shareIntent.setType("image/png");
    
    
    PocketColonyDirector director = PocketColonyDirector.getInstance();
    String shareBody = director.getStartUpNoAuth().strings.sharepostmsg;
    DebugManager.printLog("--------- shareBody = " + shareBody + " ---------");
    // Nothing is shared when sharepostmsg is empty. The #...# placeholders are replaced only
    // inside this branch.
    if(shareBody.length() > 0) {
        DebugManager.printLog("--------- aaaa ---------");
        // literal replacement, so nicknames containing '$' or '\' are inserted as they are
        shareBody = shareBody.replace("#MYNICKNAME#", director.getMyUserProfile().nickname);
        shareBody = shareBody.replace("#HOSTNICKNAME#", director.getRoomUserProfile().nickname);
        shareBody = shareBody.replace("#MYCODE#", director.getMyUserProfile().invitecode);
        String title = director.getStartUpNoAuth().strings.sharepostsubj;
        // An empty subject from the startup strings falls back to the bundled sharing title.
        if(title.length() == 0) {
            title = getString(R.string.m_photo_sharing_title);
        }
        // A trailing space is always appended to the body.
        shareBody = shareBody + " ";
        
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        
        File videoFile = new File(path);
        DebugManager.printLog("--------- bbbb ----------");
        // When the file does not exist, no chooser and no dialog are shown.
        if (videoFile.exists())
        {
            DebugManager.printLog("------------- capturedPath cache exists = " + path + " --------------- ");
            final Uri imageUri = Uri.fromFile(videoFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setType("image/png");
            
            // Only a CameraUIHandler can build and show the chooser. Other subclasses build the
            // intent and then drop it.
            if(this instanceof CameraUIHandler) {
                CameraUIHandler handler = (CameraUIHandler)this;
                LabeledIntent[] extraIntents = handler.makeChooserIntentList(shareIntent, title);
                // A null or empty list leads to the no-app dialog instead of the chooser.
                if (extraIntents != null && extraIntents.length > 0)
                {
                    handler.showIntentListDialog(title, extraIntents, 1251);
                }
                else
                    handler.showNoIntentDialog();
            }
        } 
    }
}

}
