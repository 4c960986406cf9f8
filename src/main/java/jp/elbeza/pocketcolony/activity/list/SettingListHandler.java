/*
 * Builds and runs a settings menu screen as a list handler. initList pairs menu keys with display
 * names from string arrays, picks a menu order array by Variables.PHASE, drops two entries
 * according to startup menu flags, and stores the order in arrlist. SettingItemAdapter draws one
 * row per arrlist entry and turns entries without a display name into grey separator rows.
 * onItemClick compares the tapped entry with MenuId names to open another screen, show a dialog,
 * call the native layer or hand a result extra back to the caller. onActivityResult passes
 * drop-out, cache-clear and block-list outcomes back up, and initList must run before the adapter
 * or clicks read arrlist.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

// ! 設定画面のListHandler
public class SettingListHandler extends AbstractBaseListUIHandler {

  // ---------------------------------------------------
  // 定数
  // ---------------------------------------------------

  public static final double FONT_RATE = 0.039;
  public static final String ACCOUNT_DATA = "ACCOUNT_DATA";

  // インテントデータ
  public static final String INIT_CONFIG_SCREEN = "init";
  /**
   * Request code used when the block list screen is started for a result; onActivityResult
   * compares against it.
   */
  public static int SETTING_BLOCKLIST = 100;

  // ---------------------------------------------------
  // メンバ変数
  // ---------------------------------------------------

  enum MenuId {
    /**
     * The constant names are matched as plain strings against the entries of the layout arrays, so
     * a resource entry must spell a name exactly to get a click branch. CS_NONE, and any string
     * that is not a name here, falls to the final else of onItemClick and does nothing.
     */
    CS_NONE,
    CS_ACCOUNT,
    CS_EDIT_PROFILE,
    CS_MY_CODE,
    CS_TWITTER,
    CS_EDIT_WELCOME_MSG,
    CS_DONA,
    CS_VIPPOINT,
    CS_BONUS_STAMP_HIST,
    CS_TRASHBOX_HIST,
    CS_FLEAMARKET_HIST,
    CS_TORIKAEKKO_HIST,
    CS_CLEANING_HIST,
    CS_ONE_TO_ONE,
    CS_CHILD_LOCK,
    CS_NAGUSAME,
    CS_BLOCK_LIST,
    CS_MYBBS_SETUP,
    CS_JIBUNNEWS_SETUP,
    CS_GACHAROOM_SETUP,
    CS_KYUN_HIST,
    CS_EDIT_SOUND,
    CS_EDIT_NOTIFICATION,
    CS_HELP_PAGE,
    CS_FAQ,
    CS_INQUIRY,
    CS_NPCFRIEND,
    CS_POKEZUKAN,
    CS_POKECOLOGUIDE,
    CS_GALLERY,
    CS_POKECOLOFANSITE,
    CS_CACHE_CLEAR,
    CS_DROP_OUT,
    CS_LOGOUT,
  }

  /**
   * Ordered menu ids shown as rows, after filtering. It stays null until initList runs, and row
   * positions index it directly.
   */
  private String[] arrlist = null;

  // 設定メニューのキーと表示名
  private HashMap<String, String> settingMenuNameMap = null;

  // ---------------------------------------------------
  // 関数
  // ---------------------------------------------------

  @Override
  public void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID id, final Object... params) {
  }

  /**
   * Wraps the list content in a FrameLayout with a scaled top margin, for example 38 * 2.0 = 76 px
   * when mFactorSW is 2.0.
   */
  @Override
  public View getBody(final View subContent) {
    final FrameLayout.LayoutParams paramsSub = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    paramsSub.setMargins(0, (int) (38 * mFactorSW), 0, 0);
    final FrameLayout bodyLayout = new FrameLayout(getActivity());
    bodyLayout.addView(subContent, paramsSub);
    return bodyLayout;
  }

  /**
   * This screen supplies no header view, and getFooter and getTop below also return null.
   */
  @Override
  public View getHeader() {
    return null;
  }

  @Override
  public View getFooter() {
    return null;
  }

  @Override
  public View getTop() {
    return null;
  }

  /**
   * Builds the bottom area, which holds a single centered version label.
   */
  @Override
  public View getBottom() {
    // layoutの生成
    final FrameLayout original = new FrameLayout(getActivity());
    final FrameLayout.LayoutParams params11 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params11.setMargins(0, (int) (10 * mFactorSW), 0, (int) (20 * mFactorSW));
    final TextView versionTextView = new TextView(getActivity());
    // The label height scales with the screen factor: 40 * 1.5 gives 60 px.
    final FrameLayout.LayoutParams params12 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * mFactorSW));
    params12.gravity = Gravity.CENTER;
    versionTextView.setGravity(Gravity.CENTER);
    versionTextView.setTextColor(Color.BLACK);
    // The size is in raw pixels, and the int cast truncates it: 18 * 1.5 gives 27 px.
    versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * mFactorSW));
    original.addView(versionTextView, params12);

    // バージョン取得
    final CommonServiceLocator serviceLocator = CommonServiceLocator.getInstance();
    // Formats the version string resource with the installed app's versionName.
    final String version = getString(R.string.f_setting_versionname, serviceLocator.getAppInfo().versionName);

    String str = "";
    // Outside phase "R", the label starts with the stored LAST_LOGIN_ENV_KEY preference, or
    // nothing when it is unset, and ends with the git number and last-update strings. In phase "R"
    // it shows only the version.
    if (!Variables.PHASE.equals("R")) {
      str = ResourcesUtil.loadStringPreference("LAST_LOGIN_ENV_KEY", "");
      final String gitno = getString(R.string.f_setting_gitno, getString(R.string.GIT_NO), getString(R.string.GIT_LASTUPDATE));
      versionTextView.setText(str + version + gitno);
    } else {
      versionTextView.setText(version);
    }

    return original;
  }

  @Override
  public Bitmap getTitleBitmap() {
    // Decodes a fresh bitmap from resources on every call.
    return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_setting);
  }

  @Override
  public boolean handleButtons(final View v) {
    return false;
  }

  @Override
  public void finalize() {
  }

  @Override
  public void initList(final ListView lv, final Bundle savedInstanceState) {
    // The same opaque light grey is used for separator rows in the adapter, so separators blend
    // with the background.
    setBackgroundColor(0xFFF2F2F2);

    // バージョン取得
    final CommonServiceLocator serviceLocator = CommonServiceLocator.getInstance();
    getString(R.string.f_setting_versionname, serviceLocator.getAppInfo().versionName);

    // Keys and display names are paired by index. When the arrays differ in length, the extra
    // entries are ignored: with 30 keys and 28 values, the last two keys get no name and show as
    // separator rows. If a key repeats, the later value replaces the earlier one.
    final String[] keys = getResources().getStringArray(R.array.a_setting_keys);
    final String[] values = getResources().getStringArray(R.array.a_setting_values);
    settingMenuNameMap = new HashMap<String, String>();
    for (int i = 0; i < Math.min(keys.length, values.length); ++i) {
      settingMenuNameMap.put(keys[i], values[i]);
    }

    final List<String> list = new ArrayList<String>();
    final String[] layoutids;
    // The row order comes from one of two arrays, chosen by whether PHASE equals "R".
    if (Variables.PHASE.equals("R")) {
      layoutids = getResources().getStringArray(R.array.a_setting_layout_real);
    } else {
      layoutids = getResources().getStringArray(R.array.a_setting_layout_test);
    }
    for (int i = 0; i < layoutids.length; ++i) {
      // スタートアップのメニュー設定でOFFのメニューは追加しない
      boolean m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.fansitelink;
      if (m == false && layoutids[i].equals(MenuId.CS_POKECOLOFANSITE.name())) {
        // m が false=メニューOFFなので追加しない
      } else if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.sukiquest == false && layoutids[i].equals(MenuId.CS_KYUN_HIST.name())) {
        // 表示設定がされていないので表示しない
      } else {
        list.add(layoutids[i]);
      }
    }
    // Freezes the filtered order into an array, so getCount, getItem and onItemClick all see the
    // same positions.
    arrlist = list.toArray(new String[list.size()]);

    // The adapter is installed only after arrlist and the name map are filled, so its first
    // getCount already returns the final row count.
    setNewListData(new SettingItemAdapter());
  }

  /**
   * Returns true when the result is consumed here; other results go to the base class.
   */
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugManager.printLog("SettingListHandler::onActivityResult");

    // When the block list reports BLOCKLIST_CLOSED, this settings activity also finishes. Any
    // other result code for this request falls through to the base class.
    if (requestCode == SETTING_BLOCKLIST) {
      DebugManager.printLog("SETTING_BLOCKLIST ... ");
      if (resultCode == SettingBlockListHandler.BLOCKLIST_CLOSED) {
        getActivity().finish();
        return true;
      }
    }
    else if (requestCode == 37776) {
      DebugManager.printLog("----- REQ_CODE_SETTING_DROP ----");
      // The caller gets RESULT_OK with ba_unregist set only when the returned extras carry
      // ba_unregist as true. In every case, even with null data, this request code is consumed
      // here and never reaches the base class.
      if (data != null) {
        Bundle resultdata = data.getExtras();
        if (resultdata != null) {
          boolean unreg = resultdata.getBoolean("ba_unregist", false);
          if (unreg) {
            // 退会結果を返す
            Intent itt = new Intent();
            itt.putExtra("ba_unregist", true);
            setResult(Activity.RESULT_OK, itt);
            finish();        
          }
        }
      }
      return true;
    } 
    else if (requestCode == 37777) {
      DebugManager.printLog("----- REQ_CODE_SETTING_CACHE_CLEAR ----");
      // Works like the drop-out case: ba_cache_clear set to true in the returned extras is passed
      // on with RESULT_OK and closes this screen, and the request is consumed whatever data comes
      // back.
      if (data != null) {
        Bundle resultdata = data.getExtras();
        if (resultdata != null) {
          boolean cache_clear = resultdata.getBoolean("ba_cache_clear", false);
          if (cache_clear) {
            // キャッシュクリア実行
            Intent itt = new Intent();
            itt.putExtra("ba_cache_clear", true);
            setResult(Activity.RESULT_OK, itt);
            finish();        
          }
        }
      }
      return true;
    } 

    // Request codes not matched above, such as other request codes started elsewhere, are left to
    // the base handler.
    return super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Reads arrlist and settingMenuNameMap from the enclosing handler rather than keeping its own
   * copy.
   */
  public class SettingItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public SettingItemAdapter() {
      super();

      // The inflater is fetched once per adapter and reused for every new row.
      mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // With no list built yet, the ListView shows zero rows, so getItem and getView are not asked
      // for any position.
      if (arrlist == null) {
        return 0;
      } else {
        return arrlist.length;
      }
    }

    @Override
    public Object getItem(int position) {
      // Returns the display name for the row. An empty string stands for a null id or an id with
      // no mapped name, and getView draws that as a separator.
      if (arrlist == null) {
        return null;
      }

      String layout_id = arrlist[position];

      if (layout_id == null) {
        return "";
      }

      String menu_name = settingMenuNameMap.get(layout_id);

      if (menu_name == null) {
        return "";
      }

      return menu_name;
    }

    @Override
    public long getItemId(int position) {
      // The row id is simply the row position.
      if (arrlist == null) {
        return 0;
      }

      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      String label = (String) getItem(position);

      // Recycled rows are reused. Both branches below reset the margins, background and height on
      // every call, so settings left by a recycled separator or item row do not carry over.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.itm_setting_main, parent, false);
      }

      // 線の隙間
      View line = convertView.findViewById(R.id.icn_line_setting);
      FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) line.getLayoutParams();

      // Separator row: the divider line is flush left, the background is grey, and the height is
      // 70 * mFactorSW.
      if (label.equals("")) {
        parms.setMargins(0, 0, 0, 0);
        line.setLayoutParams(parms);

        // 背景色
        ViewGroup.LayoutParams rowParams = convertView.getLayoutParams();
        convertView.setBackgroundColor(0xFFF2F2F2);

        // アイテムのheightサイズ
        rowParams.height = (int) (70 * mFactorSW);
        convertView.setLayoutParams(rowParams);
      } else {

        // 前の項目が区切りでなければ線を字下げする
        boolean flag = false;
        // The divider is indented by 33 * mFactorSW only when the previous row is a real item; the
        // first row and any row after a separator get a full-width line. For rows [Account,
        // Profile, "", Help], Account is flush, Profile is indented, the separator is flush and
        // Help is flush.
        int new_position = position - 1;

        if (new_position >= 0) {
          String before_label = (String) getItem(new_position);

          if (!before_label.equals("")) {
            flag = true;
          }
        }

        if (flag) {
          parms.setMargins((int) (33 * mFactorSW), 0, 0, 0);
          line.setLayoutParams(parms);
        } else {
          parms.setMargins(0, 0, 0, 0);
          line.setLayoutParams(parms);
        }

        // 背景色
        ViewGroup.LayoutParams rowParams = convertView.getLayoutParams();
        // Menu rows are white and 86 * mFactorSW tall, which sets them apart from the 70-unit grey
        // separators.
        convertView.setBackgroundColor(0xFFffffff);

        // アイテムのheightサイズ
        rowParams.height = (int) (86 * mFactorSW);
        convertView.setLayoutParams(rowParams);
      }

      // タイトル
      TextView title = (TextView) convertView.findViewById(R.id.title_setting);
      title.setText(label);

      LinearLayout.LayoutParams settingtitle_parms = (LinearLayout.LayoutParams) title.getLayoutParams();
      // The 33-unit left margin lines the title up with the indented divider, and 28 units push it
      // down within the row.
      settingtitle_parms.setMargins((int) (33 * mFactorSW), (int) (28 * mFactorSW), 0, 0);
      title.setLayoutParams(settingtitle_parms);
      // Text size is in pixels: 25 * 2.0 gives 50 px.
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mFactorSW));

      return convertView;
    }
  }

  /**
   * Dispatches on the string stored at this position in arrlist, in the same order the adapter
   * drew the rows.
   */
  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    String layoutid = arrlist[position];

    if (layoutid == null) {
      return;
    }

    // Most branches open CommonListActivity with comlistid choosing the screen. Some also pass
    // comlisttype TYPE_NONE_LIST, and those branches fall through to the selection reset at the
    // end.
    if (layoutid.equals(MenuId.CS_ACCOUNT.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_ACCOUNT);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_EDIT_PROFILE.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_EDIT_PROFILE);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_MY_CODE.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_MY_CODE);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_TWITTER.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_TWITTER_SETUP);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_EDIT_WELCOME_MSG.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_WELCOME_MSG);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_DONA.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_DONAHISTORY_LIST);
      startActivity(intent);
    } else if(layoutid.equals(MenuId.CS_VIPPOINT.name())) {
      // The history URL is built by appending a path to the startup webUrl and shown through
      // showDialog with id 58825. The early return skips the selection reset.
      String url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + "/appevent/vip_point/history.html";
      
      Bundle bundle = new Bundle();
      bundle.putString("url", url);
      bundle.putBoolean("mutebgm", false);
      bundle.putBoolean("close_when_backpressed", true);
      bundle.putBoolean("from_donashop", false);
      showDialog(58825, bundle); 
      return;
    } else if (layoutid.equals(MenuId.CS_BONUS_STAMP_HIST.name())) {
      // This screen does not open the history itself: it hands ba_bs_hist back to the calling
      // activity and closes, leaving the caller to act on it.
      Intent itt = new Intent();
      itt.putExtra("ba_bs_hist", true);
      setResult(Activity.RESULT_OK, itt);
      finish();
      return;
    } else if (layoutid.equals(MenuId.CS_TRASHBOX_HIST.name())) {
      // ゴミ箱履歴一覧に遷移
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_TRASHBOX_HISTORY_LIST);
      startActivity(intent);
    } else if(layoutid.equals(MenuId.CS_FLEAMARKET_HIST.name())) {
      
      // フリマの履歴を表示させる
      this.finish();
      // フリマに飛ばす
      JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_FLEAMARKET_HISTORY.value(), "");
      return;
    } else if(layoutid.equals(MenuId.CS_TORIKAEKKO_HIST.name())) {
      final String url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + "/appevent/trade/history/index.html";
      
      // Trade history opens as a web page in CustomWebViewActivity, using the same webUrl prefix
      // as the VIP point history.
      Intent intent = new Intent(getBaseContext(), CustomWebViewActivity.class);
      intent.putExtra("url", url);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_CLEANING_HIST.name())) {
      // おそうじ履歴一覧に遷移
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_CLEANING_HISTORY_LIST);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_ONE_TO_ONE.name())) {
      // Starts the one-to-one talk screen and closes settings, so going back from that screen does
      // not return here.
      startActivity(OneToOneTalkActivity.newIntent(getActivity()));
      this.finish();
    } else if (layoutid.equals(MenuId.CS_CHILD_LOCK.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_CHILD_LOCK);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_MYBBS_SETUP.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_MYBBS_SETUP);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_JIBUNNEWS_SETUP.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_JIBUNNEWS_SETUP);
      startActivity(intent);
    } else if( layoutid.equals(MenuId.CS_GACHAROOM_SETUP.name())){
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_GACHAROOM_SETUP);
      startActivity(intent);
    }else if (layoutid.equals(MenuId.CS_KYUN_HIST.name())) {
      // スキクエストの履歴画面を開く
      this.finish();
      JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUKIQIEST_HISTORY.value(), "");
    } else if (layoutid.equals(MenuId.CS_NAGUSAME.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_NAGUSAME);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_BLOCK_LIST.name())) {
      // ブロックリスト
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.BLOCK_LIST);
      // With the flag enabled, the block list is started for a result under SETTING_BLOCKLIST, so
      // onActivityResult can close settings when it reports BLOCKLIST_CLOSED. Otherwise no result
      // comes back here.
      if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
        startActivityForResult(intent, SETTING_BLOCKLIST);
      } else {
        startActivity(intent);
      }
    } else if (layoutid.equals(MenuId.CS_EDIT_SOUND.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_EDIT_SOUND);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_EDIT_NOTIFICATION.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_PUSH_COMMON);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_HELP_PAGE.name())) {
      final Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
      intent.putExtra("help", true);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_FAQ.name())) {
      final Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
      intent.putExtra("faq", true);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_INQUIRY.name())) {
      // 最新のユーザーデータ取得
      PocketColonyDirector.getInstance().fetchMyUserProfileData(null);

      if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.newcsform == true) {
        final Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
        startActivity(intent);
      } else {
        Bundle bundle = new Bundle();
        bundle.putInt("userdata", 58786);
        showDialog(58786, bundle);
      }
    } else if (layoutid.equals(MenuId.CS_NPCFRIEND.name())) {
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_NPC_AS_FRIEND);
      startActivity(intent);
    } else if (layoutid.equals(MenuId.CS_POKECOLOGUIDE.name())) {
      
      final Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
      intent.putExtra("pokecologuide", true);
      startActivity(intent);
      
    } else  if (layoutid.equals(MenuId.CS_GALLERY.name())){
      
      // アルバムビューワーに遷移をさせる
      JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GALLERY.value(), "");
      getActivity().finish();
      
    } else if (layoutid.equals(MenuId.CS_POKECOLOFANSITE.name())) {
      
      // ポケコロファンサイトを表示させる
      final Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
      intent.putExtra("pokecolofansite", true);
      startActivity(intent);
      
    } else if(layoutid.equals(MenuId.CS_CACHE_CLEAR.name())) {
      // キャッシュクリア
      // CommonListActivityに遷移
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_CACHE_CLEAR);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      // Started for a result under 37777, which onActivityResult matches to relay ba_cache_clear.
      startActivityForResult(intent, 37777);
    } else if(layoutid.equals(MenuId.CS_DROP_OUT.name())) {
      // 退会
      // CommonListActivityに遷移
      final Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
      intent.putExtra("comlistid", ListId.SETTING_DROP);
      intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
      // Started for a result under 37776, which onActivityResult matches to relay ba_unregist.
      startActivityForResult(intent, 37776);
    } else if(layoutid.equals(MenuId.CS_LOGOUT.name())) {
      // ログアウト
      
      // ログアウトログの送信
      ServiceLocator.getInstance().releaseWebSocketConnection(false);
      ServiceLocator.getInstance().sendLogoutLog(800);
      
      // チャットサーバーからも切断する
      CmsgServiceLocator.getInstance().registResetProcess();
      
      // ログアウト実行
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          
          DebugManager.printLog("-------- logout --------");
          JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DO_LOGOUT.value(), "");
          ServiceLocator.getInstance().doLogout();
          
          Intent itt = new Intent();
          itt.putExtra("ba_logout", true);
          setResult(Activity.RESULT_OK, itt);
          finish();        
          
        }
      }, 400);
    } else if (layoutid.equals(MenuId.CS_POKEZUKAN.name())) {
      // Like the bonus stamp branch, this only returns ba_pokezukan to the caller and closes.
      Intent itt = new Intent();
      itt.putExtra("ba_pokezukan", true);
      setResult(Activity.RESULT_OK, itt);
      finish();
      return;
    } else {
      // Ids with no branch, such as CS_NONE or a misspelled resource entry, are ignored without
      // resetting selection.
      return;
    }
    // Reached only by branches that did not return early, including the logout branch before its
    // delayed work runs.
    getListView().setSelected(false);

  }

  @Override
  public void onResume() {
    // The soft keyboard is kept hidden each time this screen returns to the foreground.
    super.onResume();
    DebugManager.printLog("debug03", " setting list onResume(");

    // ソフトキーボードを常に隠す
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }
}
