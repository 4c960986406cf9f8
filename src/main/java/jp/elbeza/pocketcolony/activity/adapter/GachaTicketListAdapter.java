/*
 * Backs a paged list of gacha tickets, where each row shows the ticket name, its formatted expiry
 * time and an icon. The caller's list is expected to end with a placeholder item whose ui_loader
 * flag is set. When that row is drawn, getView asks GachaThread for the next page using two row
 * cursors and a count. The callback swaps the placeholder for the new items, adds a fresh
 * placeholder while either cursor can still advance, and refreshes the list. The cursors, the
 * total count and the loading flag are shared between getView and that callback.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class GachaTicketListAdapter extends BaseAdapter {

    /**
     * The caller's list itself is kept and mutated in place by the page callback, not copied.
     */
    private List<GachaM.TicketListResultData.Item> data;
    private Activity activity;
    private LayoutInflater inflater;
    private ImageCacheManager cacheManager;
    /**
     * Both row cursors come from the previous page response; -1 on both means no page is left to
     * request.
     */
    private long mLastRowNo;
    private long mLastBRowNo;
    private int mBRowCnt;
    /**
     * Total ticket count reported by the last page. It is only compared with the list size once
     * both cursors are -1.
     */
    private int mTotalCnt = 0;
	private boolean isCollabo;
    /**
     * Set while a page request is in flight so that redrawing the placeholder row does not start a
     * second request.
     */
    private boolean mLoading = false;

    private static final String DATE_FORMAT	= "yyyy/MM/dd HH:mm:ss";
    private SimpleDateFormat sdf        = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

    /**
     * Page size passed as the first argument to GachaThread.ticketList.
     */
    private static final int RECORED_PER_PAGE = 10;

    @SuppressWarnings("unchecked")
	public GachaTicketListAdapter(Activity activity, List<GachaM.TicketListResultData.Item> data, long lastrowno, ImageCacheManager cacheManager, boolean isCollabo, long lastbrowno, int browcnt) {
        this.activity = activity;
        this.data = data;
        this.mLastRowNo = lastrowno;
        this.cacheManager = cacheManager;
        this.inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.mLastBRowNo = lastbrowno;
        this.mBRowCnt = browcnt;
		this.isCollabo = isCollabo;

    }

    @Override
    public int getCount() {
        if (data == null) { return 0; }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        if (data == null) { return null; }
        if (position < 0 || position >= data.size()) { return null; }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (data == null) { return 0L; }
        if (position < 0 || position >= data.size()) { return 0L; }
        // The ticket id doubles as the row id.
        return data.get(position).ticketid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_gacha_ticket_list, parent, false);
            convertView = fitLayout(convertView);

            viewHolder = new ViewHolder();

            // data form
            viewHolder.layData = convertView.findViewById(R.id.i_lay_data);
            viewHolder.layLoading = convertView.findViewById(R.id.i_lay_loading);
            // Collaboration lists use a different image view from the same row layout, and
            // fitLayout shows only the one that matches.
            if(isCollabo){
                viewHolder.imgTicket = (ImageView)convertView.findViewById(R.id.i_img_gacha_ticket_mymelo);
            }else{
                viewHolder.imgTicket = (ImageView)convertView.findViewById(R.id.i_img_gacha_ticket);
            }
            viewHolder.txtTitle = (TextView)convertView.findViewById(R.id.i_txt_title);
            viewHolder.txtSubTitle = (TextView)convertView.findViewById(R.id.i_txt_subtitle);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // getItem returns null for an out-of-range position, and the recycled view is then
        // returned unfilled.
        GachaM.TicketListResultData.Item item = (GachaM.TicketListResultData.Item)this.getItem(position);
        if (item == null) {
            return convertView;
        }

        // loader
        if (item.ui_loader) {
            viewHolder.layLoading.setVisibility(View.VISIBLE);

            PocketColonyDirector pcd = PocketColonyDirector.getInstance();
            // 0 is used for normal tickets. Collaboration lists send 3 when the badge reports more
            // than one collaboration entry, and 2 otherwise.
            int ticketType = 0;
            if (isCollabo) {
            	if (pcd.getBadge().gcollabolist != null && pcd.getBadge().gcollabolist.length > 1) {
            		ticketType = 3;
            	} else {
            		ticketType = 2;
            	}
            }

            // -1 means the server reported no further page on that cursor; a page is fetched
            // while either cursor has more.
            if(mLastRowNo != -1 || mLastBRowNo != -1){
	            // Returns the placeholder row as it is while a request is pending.
	            if (mLoading) { return convertView; }
	            mLoading = true;
	            GachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, ticketType, mLastBRowNo, mBRowCnt, new PocketColonyListener((AbsoluteActivity)activity, false) {
	                @SuppressWarnings("unchecked")
	                @Override
	                protected void onComplete(final JsonResultModel result, final Object obj) {
	                    activity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            // Runs on the UI thread, so data is only changed there. A failed
	                            // result just clears the flag and leaves the placeholder in place.
	                            mLoading = false;
	                            if (result.isSuccess()) {
	                                if (obj == null) { return; }

	                                // Drops the trailing placeholder before appending, which
	                                // assumes it is still the last element.
	                                data.remove(data.size() - 1);

	                                GachaM.TicketListResultData data1 = (GachaM.TicketListResultData)obj;

	                                mLastRowNo = data1.rowno;
	                                mLastBRowNo = data1.browno;
	                                mBRowCnt = data1.browcnt;
	                                mTotalCnt = data1.cnt;

	                                if (data1.items != null) {
	                                for (GachaM.TicketListResultData.Item item : data1.items) {
	                                    data.add(item);
	                                }
	                                }

	                                // Example: a response with rowno -1 and browno 20 still gets a
	                                // placeholder, so reaching the end of the list loads again.
	                                if (mLastRowNo >= 0 || mLastBRowNo >= 0) {
	                                    GachaM.TicketListResultData.Item item1 = new GachaM.TicketListResultData.Item();
	                                    item1.ui_loader = true;
	                                    data.add(item1);
	                                }

	                                GachaTicketListAdapter.this.notifyDataSetChanged();
	                            }
	                        }
	                    });
	                }
	            });
	            return convertView;
            }
            else {
            	// Both cursors are exhausted. If the list size equals the reported total, the
            	// placeholder row is left showing the loading view.
            	if (data.size() == mTotalCnt) {
                	return convertView;
            	}

            	// When the list holds more than the total, the extra last element (the
            	// placeholder) is removed and the list redrawn.
            	if (data.size() > mTotalCnt) {
                	data.remove(data.size() - 1);
                	GachaTicketListAdapter.this.notifyDataSetChanged();
                	return convertView;
                }
            }
        }

        viewHolder.layData.setVisibility(View.VISIBLE);
        viewHolder.layLoading.setVisibility(View.GONE);

        // title
        viewHolder.txtTitle.setText(item.ticketname);

        // content
        viewHolder.txtSubTitle.setText(this.activity.getString(R.string.f_gacha_ticket_date, sdf.format(item.expiretime)));

        if(isCollabo){ // collabo
            this.cacheManager.findFromLocal("ja/image2/shop/disneycollaboticket/icon_mickey_ticket@2x.png", viewHolder.imgTicket, false);
        }else{
            if (item.ticketid == 28) {
                viewHolder.imgTicket.setBackgroundResource(R.drawable.ico_gacha_ticket_beginner);
            }
            else {
                viewHolder.imgTicket.setBackgroundResource(R.drawable.ico_gacha_ticket);
            }
        }

        // OnClickListener
        convertView.setOnClickListener(layClicker);

        return convertView;
    }

    private View fitLayout(View scr)
    {
        // Sizes are designed for a 640-pixel-wide screen and scaled by screen width. For example,
        // at 1080 px k is 1.6875, so the 112 ticket frame becomes 189 px and the 2 margin becomes
        // 3 px.
        double k = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

        int m;

        // frame layout

        // data
        View v = scr.findViewById(R.id.i_lay_data);
        m = (int)(2 * k);
        LayoutUtil.setMargin(LayoutType.FRAME, v, m, m, m, m);

        // linear layout

        // ticket shape
        v = scr.findViewById(R.id.i_lay_gacha_ticket);
        int ml = (int)(4 * k);
        int mt = (int)(5 * k);
        int s = (int)(112 * k);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, v, ml, mt, ml, mt, s, s);

        if(isCollabo){
            v = scr.findViewById(R.id.i_img_gacha_ticket_mymelo);
            LayoutUtil.setSize(LayoutType.LINEAR, v, (int)(136 * k), (int)(118 * k));
            LayoutUtil.setMargin(LayoutType.LINEAR, v, m, m, m, m);
            v.setVisibility(View.VISIBLE);
        }else{
            // ticket image
            v = scr.findViewById(R.id.i_img_gacha_ticket);
            LayoutUtil.setSize(LayoutType.RELATIVE, v, (int)(72 * k), (int)(88 * k));
            v = scr.findViewById(R.id.i_lay_gacha_ticket);
            v.setVisibility(View.VISIBLE);
        }

        // subtitle
        v = scr.findViewById(R.id.i_txt_subtitle);
        LayoutUtil.setSize(LayoutType.LINEAR, v, (int)(318 * k), (int)(38 * k));

        // text
        ((TextView) scr.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * k));
        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * k));
        // Here v is still the subtitle view, so the 20-unit text size and the right padding both
        // apply to it.
        v.setPadding(0, 0, (int)(10 * k), 0);

        return scr;
    }

    /**
     * Clicking a row only plays a sound effect; the shared listener does nothing else.
     */
    private View.OnClickListener layClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
        }
    };

    /**
     * Cached per inflated row through setTag, so recycled views skip the findViewById lookups.
     */
    class ViewHolder {
        View        layData;    // data view
        View        layLoading; // loading view
        ImageView   imgTicket;
        TextView    txtTitle;
        TextView    txtSubTitle;
    }
}
