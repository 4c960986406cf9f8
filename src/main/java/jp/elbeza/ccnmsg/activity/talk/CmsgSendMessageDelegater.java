/*
 * Adds chat bubbles to the talk screen's timeline and sends messages of several kinds (text,
 * contact, photo, pokeshot image, stamp, knock, screen-capture notice) through TalkThread
 * requests. Most sends first show a temporary bubble with addTempMessage. That bubble is kept in
 * the shared tempMessage field, with mid "temp" plus a millisecond time and status "W".
 * sendMessage then posts to /rpc/talk/msg/add: on failure the current tempMessage is marked "F"
 * and saved to the message DB, and on success a message_sent broadcast carries the result and the
 * same time value. Photo and pokeshot sends upload the image first and call sendMessage with
 * message_add false once the upload finishes, so the bubble is not added twice. notifyReadMessage
 * reports read messages and updates the stored last-read time and the room's unread count.
 */
package jp.elbeza.ccnmsg.activity.talk;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import jp.elbeza.ccnmsg.activity.talk.bubble.BC_BubblePhoto;
import jp.elbeza.ccnmsg.activity.talk.bubble.BC_BubblePokeshot;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.COCO_Variables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.common.security.CmsgAes128CryptUtil;
import jp.elbeza.ccnmsg.common.security.CmsgAesCryptUtil;
import jp.elbeza.ccnmsg.common.security.CmsgCryptUtil;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.setting.UploadResponseModel;
import jp.elbeza.ccnmsg.service.stamp.StampDbManager;
import jp.elbeza.ccnmsg.service.stamp.StampModel;
import jp.elbeza.ccnmsg.service.stamp.StampUploaderThread;
import jp.elbeza.ccnmsg.service.stamp.StampUtility;
import jp.elbeza.ccnmsg.service.talk.TalkListDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgReadInfo;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgResult;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トークTLに吹き出し追加,メッセージを送信する処理
 * AmazonS3を使う版です
 *
 */
public class CmsgSendMessageDelegater {

    /**
     * Prefix of the client-side mid given to a bubble that has no server id yet; the rest of the
     * mid is the bubble's rd time, e.g. rd 1234567890123 gives "temp1234567890123".
     */
    public static final String TEMP_MSG_MID_PREFIX = "temp";

    /**
     * Talk screen that owns the timeline, adapter, msg_list, talk_data and message DB manager used
     * by every method here; sendMessage, sendTonTonMessage and sendMovie return early when it is
     * null.
     */
    protected CmsgTalkActivity activity;
    /**
     * Last temporary bubble added and not yet resolved. The send-failure callbacks read this field
     * when they run, so they mark whichever bubble was added most recently, and they set it back
     * to null after saving it.
     */
    public TalkMessageModel tempMessage;

    public CmsgSendMessageDelegater(CmsgTalkActivity act) {
        activity = act;
    }

    /**
     * Selects the last row of the timeline; it is posted to the list view rather than run directly
     * so it runs after the adapter change queued just before it.
     */
    protected Runnable scrollToBottom = new Runnable() {
        @Override
        public void run() {
            activity.messageTimeline.setSelection(activity.msg_list.size() - 1);
        }
    };

    /**
     * 一時的にトークに表示させる吹き出し追加
     */
    public void addTempMessage(String txt, String mdata, int mtype, long rd, int uiRtime) {

        // Builds a bubble from the caller's values plus the current room id and the user's own key
        // as sender, so it renders as an outgoing message before the server replies.
        tempMessage = new TalkMessageModel();
        tempMessage.mid = TEMP_MSG_MID_PREFIX + rd;
        tempMessage.tid = activity.talk_data.tid;
        tempMessage.txt = txt;
        tempMessage.rd = rd;
        tempMessage.mdata = mdata;
        tempMessage.mtype = mtype;
        tempMessage.sndenc = CocoDirector.getInstance().getMyUserkey();
        // Initial status "W"; the failure path in sendMessage replaces it with "F" and stores the
        // bubble.
        tempMessage.sta = "W";
        tempMessage.ui_rtime = uiRtime;

        // The bubble goes on the end of msg_list, which notifyReadMessage also scans from the end
        // by rd, so its rd should be the current time.
        activity.msg_list.add(tempMessage);
        activity.adapter.notifyDataSetChanged();
        activity.messageTimeline.post(scrollToBottom);
    }

