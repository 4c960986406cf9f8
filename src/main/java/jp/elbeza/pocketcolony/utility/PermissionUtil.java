/*
 * Wraps Android runtime permission requests around a fixed set of request codes, 102 through 111.
 * A caller asks with checkAndRequestPermmision. When a request is sent, the answer returns through
 * the activity's permission result callback under the same code, where verifyPermissions judges
 * the grant results and checkPermissionRequestCode tells whether the code belongs here. After a
 * denial, getRationaleMessage and getRationalMessage build Bundles for an explanation dialog and
 * for a dialog that offers the settings screen, which showRationalDialog opens.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.R;

public class PermissionUtil {

    // const
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int REQ_BASE = 100;															// リクエストコード(ベース)
    /**
     * Codes run from REQ_BASE plus 2 to plus 11, so 102 to 111. The letter suffixes give distinct
     * codes for the same kind of permission, and both message builders map each group back to one
     * message.
     */
    public static final int REQ_PERMISSION_CAMERA = REQ_BASE + 2;									// リクエストコード(カメラ)
    public static final int REQ_PERMISSION_CONTACTS_FROM_S = REQ_BASE + 3;							// リクエストコード(連絡帳)
    public static final int REQ_PERMISSION_CONTACTS_FROM_M = REQ_BASE + 4;							// リクエストコード(連絡帳)
    public static final int REQ_PERMISSION_LOCATION_FROM_G = REQ_BASE + 5;							// リクエストコード(位置情報)
    public static final int REQ_PERMISSION_LOCATION_FROM_I = REQ_BASE + 6;							// リクエストコード(位置情報)
    public static final int REQ_PERMISSION_LOCATION_FROM_F = REQ_BASE + 7;							// リクエストコード(位置情報)
    public static final int REQ_PERMISSION_STORAGE_FROM_P = REQ_BASE + 8;							// リクエストコード(ストレージ)
    public static final int REQ_PERMISSION_STORAGE_FROM_D = REQ_BASE + 9;							// リクエストコード(ストレージ)
    public static final int REQ_PERMISSION_STORAGE_FROM_A = REQ_BASE + 10;							// リクエストコード(ストレージ)
    public static final int REQ_PERMISSION_ACCOUNT = REQ_BASE + 11;									// リクエストコード(アカウント)
    /**
     * REQ_MAX equals the highest code, REQ_PERMISSION_ACCOUNT. A new code above it must also raise
     * REQ_MAX, or checkPermissionRequestCode will reject it.
     */
    public static final int REQ_MAX = REQ_BASE + 11;
    //////////////////////////////////////////////////////////////////////////////////////////////////////


    // public method
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 要求パーミッションを取得しリクエスト
    public static boolean checkAndRequestPermmision(Activity activity, int reqCode, String... permissions) {

        // Returns true when nothing is missing, or when the activity is finishing, in which case
        // no request is made. False means a request was sent and its result will arrive later
        // under reqCode.
        boolean re = true;

        String[] reqPermissions = getRequiredPermissions(activity, permissions);
        if (reqPermissions.length > 0 &&

                !activity.isFinishing()) {
            ActivityCompat.requestPermissions(activity, reqPermissions, reqCode);
            re = false;
        }
        return re;
    }

    /**
     * In the single-permission form, a finishing activity skips the check entirely and gets true,
     * so true does not prove the permission is granted.
     */
    public static boolean checkAndRequestPermmision(final Activity activity, int reqCode, final String permission) {
        if (!activity.isFinishing()) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // first check
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission}, reqCode);
                return false;
            }
        }
        return true;
    }

    // 必要なパーミッションを取得
    public static String[] getRequiredPermissions(Context context, String... permissions) {

        List<String> re = new ArrayList<String>();
        if (context == null) {
            re.toArray(new String[1]);
        }

        // アプリがパーミッションを所有しているかのチェック
        // 所有していないパーミッションリストを取得します
        for (String permission : permissions) {
            // Keeps only the permissions not yet granted, in their given order. An empty result
            // means all were granted or none were asked for.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                re.add(permission);
            }
        }

        return re.toArray(new String[re.size()]);
    }

    //　結果が空、または一つでも拒否が含まれていたらfalse
    public static boolean verifyPermissions(int[] results) {

        // An empty results array counts as denied; Android delivers one when the permission
        // request is interrupted.
        if (results.length < 1) {
            return false;
        }

        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    // 設定画面へ誘導するダイアログのメッセージを作成
    public static Bundle getRationalMessage(Context context, int reqCode) {

        // A reqCode that matches no case leaves the message empty but still produces a full
        // Bundle.
        String message = "";
        switch (reqCode) {
            case REQ_PERMISSION_CAMERA: {
                message = context.getString(R.string.m_permission_camera_rational);
                break;
            }
            case REQ_PERMISSION_CONTACTS_FROM_S:
            case REQ_PERMISSION_CONTACTS_FROM_M: {
                message = context.getString(R.string.m_permission_contact_rational);
                break;
            }
            case REQ_PERMISSION_LOCATION_FROM_G:
            case REQ_PERMISSION_LOCATION_FROM_I:
            case REQ_PERMISSION_LOCATION_FROM_F: {
                message = context.getString(R.string.m_permission_location_rational);
                break;
            }
            case REQ_PERMISSION_STORAGE_FROM_P:
            case REQ_PERMISSION_STORAGE_FROM_D:
            case REQ_PERMISSION_STORAGE_FROM_A: {
                message = context.getString(R.string.m_permission_write_external_storage);
                break;
            }
            case REQ_PERMISSION_ACCOUNT: {
                message = context.getString(R.string.m_permission_email_rational);
                break;
            }
        }

        // ダイアログボタン名
        String z_button = context.getString(R.string.l_close);
        String z_button_name = context.getString(R.string.l_setting);

        // The Bundle carries the message, a button count of 2, reqCode under userdata, and the
        // button names close, then settings.
        Bundle re = new Bundle();
        re.putString("message", message);
        re.putInt("buttons", 2);
        re.putInt("userdata", reqCode);
        re.putStringArray("buttonNames", new String[]{z_button, z_button_name});
        return re;
    }

    // パーミッションの必要性を説明するダイアログのメッセージを作成
    public static Bundle getRationaleMessage(Context context, int reqCode) {

        String message = "";
        switch (reqCode) {
            case REQ_PERMISSION_CAMERA: {
                message = context.getString(R.string.m_permission_camera_rationale);
                break;
            }
            case REQ_PERMISSION_CONTACTS_FROM_S:
            case REQ_PERMISSION_CONTACTS_FROM_M: {
                message = context.getString(R.string.m_permission_contact_rationale);
                break;
            }
            case REQ_PERMISSION_LOCATION_FROM_G:
            case REQ_PERMISSION_LOCATION_FROM_I:
            case REQ_PERMISSION_LOCATION_FROM_F: {
                message = context.getString(R.string.m_permission_location_rationale);
                break;
            }
            case REQ_PERMISSION_STORAGE_FROM_P:
            case REQ_PERMISSION_STORAGE_FROM_D:
            case REQ_PERMISSION_STORAGE_FROM_A: {
                message = context.getString(R.string.m_permission_write_external_storage_rational);
                break;
            }
            case REQ_PERMISSION_ACCOUNT: {
                message = context.getString(R.string.m_permission_email_rationale);
                break;
            }
        }

        // Unlike getRationalMessage, this sets no button count or names, so the Bundle holds only
        // message and userdata.
        Bundle re = new Bundle();
        re.putString("message", message);
        re.putInt("userdata", reqCode);
        return re;
    }

    // ネイティブの端末の設定画面へ遷移します
    public static void showRationalDialog(Context context) {

        try {
            // Opens this app's system details page through a package: URI built from the context's
            // package name. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
            Intent intent =
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // If no activity handles the details page, falls back to the general application list.
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    // リクエストコードが定義された中に含まれるか
    public static boolean checkPermissionRequestCode(int reqCode) {

        // Accepts any code from REQ_BASE to REQ_MAX inclusive, 100 through 111, so 100 and 101
        // also return true although no constant above uses them.
        for (int i = REQ_BASE; i <= REQ_MAX; i++) {
            if (i == reqCode) {
                return true;
            }
        }
        return false;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////
}
