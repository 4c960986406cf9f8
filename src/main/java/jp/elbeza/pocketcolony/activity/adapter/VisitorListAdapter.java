/*
 * Backs a list view of visitor entries, drawing each row from a VisitorlistM.VisitorList that is
 * shared by reference with the caller and changed in place. An entry flagged ui_loader is shown as
 * a loading row, and binding it starts a background request for the next page using the stored
 * rowno. On success the UI thread removes the last entry, appends the fetched entries, adds a new
 * loader entry if more pages remain, and refreshes the list. The isLoadingNext flag, guarded by
 * the adapter's lock, keeps a single page request in flight. Newly inflated rows are sized from a
 * 640-unit-wide design scaled to the screen width.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.VisitorListHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.service.social.VisitorlistM;
import jp.elbeza.pocketcolony.service.social.VisitorlistThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.view.PortraitView;

/**
 * 来訪者用アダプター
 */
public class VisitorListAdapter extends BaseAdapter {

    // 経過時間計算の基準時刻.
    public long now;
    
    // string array
    public String[] actionNames;
    
    // データ
    private VisitorlistM.VisitorList visitors;
    
    // flag for synchronized
    private boolean isLoadingNext;
    
    // 親Activity.
    private Activity activity;
    
    /**
     * Obtained from the activity's layout inflater service in the constructor.
     */
    private LayoutInflater inflater;

    // キャッシュ.
    private ImageCacheManager cacheManager;

    private VisitorListHandler handler;


    /**
     * Screen width divided by 640, so design units become pixels; with a 1080-pixel-wide screen
     * this is 1.6875, and a 111-unit height becomes (int)187.3 = 187 px.
     */
    private double SCR_WIDTH = 0;
    /**
     * Scratch references reused by changeLayoutFit; they hold only the views of the most recently
     * inflated row.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout ll;
    private TextView tv;
    private Button btn;
    private ImageView img;

    /**
     * Keeps the same VisitorList object it is given, so the later page appends and rowno updates
     * are visible to whoever else holds it.
     */
    public VisitorListAdapter(Activity activity, VisitorlistM.VisitorList visitors, ImageCacheManager manager, VisitorListHandler handler) {
    	super();
    	this.activity = activity;
    	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflater = inflater;
        this.cacheManager = manager;
        this.visitors = visitors;
        this.isLoadingNext = false;
        this.now = System.currentTimeMillis();
        
        actionNames = activity.getResources().getStringArray(R.array.a_visitor_action);
        this.handler = handler;
        
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth/640D;
    }
    
    @Override
    public int getCount() {
        // Null data, a null list or an empty list all count as zero rows.
        return (visitors == null || visitors.visitorList == null || visitors.visitorList.size() == 0) ? 0 : visitors.visitorList.size();
    }