    /**
     * Used when there is no network: it adds the same bubble as addTempMessage but starts it at
     * status "F" and saves it to the message DB at once, since no send request will follow.
     */
    public void addTempMessageNoNet(String txt, String mdata, int mtype, long rd, int uiRtime) {

        tempMessage = new TalkMessageModel();
        tempMessage.mid = TEMP_MSG_MID_PREFIX + rd;
        tempMessage.tid = activity.talk_data.tid;
        tempMessage.txt = txt;
        tempMessage.rd = rd;
        tempMessage.mdata = mdata;
        tempMessage.mtype = mtype;
        tempMessage.sndenc = CocoDirector.getInstance().getMyUserkey();
        tempMessage.sta = "F";
        tempMessage.ui_rtime = uiRtime;

        activity.msg_list.add(tempMessage);
        activity.adapter.notifyDataSetChanged();
        activity.messageTimeline.post(scrollToBottom);

        // Stores the failed bubble and clears tempMessage, so a later failure callback cannot pick
        // up this bubble.
        if (tempMessage != null) {
            tempMessage.sta = "F";      // error
            activity.mTalkMsgDbManager.addTalkMsgData(tempMessage);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.adapter.notifyDataSetChanged();
                }
            });
            tempMessage = null;
        }
    }

    /**
     * 一時的に追加された吹き出しを実際送信する
     */
    public void sendMessage(final String txt,
                            final String mdata,
                            final int mtype,
                            final long temp_msg_add_time,
                            final int uiRtime,
                            boolean message_add) {

        // sendMessage does nothing without a screen, because every step below reads the room and
        // preferences through it.
        if (activity == null) {
            return;
        }

        TalkRoomModel talk_data = activity.talk_data;
        DebugManager.logd("mdata? " + mdata);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        // Time of the last successful send or fetch for this room, kept per room under a key
        // ending in the tid; 0 when none has been stored. It is sent as "ld", and the success
        // callback replaces it with the server time.
        final long lastMsgGet = pref.getLong("jp.elbeza.ccnmsg.pref.msg_get" + activity.talk_data.tid, 0);

        // Callers pass false when the bubble is already shown, as the photo, pokeshot and
        // uploaded-stamp paths do after their upload finishes.
        if (message_add) {
            addTempMessage(txt, mdata, mtype, temp_msg_add_time, uiRtime);
        }

        // 送信音を鳴らす
        if (mtype == 10) {
            this.activity.playSound(2);
        } else {
            this.activity.playSound(0);
        }

        TalkThread thread = new TalkThread("/rpc/talk/msg/add");
        thread.addParam("tid", activity.talk_data.tid);
        thread.addParam("txt", txt);
        thread.addParam("mdata", mdata);
        thread.addParam("mtype", mtype);
        thread.addParam("ld", lastMsgGet);
        // The listener decides between the failure and success paths; the adapter refresh is
        // wrapped in runOnUiThread so it runs on the UI thread.
        thread.setCompleteListener(new CmsgCompleteListener() {
            @Override
            public void onComplete(CocoResultModel result, Object object) {
                if (!result.isSuccess()) {
                    DebugManager.logd("SEND ERROR??!?!?!?");
                    // On failure the current temporary bubble is kept with status "F" and written
                    // to the DB; if tempMessage is already null, the failure only logs.
                    if (tempMessage != null) {
                        tempMessage.sta = "F";      // error
                        activity.mTalkMsgDbManager.addTalkMsgData(tempMessage);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.adapter.notifyDataSetChanged();
                            }
                        });
                        tempMessage = null;
                    }
                    return;
                }

                TalkMsgResult res = (TalkMsgResult)object;

                // send time reset
                pref.edit().putLong("jp.elbeza.ccnmsg.pref.msg_get" + activity.talk_data.tid, result.getServertime()).commit();
                // The broadcast carries the server result and temp_msg_add_time, which is the same
                // value as the temporary bubble's rd and the number in its "temp" mid.
                Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.message_sent");
                intent.putExtra("ba_msg_sent_result", res);
                intent.putExtra("ba_msg_sent_time", temp_msg_add_time);
                activity.sendBroadcast(intent);
            }
        });
        thread.start();
    }

    /**
     * Sends a text as mtype 1; the mdata comes from a format resource filled with ctype and the
     * room's rtime, and the bubble is added before the request.
     */
    public void sendTextMessage(String text, int ctype) {

        DebugManager.logd("SENDING TXT MESSAGE!!!!!! " + activity.talk_data.rtime);
        sendMessage(text,
                activity.getString(R.string.f_mdata_text, ctype, activity.talk_data.rtime),
                1,
                System.currentTimeMillis(),
                activity.talk_data.rtime,
                true);
    }


    /**
     * 連絡先データを送信する
     */
    public void sendContact(ArrayList<FriendModel> friends) {
        // Only the first friend in the list is sent; an empty list sends nothing.
        if (friends.size() > 0) {
            FriendModel info = friends.get(0);

            // Each non-null field is JSON-quoted before it is formatted into the template, e.g.
            // nickname Ann becomes "Ann" with quotes and inner quotes escaped. A null field stays
            // null, which String.format writes as the text null.
            String contactthumb = info.photothumburl;
            if (contactthumb != null) {
                contactthumb = JSONObject.quote(info.photothumburl);
            }

            String contactpic = info.photourl;
            if (contactpic != null) {
                contactpic = JSONObject.quote(info.photourl);
            }

            String contactname = info.nickname;
            if (contactname != null) {
                contactname = JSONObject.quote(info.nickname);
            }

            String contactid = info.userkey;
            if (contactid != null) {
                contactid = JSONObject.quote(info.userkey);
            }

            String contactcomment = info.comment;
            if (contactcomment != null) {
                contactcomment = JSONObject.quote(info.comment);
            }

            // mtype 6; the bubble is added and the request started before the extra scroll below.
            sendMessage("", activity.getString(R.string.f_mdata_contact, contactthumb, contactpic, contactname, contactid, contactcomment, activity.talk_data.rtime),
                    6,
                    System.currentTimeMillis(),
                    activity.talk_data.rtime,
                    true);

            // Scrolls at once as well as through the scrollToBottom runnable posted by
            // addTempMessage.
            activity.messageTimeline.setSelection(activity.msg_list.size() - 1);
        }
    }

    /**
     * 写真送信する
     * 写真を選択して,サムネイルを作成してサーバ上にアップロードしといて,その写真情報を送信する
     */
    public void sendPhoto(final Uri selectedImageUri) {
        try{
            String imagePath = selectedImageUri.getPath();
            // Name of the local thumbnail cache is the last path segment of the URI, e.g.
            // ".../media/42" gives "42".
            final String localcache = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            final int ui_rtime = activity.talk_data.rtime;

            // メモリに読み込む前に画像サイズを取得（動作が重い）
            InputStream streamForSize = activity.getContentResolver().openInputStream(selectedImageUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(streamForSize, null, opt);
            final int imageWidth  = opt.outWidth;
            final int imageHeight = opt.outHeight;

            //画像ファイル読み込み
            InputStream streamForImage = activity.getContentResolver().openInputStream(selectedImageUri);
            float bound = 300;
            // 取得済みのサイズから縮小率を決める
            BitmapFactory.Options options = opt;
            {
                // inSampleSize is the original height divided by 300, truncated, with a floor of
                // 1. For example height 1200 gives 4 and height 250 gives 1; the exact 300-pixel
                // height is reached by the scaling step below.
                float ratio = options.outHeight / bound;
                if (ratio < 1) ratio = 1;
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int)ratio;
            }
            // サムネイル作成
            Bitmap orgImage = BitmapFactory.decodeStream(streamForImage, null, options);
            // Scales the decoded bitmap to exactly 300 pixels high and keeps the aspect ratio,
            // e.g. a 400x300 decode stays 400x300 and a 600x450 decode becomes 400x300.
            float ratio = bound / orgImage.getHeight();
            Bitmap escImage = Bitmap.createScaledBitmap(orgImage, (int)(orgImage.getWidth() * ratio), 300, true);

            // サムネイル作成
            boolean isCreated = BC_BubblePhoto.createTempPhotoThumb(activity.getBaseContext(), escImage, localcache);

            // 新規作成したら,ファイルを送信してすぐに表示する
            if (isCreated) {
                final long temp_msg_add_time = System.currentTimeMillis();
                // Temporary mdata for mtype 4: the local URI and original size are set, with 0 and
                // empty values where the server image paths and time will go.
                final String mdatabase = activity.getString(R.string.f_mdata_photo, 4, "", JSONObject.quote(selectedImageUri.toString()), 0, "", imageWidth, imageHeight, ui_rtime);
                // Offline, the bubble is stored as failed and nothing is uploaded; online, it is
                // shown as pending and the upload runs on a new thread.
                if (!CmsgServiceLocator.getInstance().isNetworkConnected()) {
                    // ネットなしの状態（P2pで接続されていない）
                    addTempMessageNoNet(null, mdatabase, 4, temp_msg_add_time, ui_rtime);
                } else {
                    // ネット接続時
                    addTempMessage(null, mdatabase, 4, temp_msg_add_time, ui_rtime);

                    // アップロード処理
                    Thread thread = new Thread(){
                        @Override
                        public void run() {
                            try{
                                // Reads the whole image into memory in 1 KB chunks, so the request
                                // body is the full original file.
                                InputStream streamForUpload = activity.getContentResolver().openInputStream(selectedImageUri);

                                // 画像データをファイルから取得する
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte data[] = new byte[1024];
                                int count;
                                while ((count = streamForUpload.read(data, 0, data.length)) != -1) {
                                    bos.write(data, 0, count);
                                }
                                byte[] dataArray = bos.toByteArray();

                                TalkThread talkthread = new TalkThread("/rpc/app/imagegateway/uploadtalkimage");
                                talkthread.addParam("images", dataArray);
                                talkthread.setCompleteListener(new CmsgCompleteListener() {
                                    @Override
                                    public void onComplete(CocoResultModel model, Object resultData) {
                                        // Only a successful upload leads to a message; the
                                        // server's original and thumbnail paths are JSON-quoted
                                        // when present, and the server time replaces the 0 used in
                                        // the temporary mdata.
                                        if (model.isSuccess()) {
                                            UploadResponseModel result = (UploadResponseModel)resultData;
                                            // サーバからのレスポンスを使って送信する
                                            String fullurl = result.ORGIMG_PATH;
                                            if (fullurl != null) {
                                                fullurl = JSONObject.quote(result.ORGIMG_PATH);
                                            }

                                            String thumbnailurl = result.THUMB_PATH;
                                            if (thumbnailurl != null) {
                                                thumbnailurl = JSONObject.quote(result.THUMB_PATH);
                                            }

                                            String mdata = activity.getString(R.string.f_mdata_photo, 4,
                                                    fullurl,
                                                    JSONObject.quote(selectedImageUri.toString()),
                                                    model.getServertime(),
                                                    thumbnailurl,
                                                    imageWidth,
                                                    imageHeight,
                                                    activity.talk_data.rtime);

                                            // message_add is false because the bubble was added
                                            // before the upload; the same temp_msg_add_time is
                                            // passed so the message_sent broadcast carries the
                                            // bubble's rd.
                                            sendMessage("",
                                                    mdata,
                                                    4,
                                                    temp_msg_add_time,
                                                    activity.talk_data.rtime,
                                                    false);

                                        }
                                    }
                                });
                                talkthread.start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * AmazonS3に画像をアップして,パスを使って写真を送信する
     */
    public void sendPhotoToAmasonS3Path(String filePath) {
        // Paths that are empty or 5 characters or fewer are ignored; otherwise the path becomes a
        // file URI and goes through the S3 send.
        if (!StringUtil.isEmptyString(filePath)) {
            // check pic path length
            if (filePath.length() > 5) {
                File file = new File(filePath);
                Uri selectedImageUri = Uri.fromFile(file);
                sendPhotoToAmasonS3(selectedImageUri);
            }
        }
    }

    /**
     * AmazonS3に画像をアップして写真を送信する
     */
    public void sendPhotoToAmasonS3(final Uri selectedImageUri) {
        try{
            // Each call uses a new random cache name of the form pokeshot<uuid>.jpg, so the
            // thumbnail never takes its name from the source path.
            String uuidFileName = "pokeshot" + UUID.randomUUID().toString() + ".jpg";
            String imagePath = selectedImageUri.getPath();
            final String localcache = uuidFileName;
            final int ui_rtime = activity.talk_data.rtime;

            // メモリに読み込む前に画像サイズを取得（動作が重い）
            InputStream streamForSize = activity.getContentResolver().openInputStream(selectedImageUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(streamForSize, null, opt);
            final int imageWidth  = opt.outWidth;
            final int imageHeight = opt.outHeight;
            // Kept for the temporary mdata and reused below as the file handed to the S3 upload.
            final String fullpath = imagePath;

            //画像ファイル読み込み
            InputStream streamForImage = activity.getContentResolver().openInputStream(selectedImageUri);
            float bound = 320;
            BitmapFactory.Options options = new BitmapFactory.Options();
            float ratio;
            // Sample size 1 decodes the full image; the decoded bitmap is cropped to a 420x320
            // thumbnail and then recycled, so orgImage must not be used after that.
            ratio = 1;
            options.inJustDecodeBounds = false;
            options.inSampleSize = (int)ratio;

            // サムネイル作成
            Bitmap orgImage = BitmapFactory.decodeStream(streamForImage, null, options);
            Bitmap escImage = ThumbnailUtils.extractThumbnail(orgImage, 420, (int)bound);
            orgImage.recycle();

            // サムネイル作成
            boolean isCreated = BC_BubblePokeshot.createTempPhotoThumb(activity.getBaseContext(), escImage, localcache);
            // エラーはとりあえず無視

            // 新規作成したら,ファイルを送信してすぐに表示する
            if (isCreated) {
                final long temp_msg_add_time = System.currentTimeMillis();
                // Temporary mdata for mtype 12 holds the local cache name, original size and local
                // path, with quoted empty strings where the S3 URLs will go.
                final String mdatabase = activity.getString(R.string.f_mdata_pokeshot_temp, 12,
                        "\"\"",
                        JSONObject.quote(localcache),
                        0,
                        "\"\"",
                        imageWidth,
                        imageHeight,
                        JSONObject.quote(fullpath),
                        ui_rtime);

                if (!CmsgServiceLocator.getInstance().isNetworkConnected()) {
                    // ネットなしの状態
                    addTempMessageNoNet(null, mdatabase, 12, temp_msg_add_time, ui_rtime);
                } else {
                    // ネット接続時
                    addTempMessage(null, mdatabase, 12, temp_msg_add_time, ui_rtime);

                    //S3にアップして、パスを取得
                    if (CmsgVariables.cmsgSetting == null || CmsgVariables.cmsgSetting.uploads3setting == null) {
                        return;
                    }

                    // encrypted AWS settings
                    String encrypted_aws_accestkey = CmsgVariables.cmsgSetting.uploads3setting.s3accesskey;
                    String encrypted_aws_secretkey = CmsgVariables.cmsgSetting.uploads3setting.s3secret;
                    // decrypt AWS settings

                    String aws_accestkey = CmsgAes128CryptUtil.decryptAes(CmsgAesCryptUtil.getPrivateKey(), encrypted_aws_accestkey);
                    String aws_secretkey = CmsgAes128CryptUtil.decryptAes(CmsgAesCryptUtil.getPrivateKey(), encrypted_aws_secretkey);

                    String aws_bucket = CmsgVariables.cmsgSetting.uploads3setting.s3bucket;
                    String aws_region = CmsgVariables.cmsgSetting.uploads3setting.s3region;


                    // Amazon S3 connection
                    String dateFolder = String.format("%d", temp_msg_add_time);
                    // The folder comes from the decimal send time: its first 3 digits, then its
                    // first 6. For example 1234567890123 gives "mdp/123/123456/".
                    String pic_folder  = "mdp/" + dateFolder.substring(0, 3) + "/" + dateFolder.substring(0, 6) + "/";

                    // The bucket name is used as the host of the public URL, so the bucket must be
                    // reachable at that name.
                    String base_link = "https://" + aws_bucket + "/";
                    File objectFile = new File(selectedImageUri.getPath());
                    File objectFileToThumb = BC_BubblePokeshot.getTempPhotoThumbFile(activity.getBaseContext(), localcache);
                    String date_suffix = String.format("-%d.png", temp_msg_add_time);
                    // Object names are the MD5 of the user key plus "-<send time>.png"; the
                    // thumbnail uses the same name with a "t-" prefix in the same folder, e.g.
                    // "mdp/123/123456/t-<md5>-1234567890123.png".
                    String userkey = CmsgCryptUtil.MD5(CmsgVariables.CMSG_USERKEY);
                    String objectName = pic_folder + userkey + date_suffix;
                    String objectNameToThumb = pic_folder + "t-" + userkey + date_suffix;

                    final String targetFileURL = base_link + objectName;
                    final String targetThumbURL = base_link + objectNameToThumb;
                    DebugManager.logd("S3SendFile",  "pic url : " + targetFileURL);
                    DebugManager.logd("S3SendFile",  "thumb url : " + targetThumbURL);

                    // Both transfer utilities below share this client and region.
                    BasicAWSCredentials credentials = new BasicAWSCredentials(aws_accestkey,
                            aws_secretkey);
                    AmazonS3Client mAmazonS3Client = new AmazonS3Client(credentials);
                    mAmazonS3Client.setRegion(Region.getRegion(aws_region));

                    // upload image
                    TransferUtility s3TransferUtility = TransferUtility.builder()
                            .context(activity.getApplicationContext())
                            .awsConfiguration(AWSMobileClient.getInstance()
                                    .getConfiguration())
                            .s3Client(mAmazonS3Client)
                            .build();

                    // The original file is uploaded under objectName; its listener is the only one
                    // that sends the chat message.
                    final TransferObserver observer = s3TransferUtility.upload(aws_bucket, objectName, objectFile);

                    observer.setTransferListener(new TransferListener() {

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            DebugManager.logd("S3SendFile",  "status: " + state);
                            // Only the COMPLETED state sends; other states only log. The final
                            // mdata uses the device time at completion, not a server time, and
                            // does not wait for the thumbnail upload.
                            if (TransferState.COMPLETED == state) {
                                DebugManager.logd("S3SendFile",  "upload done ??: " + state);
                                final String mdatabase = activity.getString(R.string.f_mdata_pokeshot, 12,
                                        targetFileURL != null ? JSONObject.quote(targetFileURL) : targetFileURL,
                                        "\"\"",
                                        System.currentTimeMillis(),
                                        targetThumbURL != null ? JSONObject.quote(targetThumbURL) : targetThumbURL,
                                        imageWidth,
                                        imageHeight,
                                        activity.talk_data.rtime);

                                // message_add is false because the bubble already exists;
                                // temp_msg_add_time is the value the object names and the bubble's
                                // rd were built from.
                                sendMessage("",
                                        mdatabase,
                                        12,
                                        temp_msg_add_time,
                                        activity.talk_data.rtime,
                                        false);
                            } else {
                                DebugManager.logd("S3SendFile",  "upload done ??: " + state);
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            DebugManager.logd("S3SendFile",  "progress: " + id + " bytesCurrent:" + bytesCurrent + " bytesTotal:" + bytesTotal);
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            ex.printStackTrace();
                        }

                    });

                    // upload thumb
                    TransferUtility s3TransferUtility2 = TransferUtility.builder()
                            .context(activity.getApplicationContext())
                            .awsConfiguration(AWSMobileClient.getInstance()
                                    .getConfiguration())
                            .s3Client(mAmazonS3Client)
                            .build();

                    // The thumbnail upload runs alongside the main upload; its listener only logs,
                    // so its result never changes the message.
                    final TransferObserver observerT = s3TransferUtility2.upload(aws_bucket, objectNameToThumb, objectFileToThumb);

                    observerT.setTransferListener(new TransferListener() {

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            DebugManager.logd("S3SendFile",  "status: thumb  " + state);

                            if (TransferState.COMPLETED == state) {
                                DebugManager.logd("S3SendFile",  "upload thumb done ??: " + state);
                            } else {
                                DebugManager.logd("S3SendFile",  "upload thumb done ??: " + state);
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            DebugManager.logd("S3SendFile",  "thumb progress: " + id + " bytesCurrent:" + bytesCurrent + " bytesTotal:" + bytesTotal);
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            ex.printStackTrace();
                        }

                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * スタンプを送信する
     **/
    public void sendStamp(final StampModel stamp, String pps) {
        // Only the exact string "A" marks a pet stamp; null or any other value takes the normal
        // path.
        boolean isPps = pps != null && pps.equals("A");
        long currentTime = System.currentTimeMillis();

        if (isPps) {
            // ペットストンプの場合はそのまま送信
            doActualStampSending(stamp, isPps, currentTime, true);

        } else {
            // 通常スタンプの場合、ud から14日以内ならそのまま送信し、それ以外はアップロード後に送信する
            if (stamp.ud == 0 || currentTime - stamp.ud > COCO_Variables.CV_TIME_TWO_WEEKS) {
                String stampPenName = stamp.penName != null ? JSONObject.quote(stamp.penName) : "";
                String stampThumb = stamp.thumb != null ? JSONObject.quote(stamp.thumb) : "";
                String stampImage = stamp.image != null ? JSONObject.quote(stamp.image) : "";
                String stampSkey = stamp.skey != null ? JSONObject.quote(StampUtility.extractStampUUID(stamp.skey)) : "";

                // Temporary mdata for the upload path always uses kind "P" and the UUID part of
                // skey, with a fixed 300x300 size. A null field becomes an empty string here
                // rather than null.
                String mdataString = activity.getString(
                        R.string.f_mdata_stamp, "", stampSkey, 2, "\"P\"", stamp.ud,
                        stampImage, "", stampThumb, stampPenName,
                        300, 300, stamp.rtime, activity.talk_data.rtime);

                // The bubble is shown before the upload starts; the later send passes addTemp
                // false so it is not added twice.
                this.addTempMessage("", mdataString, 2, currentTime, activity.talk_data.rtime);

                final boolean isPpsStamp = isPps;
                final long temp_msg_add_time = currentTime;

                new StampUploaderThread(this.activity, stamp, new StampUploaderThread.OnUploadCompleteListener() {
                    @Override
                    public void onComplete(ArrayList<StampModel> finalStampList) {
                        // The send happens only when the uploader reports a null or empty list,
                        // and it runs on the UI thread with the same time as the bubble.
                        if (finalStampList == null || finalStampList.size() <= 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doActualStampSending(stamp, isPpsStamp, temp_msg_add_time, false);
                                }
                            });
                        }
                    }
                }).start();
            } else {
                doActualStampSending(stamp, isPps, currentTime, true);
            }
        }
    }

    /**
     * Builds the stamp mdata (kind "A" with the raw skey for pet stamps, or "P" with the UUID
     * taken from skey otherwise), sends it as mtype 2, then marks the stamp as used at the send
     * time.
     */
    private void doActualStampSending(StampModel stamp, boolean isPps, long temp_msg_add_time, boolean addTemp) {
        String stampPenName = stamp.penName != null ? JSONObject.quote(stamp.penName) : "";
        String stampThumb = stamp.thumb != null ? JSONObject.quote(stamp.thumb) : "";
        String stampImage = stamp.image != null ? JSONObject.quote(stamp.image) : "";

        String stampSkey;
        String stampKind = "\"P\"";
        if (isPps) {
            stampSkey = stamp.skey != null ? JSONObject.quote(stamp.skey) : "";
            stampKind = "\"A\"";
        } else {
            stampSkey = stamp.skey != null ? JSONObject.quote(StampUtility.extractStampUUID(stamp.skey)) : "";
        }

        String mdataString = activity.getString(
                R.string.f_mdata_stamp, "", stampSkey, 2, stampKind, stamp.ud, stampImage, "", stampThumb, stampPenName,
                300, 300, stamp.rtime, activity.talk_data.rtime);

        sendMessage("", mdataString, 2, temp_msg_add_time, activity.talk_data.rtime, addTemp);

        // 使用済みとして記録する
        StampDbManager dbManager = new StampDbManager(activity);
        dbManager.flagStampAsUsed(stamp, temp_msg_add_time);
        dbManager.close();
    }

    /**
     * 動画を送る
     */
    public void sendMovie(Uri selectedImageUri) {
        if (this.activity == null) {
            return;
        }

        // Reads the whole video into memory in 1 KB chunks and posts it to the movie upload
        // endpoint. No listener is set, so nothing here reacts to the result and no chat message
        // is sent.
        ContentResolver cR = this.activity.getContentResolver();
        InputStream stream = null;
        ByteArrayOutputStream bos = null;

        try {
            stream = cR.openInputStream(selectedImageUri);
            bos = new ByteArrayOutputStream();

            byte data[] = new byte[1024];
            int count;
            while ((count = stream.read(data, 0, data.length)) != -1) {
                bos.write(data, 0, count);
            }

            byte[] dataArray = bos.toByteArray();

            TalkThread thread = new TalkThread("/rpc/app/imagegateway/uploadmovie");
            thread.addParam("video", dataArray);
            thread.start();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, whether reading succeeded or threw.
            if (stream != null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * メッセージを既読にする
     */
    public void notifyReadMessage(final String mid) {
        // With a mid, only that message is reported; with null, every message newer than the
        // stored last-read time is collected.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        // 対象となるメッセージidのリストを取得する
        ArrayList<String> midlist = new ArrayList<String>();
        if (mid == null) {
            // 最終既読日時
            long read_time = pref.getLong("jp.elbeza.ccnmsg.pref.msg_read" + activity.talk_data.tid, 0);

            // 未読のメッセージを取得する
            for (int i = activity.msg_list.size() - 1; i >= 0; i--) {
                TalkMessageModel msg = activity.msg_list.get(i);
                if (msg.rd > read_time) {
                    midlist.add(msg.mid);
                } else {
                    break;
                }
            }
        } else {
            midlist.add(mid);
        }

        // No request is sent when nothing is unread.
        if (midlist.size() > 0) {
            Gson gson = new Gson();
            // The id list goes through Gson to JSON text and then into a JSONArray for the
            // request; if that parse throws, mids is sent as null.
            String jsonString = gson.toJson(midlist);
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonString);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            TalkThread thread = new TalkThread("/rpc/talk/msg/remove");
            thread.addParam("tid", activity.talk_data.tid);
            thread.addParam("mids", jsonArray);
            thread.setCompleteListener(new CmsgCompleteListener() {
                @Override
                public void onComplete(CocoResultModel result, Object object) {
                    if (result.isSuccess()) {
                        // The stored last-read time moves to the server time only in the "all
                        // unread" case; a single-mid report leaves it unchanged.
                        if (mid == null) {
                            // update last read time
                            SharedPreferences.Editor ed = pref.edit();
                            ed.putLong("jp.elbeza.ccnmsg.pref.msg_read" + activity.talk_data.tid, result.getServertime());
                            ed.commit();
                        }

                        // トークデータを更新する
                        TalkListDbManager dbmgr = CocoDirector.getInstance().getTalkListDbManager();
                        String uid = CocoDirector.getInstance().getMyUserkey();
                        // Clears the unread count of the entry whose uidenc equals the user's own
                        // key, then saves the room with the server time as rmd.
                        for (TalkMsgReadInfo info : activity.talk_data.rz) {
                            if (info.uidenc.equals(uid)) {
                                info.ucnt = 0;
                                break;
                            }
                        }
                        // 既読日時を更新
                        activity.talk_data.rmd = result.getServertime();
                        dbmgr.updateTalkData(activity.talk_data);

                    }
                }
            });
            thread.start();
        }
    }

    /**
     * mtype 10 carries the coin amount and the room's rtime, and makes sendMessage play sound 2
     * instead of 0.
     */
    public void sendTonTon(int cocoins) {
        // トントン
        long temp_msg_add_time = System.currentTimeMillis();
        String mdata = activity.getString(R.string.f_mdata_knock, cocoins, activity.talk_data.rtime);
        sendMessage("", mdata, 10, temp_msg_add_time, activity.talk_data.rtime, true);
    }

    /**
     * mtype 11 carries only the room's rtime; the bubble is added before the request, as with
     * text.
     */
    public void sendScreenCaptued() {
        // スクリーンショット
        long temp_msg_add_time = System.currentTimeMillis();
        String mdata = activity.getString(R.string.f_mdata_screen_captured, activity.talk_data.rtime);
        sendMessage("", mdata, 11, temp_msg_add_time, activity.talk_data.rtime, true);
    }

    /**
     * 一時的に追加された吹き出しを実際送信する
     */
    public void sendTonTonMessage(final String txt,
                            final String mdata,
                            final int mtype,
                            final long temp_msg_add_time,
                            final int uiRtime,
                            boolean message_add) {

        // Runs the same steps as sendMessage: optional temporary bubble, sound chosen by mtype, a
        // /rpc/talk/msg/add request with "ld", and the same failure and success handling of
        // tempMessage and the broadcast.
        if (activity == null) {
            return;
        }

        TalkRoomModel talk_data = activity.talk_data;
        DebugManager.logd("mdata? " + mdata);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        final long lastMsgGet = pref.getLong("jp.elbeza.ccnmsg.pref.msg_get" + activity.talk_data.tid, 0);

        if (message_add) {
            addTempMessage(txt, mdata, mtype, temp_msg_add_time, uiRtime);
        }

        // 送信音を鳴らす
        if (mtype == 10) {
            this.activity.playSound(2);
        } else {
            this.activity.playSound(0);
        }

        TalkThread thread = new TalkThread("/rpc/talk/msg/add");
        thread.addParam("tid", activity.talk_data.tid);
        thread.addParam("txt", txt);
        thread.addParam("mdata", mdata);
        thread.addParam("mtype", mtype);
        thread.addParam("ld", lastMsgGet);
        thread.setCompleteListener(new CmsgCompleteListener() {
            @Override
            public void onComplete(CocoResultModel result, Object object) {
                // As in sendMessage, failure marks the current tempMessage "F", saves it and
                // clears the field; success stores the server time and broadcasts the result with
                // temp_msg_add_time.
                if (!result.isSuccess()) {
                    DebugManager.logd("SEND ERROR??!?!?!?");
                    if (tempMessage != null) {
                        tempMessage.sta = "F";      // error
                        activity.mTalkMsgDbManager.addTalkMsgData(tempMessage);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.adapter.notifyDataSetChanged();
                            }
                        });
                        tempMessage = null;
                    }
                    return;
                }

                TalkMsgResult res = (TalkMsgResult)object;

                // send time reset
                pref.edit().putLong("jp.elbeza.ccnmsg.pref.msg_get" + activity.talk_data.tid, result.getServertime()).commit();
                Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.message_sent");
                intent.putExtra("ba_msg_sent_result", res);
                intent.putExtra("ba_msg_sent_time", temp_msg_add_time);
                activity.sendBroadcast(intent);
            }
        });
        thread.start();
    }
}
