/*
 * Shows the server's list of muted users inside a framed list screen and lets the user unmute one
 * after confirming in a popup. initList attaches an empty-state view next to the list and starts
 * the first fetch from row 0. The fetch callback runs on the UI thread, updates the count label
 * and installs a new SettingMuteListAdapter over the returned rows. Confirming an unmute in the
 * popup sends a request that, on success, lowers the count and removes the row from the shared
 * list in place. The callbacks use listView and i_txt_count, which are only assigned in getBody.
 * Going back returns whether any unmute was sent.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.SettingMuteListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.social.TimelineThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

public class SettingMuteListHandler extends AbstractBaseListUIHandler
{
    //for listview
    public static final int ROWCNT = 20;

    /**
     * Assigned in getBody from the view passed in; the fetch callback installs the adapter on it
     * and the unmute callback refreshes that adapter.
     */
    private ListView listView = null;
    
    /**
     * Found in fitLayoutEmptyView inside the empty-state layout; a successful fetch sets it
     * visible.
     */
    private TextView listEmptyViewMessage;
    
    private LinearLayout.LayoutParams lllp;
    
    private ImageCacheManager cacheManager;
    
    //view
    private CommonListBodyView body = null;
    private LinearLayout ll;
    private FrameLayout.LayoutParams fllp;
    private FrameLayout.LayoutParams listFllp;
    private FrameLayout fl;
    private ImageView iv;
    
    private String[] searchTypeNames;
    private String searchWord = "";
    
    private Button btnOption;
    
    private EditText etsearch;
    private EditText mycodesearch;
    
    private RadioGroup rg;
    private RadioButton radioBtn;
    private RadioGroup.LayoutParams rglp;
    
    /**
     * Latest server result; its friendList backs the adapter, and the unmute callback edits that
     * list and totalcnt in place.
     */
    private FriendM listmute = null;
    /**
     * The unmute callback reads this field rather than the method argument, so it always refers to
     * the most recently started unmute.
     */
    private int muteUserId = -1;
    private int searchTypeIndex = 0;
    private View curTabButton = null;
    
    private boolean fromProfile = false;
    /**
     * Set as soon as an unmute request is sent, before its result is known, and returned to the
     * caller under "ba_b_unmuted" on back.
     */
    private boolean isUnmuted = false;
    
    /**
     * Created in getBody above the list; holds the formatted totalcnt text.
     */
    private TextView i_txt_count;
    
    private LinearLayout ll_topper_search;
    
    InputMethodManager imm;
    
    @Override
    public void initList(ListView lv, Bundle bundle) {
        
        // The same cache instance is handed to every adapter this handler creates.
        cacheManager = ImageCacheManager.getInstance(getActivity());
      
        //可変viewの設定(no data部分)
        RelativeLayout rl_loaderlayout = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_text, new LinearLayout(getBaseContext()), false);
        
        // The empty view fills the list's parent and starts hidden.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_loaderlayout.setLayoutParams(layoutParams);
        rl_loaderlayout.setVisibility(View.GONE);
        
        // Message text, margins and size are applied before the view is attached.
        fitLayoutEmptyView(rl_loaderlayout);
        
        ((ViewGroup)lv.getParent()).addView(rl_loaderlayout);
        
        // ListView now shows this layout in place of itself while it has no adapter or an empty
        // one; the first fetch follows.
        lv.setEmptyView(rl_loaderlayout);
        
        //一覧データ取得・設定
        fetchMuteUserList(0, null, true);
    }
    
    @Override
    public boolean onClosePressed()
    {
        closeActivity();
        
        return true;
    }
    
    @Override
    public boolean onBackPressed()
    {
        // The result intent lets the caller learn whether anything was unmuted on this screen.
        Intent intent = new Intent();
        intent.putExtra("ba_b_unmuted", isUnmuted);
        setResult(Activity.RESULT_OK,  intent);
        
        finish();
        // Slides opposite to an opening transition, so the screen leaves to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }
    
    @Override
    public boolean handleButtons(View view)
    {

        
        // Returns false for every view; this screen handles no buttons of its own.
        return false;
    }
    
    @Override
    public boolean handlePopupButtons(View body, int dialogType, Object param)
    {
        // Only dialog type 48776 with its positive button starts an unmute; param must be the
        // user's mid as an Integer, and it is unboxed. Every other case returns false.
        if(dialogType == 48776)
        {
            if (body.getId() == R.id.i_btn_positive)
            {
                _setUserUnMute((Integer)param);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public View getTop()
    {
        // With attachToRoot true, inflate returns the temporary FrameLayout wrapper, not the
        // layout root, so fitTopLayout searches children through that wrapper.
        View top = LayoutInflater.from(getBaseContext())
        .inflate(R.layout.hdr_common_list, new FrameLayout(
                getBaseContext()), true);
        
        top = fitTopLayout((FrameLayout) top);
        
        return top;
    }

    @Override
    public View getBottom()
    {
        // No bottom bar on this screen.
        return null;
    }

    @Override
    public View getHeader()
    {
        // No list header on this screen.
        return null;
    }
    
    /**
     * All sizes are scaled by mFactorSW; with a factor of 1.5 the margins become 60 px and the
     * text 39 px.
     */
    void fitLayoutEmptyView(View view)
    {
        listEmptyViewMessage = (TextView) view.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
        lllp.setMargins((int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (40 * mFactorSW), 0);
        listEmptyViewMessage.setLayoutParams(lllp);
        listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
        listEmptyViewMessage.setText(R.string.m_mute_list_no_user);
        listEmptyViewMessage.setGravity(Gravity.START);
        
        return;
    }
    
    /**
     * Scales the top strip's side margins and its three corner and edge images, and registers each
     * image's background with mRmpManager.
     */
    private View fitTopLayout(View layout)
    {
        // top size
        LayoutUtil.setMargin(LayoutType.FRAME, layout.findViewById(R.id.bg_popuplist_top), (int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
        
        ImageView iv = (ImageView) layout.findViewById(R.id.bg_popuplist_lt); // height
        LayoutUtil.setSize(LayoutType.LINEAR, iv, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        
        iv = (ImageView) layout.findViewById(R.id.bg_popuplist_mt); // height
        LayoutUtil.setSize(LayoutType.LINEAR, iv, -100000, (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        
        iv = (ImageView) layout.findViewById(R.id.bg_popuplist_rt); // height
        LayoutUtil.setSize(LayoutType.LINEAR, iv, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        
        return layout;
    }

    /**
     * Scales the bottom strip the same way as fitTopLayout, with 46-unit-high pieces instead of
     * 22.
     */
    private View fitFooterLayout(View layout)
    {
        // Include view.
        LayoutUtil.setMargin(LayoutType.FRAME, layout.findViewById(R.id.bg_popuplist_buttom), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), (int) (15 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW)); // size
        LayoutUtil.setSize(LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_mb), -100000, (int) (46 * mFactorSW)); // height
        LayoutUtil.setSize(LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW)); // size
        
        return layout;
    }
    
    @Override
    public View getFooter()
    {
        // With attachToRoot false, the layout root itself is returned, with layout params
        // generated from the temporary LinearLayout.
        View footer = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.ftr_common_list, new LinearLayout(
                            getBaseContext()), false);
        
        footer = fitFooterLayout(footer);
        
        return footer;
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
    }
    
    /**
     * A negative rowno returns at once, with no request and no loading indicator. With a listener,
     * the raw result goes to the caller and nothing here updates the UI or hides the loading
     * indicator. Without one, the built-in callback below fills the list.
     */
    public void fetchMuteUserList(final long rowno, final PocketColonyCompleteListener listener, boolean showWaitTag)
    {
        if (rowno < 0)
            return;

        if (listener != null)
        {
        	// Both branches send the same path and the same three parameters and differ only in
        	// the completion listener.
        	TimelineThread requestsThread = new TimelineThread("/rpc/social/timeline/mutelist");
            
            //パラメータの設定
            requestsThread.addParam("rowcnt", ROWCNT);
            requestsThread.addParam("rowno", rowno);
            requestsThread.addParam("order", "desc");
            
            requestsThread.setCompleteListener(listener);
            
            requestsThread.start();
        } else
        {
        	TimelineThread requestsThread = new TimelineThread("/rpc/social/timeline/mutelist");
            
            //パラメータの設定
            requestsThread.addParam("rowcnt", ROWCNT);
            requestsThread.addParam("rowno", rowno);
            requestsThread.addParam("order", "desc");

            requestsThread.setCompleteListener(new PocketColonyCompleteListener()
            {
                @Override
                public void onCompleteAction(final JsonResultModel result)
                {
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Loading is hidden first, whatever the outcome.
                            showLoading(false, "");
                            
                            if (result.success == true)
                            {
                            	// The count label is set from totalcnt of the new result.
                            	listmute = (FriendM) result.getResultData();
                            	
                            	i_txt_count.setText(getString(R.string.f_current_muted_user, listmute.totalcnt));
                                
                                if (listmute != null && listmute.items != null)
                                {
                                    // friendList and items now refer to the same list object, so
                                    // the loader row appended below is also in items.
                                    listmute.friendList = listmute.items;
                                    
                                    //readmore分を表示
                                    if (listmute.rowno > 0)
                                    {
                                    	FriendM.FriendItem obj = new FriendM.FriendItem();
                                        obj.ui_loader = true;
                                        listmute.friendList.add(obj);
                                    }
                                }
                                
                                // Called from inside a runnable already on the UI thread, so
                                // Activity.runOnUiThread runs this immediately.
                                runOnUiThread(new Runnable(){

                                    @Override
                                    public void run()
                                    {
                                        listEmptyViewMessage.setVisibility(View.VISIBLE);
                                        
                                        // A new adapter replaces any previous one on each
                                        // successful fetch.
                                        listView.setAdapter(new SettingMuteListAdapter(getActivity(), listmute, cacheManager, SettingMuteListHandler.this));
                                    }});
                                
                            } else
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Server failure shows the error text in a notification
                                        // dialog; the existing list is left unchanged.
                                        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                    }
                                });
                            }
                        }
                    });
                }
            });
            
            requestsThread.start();
        }
        
        // Showing the loader after start() is still ordered correctly, because the callback's
        // runOnUiThread posts to the UI thread and runs only after this method returns.
        if (showWaitTag)
            showLoading(true, "");
    }
    
    //ミュートを解除するユーザーを設定 -------------------------------------------------------------------------------

    private void _setUserUnMute(int mid)
    {
        // Set before the request completes, so a failed unmute is still reported to the caller as
        // true.
        isUnmuted = true;
        
        muteUserId = mid;
         
        //URLの作成
        String path = "/rpc/social/timeline/unmute";
        
        TimelineThread connector = new TimelineThread(path);
        connector.addParam("targetmid", muteUserId);
    
        connector.setCompleteListener(new PocketColonyCompleteListener()
        {
            @Override
            public void onCompleteAction(final JsonResultModel result)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (result.success == true)
                        {
                        	// The count drops by one locally, then the loop scans every row and
                        	// keeps the last one whose mid matches.
                        	listmute.totalcnt--;
                        	i_txt_count.setText(getString(R.string.f_current_muted_user, listmute.totalcnt));
                        	FriendM.FriendItem item = new FriendM.FriendItem();
                            for (FriendM.FriendItem obj : listmute.friendList)
                            {
                            	if (obj.mid == muteUserId)
                            		item = obj;
                            }
                            
                            // The row is removed and the adapter notified only when the item
                            // picked has a positive mid.
                            if (item != null && item.mid > 0)
                            {
                            	listmute.friendList.remove(item);
                            	
                            	((SettingMuteListAdapter)(listView.getAdapter())).notifyDataSetChanged();
                            }
                        } else
                        {
                            // On failure the list and count are left as they were.
                            showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                        
                        showLoading(false, "");
                    }
                });
            }
        });
        
        connector.start();
        
        // Loading is shown after start(); the UI-thread callback hides it in both outcomes.
        showLoading(true, "");
    }

    @Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}
    
	@Override
	public void finalize() {
	}

    @Override
    public Bitmap getTitleBitmap()
    {
        // The title bitmap is decoded again on every call.
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_mute_list);
    }

    @Override
    public View getBody(View view)
    {
        // The base class passes the list view here; the cast assumes it is a ListView.
        listView = (ListView)  view;
        
        setBackgroundColor(-1978883);

        mBtnHeaderBack.setVisibility(View.VISIBLE);
        
        // Only the content background of the common body view is shown; its top and bottom pieces
        // are hidden.
        body = new CommonListBodyView(getActivity(), ListId.MUTE_LIST, mRmpManager);
        body.setBgBottomVisibility(View.GONE);
        body.setBgTopVisibility(View.GONE);
        body.setBgContentVisibility(View.VISIBLE);
        
        // The content background gets a scaled 10-unit top and 5-unit bottom margin.
        ll = (LinearLayout)body.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.topMargin = (int) (10 * mFactorSW);
        fllp.bottomMargin = (int) (5 * mFactorSW);
        
        ll.setLayoutParams(fllp);
        
        // The count label and list column are built only when a list view was passed in.
        if (listView != null)
        {
            listView.setSelector(new ColorDrawable(0));
            listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            listView.setDividerHeight((int) (4 * mFactorSW));
            
            // A vertical column with a fixed-height count label on top and the list, weight 1,
            // filling the rest.
            ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The explicit width and height replace MATCH_PARENT and WRAP_CONTENT; at factor 1 the
            // label is 558 by 42 px.
            lllp.width = (int) (558 * mFactorSW);
            lllp.height = (int) (42 * mFactorSW);
            i_txt_count = new TextView(getActivity());
            i_txt_count.setBackgroundResource(R.drawable.bg_kensaku_info);
            i_txt_count.setTextColor(android.graphics.Color.parseColor("#ffffff"));
            i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
            i_txt_count.setGravity(Gravity.CENTER);
            ll.addView(i_txt_count, lllp);
            
            lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lllp.weight = 1;
            lllp.setMargins((int)(2 * mFactorSW), (int)(2 * mFactorSW), (int)(2 * mFactorSW), (int)(2 * mFactorSW));
            ll.addView(listView, lllp);
            
            listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.START | Gravity.TOP);
            // The column is inset 41 units on each side, 10 on top and 51 at the bottom, scaled by
            // mFactorSW.
            listFllp.setMargins((int) (41 * mFactorSW), (int) (10 * mFactorSW), (int) (41 * mFactorSW), (int) (51 * mFactorSW));
            body.addView(ll, listFllp);
        }
        
        return body;
    }
    
}