    @Override
    public Object getItem(int position) {
        if(visitors == null || visitors.visitorList == null || visitors.visitorList.size() == 0) return null;
        // Out-of-range positions give null, which getView treats as "leave the row unbound".
        if(position < 0 || position >= visitors.visitorList.size()) return null;
        return visitors.visitorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id; it is not stable across page loads.
        return (visitors == null || visitors.visitorList == null || visitors.visitorList.size() == 0) ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Sizing runs only for newly inflated views; recycled views keep the sizes they got when
        // first created.
        if (view == null) {
            // ビューが生成されていない場合.
            view = inflater.inflate(R.layout.itm_helper_list, parent, false);
            changeLayoutFit(view);
        }

        // 項目データ.
        final VisitorlistM.Thread visitorModel = (VisitorlistM.Thread)getItem(position);
        // Returns the row as it was inflated or recycled, without binding any data.
        if(visitorModel == null) return view;
        
        // The loader entry is the placeholder at the end of a page; binding it is what triggers
        // the next page load.
        if (visitorModel.ui_loader) {
            synchronized (this) {
                // loader처리. 오직 한 번만 추가하동록.
                view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                view.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

                // The check and set happen under the lock because getView can be called again for
                // the same loader row while the request is still running; later calls just show
                // the spinner.
                if (isLoadingNext) return view;
                isLoadingNext = true;
            }
            // 다음페이지 로드를 위한 rpc호출
            final VisitorlistThread thread = new VisitorlistThread( "/rpc/social/visitorlist" );
            thread.addParam("rowcnt", VisitorListHandler.ROWCNT);
            // rowno comes from the previous response and tells the server where to continue.
            thread.addParam("rowno", visitors.rowno);
            thread.addParam("order", "desc");
            thread.setCompleteListener(new PocketColonyCompleteListener() {

                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // Runs for both successful and failed results, before either branch.
                    PocketColonyDirector.getInstance().processCommonData(result);

                    // This drops the last entry, assumed to be the loader row, on success only.
                    // After a failed request the loader row stays, so showing it again retries
                    // the page.
                    if( result.success ) {
                        // The list is changed and notifyDataSetChanged is called on the UI thread,
                        // where getCount and getView read the list; the listener is called from
                        // the request thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (VisitorListAdapter.this) {
                                    isLoadingNext = false;
                                }
                                visitors.visitorList.remove(visitors.visitorList.size()-1);
                                // If the result has no entries, nothing is appended and no new
                                // loader is added, so the list ends and paging stops.
                                VisitorlistM.VisitorList location = (VisitorlistM.VisitorList) result.getResultData();
                                if( location != null && location.visitorList != null && location.visitorList.size() > 0 ) {
                                    visitors.visitorList.addAll( location.visitorList );
                                    // A returned rowno of 0 or less means no further page, so no
                                    // loader entry is appended; for example rowno 40 adds a loader
                                    // and rowno 0 does not.
                                    if( location.rowno > 0 ) {
                                        VisitorlistM.Thread loader = new VisitorlistM.Thread();
                                        loader.ui_loader = true;
                                        visitors.visitorList.add(loader);
                                    }
                                }
                                // rowno and today's count are updated whenever data is returned,
                                // even if its list is empty.
                                if( location != null ) {
                                    visitors.rowno = location.rowno;
                                    visitors.todayVisitorCount = location.todayVisitorCount;
                                }
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (VisitorListAdapter.this) {
                                    isLoadingNext = false;
                                }
                                // Skips the error dialog when the activity is already closing.
                                if (!activity.isFinishing()) {
                                    activity.showDialog(
                                            58764,
                                            NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
            
        }
        else{
            // loader처리
            view.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            // Reset explicitly because a recycled view may last have shown a loader row.
            view.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
            
            // profile
            PortraitView profile = (PortraitView)view.findViewById(R.id.i_img_profile);
            // The image is loaded through the cache manager, keyed by the profile URL built from
            // targetMid.
            cacheManager.getFromUrl( ProfileImgUtil.getUrl(visitorModel.targetMid), profile.getPortraitImageView());
            // Comparing with the literal first makes a null status count as not a friend.
            profile.setFriend("friend".equals(visitorModel.status));

            TextView info = (TextView)view.findViewById(R.id.i_txt_nickname);
            info.setText(visitorModel.targetNickname);
            
            // 星座. 星座アイコンのリソースIDは連番.
            Drawable signImage = activity.getResources().getDrawable(visitorModel.targetStarSignid + 2131166768);
            // The icon side is 52 design units; on a 1080-pixel-wide screen this is (int)(1080 /
            // 640 * 52) = 87 px.
            int wh = (int)( PC_Variables.getDisplayMetrics(null).screenWidth / 640F * 52.0 );
            // setCompoundDrawables draws a drawable with the bounds it already has, so they must
            // be set first.
            signImage.setBounds( 0, 0, wh, wh );
            info.setCompoundDrawables(signImage, null, null, null);

            // FAR results show an absolute yyyy/MM/dd date; nearer ones show the relative text
            // from TimeUtil.getDateStr.
            TimeUtil.TimeAgo timeAgo = TimeUtil.getTimeAgo(now, visitorModel.actiondate);
            if (timeAgo.type == TimeUtil.TimeAgo.TimeAgoType.FAR) {
                ((TextView)view.findViewById(R.id.i_txt_date)).setText(DateFormat.format("yyyy/MM/dd", visitorModel.actiondate));
            } else {
                ((TextView)view.findViewById(R.id.i_txt_date)).setText(TimeUtil.getDateStr(timeAgo));
            }

            // action type
            TextView type = (TextView)view.findViewById(R.id.i_txt_action);
            // type is used directly as an index into the a_visitor_action string array loaded in
            // the constructor.
            type.setText(actionNames[visitorModel.type]);

            // Listeners are set again on every bind so that a recycled row acts on its current
            // entry and not the one it showed before.
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the director's current tab before the profile opens; the cast requires
                    // the hosting activity to be an AbsoluteActivity.
                    PocketColonyDirector.getInstance().setCurrentTab(37705);
                    // 프로필 열기
                    ((AbsoluteActivity)activity).fetchAndOpenProfileDialog(visitorModel.targetMid, false);
                }
                
            });
            view.findViewById(R.id.i_btn_visit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 상대방 행성으로 이동
                    handler.goToOtherUserPlanet( visitorModel.targetMid, visitorModel.targetNickname );
                }
            });
            
            // INVISIBLE rather than GONE keeps the harvest icon's space, so rows line up whether
            // or not it is shown.
            if( visitorModel.canharvest ) view.findViewById(R.id.i_img_harvest).setVisibility(View.VISIBLE);
            else view.findViewById(R.id.i_img_harvest).setVisibility(View.INVISIBLE);
        }


        return view;
    }

    public static final int DEFAULT_ICON_VIEW_SIZE = 45;
    public static final int DEFAULT_ICON_SIZE = 64;


    // 画面幅に合わせてレイアウトを調整
    private void changeLayoutFit(View v){

        ll = (LinearLayout)v.findViewById(R.id.i_lay_data);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // The data row is 111 design units tall, with 15-unit side margins and 10-unit top and
        // bottom margins.
        fllp.height = (int) (SCR_WIDTH*111);
        fllp.setMargins((int)(SCR_WIDTH*15), (int)(SCR_WIDTH*10), (int)(SCR_WIDTH*15), (int)(SCR_WIDTH*10));
        ll.setLayoutParams(fllp);

        PortraitView pv = (PortraitView)v.findViewById(R.id.i_img_profile);
        lllp = (LinearLayout.LayoutParams)pv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH*86);
        lllp.height = (int) (SCR_WIDTH*86);
        lllp.setMargins(0, (int)(SCR_WIDTH*3), 0, (int)(SCR_WIDTH*3));
        pv.setLayoutParams(lllp);

        tv = (TextView)v.findViewById(R.id.i_txt_nickname);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH*260);
        lllp.height = (int) (SCR_WIDTH*48);
        lllp.setMargins((int)(SCR_WIDTH*18), 0, 0, 0);
        tv.setLayoutParams(lllp);
        // Text sizes are given in pixels so they follow the same screen-width scale as the layout
        // sizes.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*26));


        tv = (TextView)v.findViewById(R.id.i_txt_action);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int) (SCR_WIDTH*180);
        lllp.height = (int) (SCR_WIDTH*38);
        lllp.setMargins((int)(SCR_WIDTH*18), (int)(SCR_WIDTH*6), 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24));

        tv = (TextView)v.findViewById(R.id.i_txt_date);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.rightMargin = (int) (SCR_WIDTH*11);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*18));

        btn = (Button)v.findViewById(R.id.i_btn_visit);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width = (int) (SCR_WIDTH*70);
        fllp.height = (int) (SCR_WIDTH*78);
        fllp.leftMargin = (int)(SCR_WIDTH*5);
        fllp.rightMargin = (int)(SCR_WIDTH*5);
        fllp.topMargin = (int)(SCR_WIDTH*8);
        fllp.bottomMargin = (int)(SCR_WIDTH*8);

        fllp.rightMargin = 0;
        btn.setLayoutParams(fllp);
        // The sleep-mode check runs only when a row is inflated, so recycled rows keep the enabled
        // state they had when they were created.
        if( PocketColonyDirector.getInstance().getGoodSleepMode() ) btn.setEnabled(false);
        
        img = (ImageView)v.findViewById(R.id.i_img_harvest);
        fllp = (FrameLayout.LayoutParams)img.getLayoutParams();
        fllp.width = (int) (SCR_WIDTH*33);
        fllp.height = (int) (SCR_WIDTH*33);
        img.setLayoutParams(fllp);

        // The loading row gets the same height and margins as the data row, so switching between
        // the two keeps the row height the same.
        ll = (LinearLayout)v.findViewById(R.id.i_lay_loading);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.height = (int) (SCR_WIDTH*111);
        fllp.setMargins((int)(SCR_WIDTH*15), (int)(SCR_WIDTH*10), (int)(SCR_WIDTH*15), (int)(SCR_WIDTH*10));
        ll.setLayoutParams(fllp);

    }
}
