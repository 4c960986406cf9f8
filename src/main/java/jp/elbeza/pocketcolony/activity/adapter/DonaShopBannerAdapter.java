/*
 * Supplies banner rows for a list or grid widget, repeating the banner list three times when there
 * are two or more banners, with position2Index wrapping each position back to a banner. Each row
 * shows the banner image, loaded from the server resource path, and, when the banner has a
 * positive end time, a countdown to that time measured against the director's system time. getView
 * inflates and sizes a row once and keeps its views in a ViewHolder. On every bind it cancels the
 * countdown the row was running and starts a new one, which is also stored per banner index in
 * countdownTimerList, created on the first timer.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.bill.BillM.BannerInfo;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;

public class DonaShopBannerAdapter extends BaseAdapter {

	 private Context mContext;
	 private LayoutInflater mLayoutInflater = null;
	 private List<BannerInfo> bannerList;
	 /**
	  * Keyed by banner index, not by position, so the three copies of a banner share one slot; a
	  * newer timer for the same index replaces the stored one without cancelling it here.
	  */
	 private SparseArray<CountDownTimer> countdownTimerList = null;
	 private ImageCacheManager imageManager=null;
	 
	 private static class ViewHolder {
	        private ImageView bannerImage;
	        private FrameLayout timerLayout;
	        private TextView timerText;
	        private CountDownTimer timer;
	 }
	 
	
	 public DonaShopBannerAdapter(Context context,ImageCacheManager manager, List<BannerInfo> blist) {
	        this.mContext = context;
	        this.imageManager = manager;
	        mLayoutInflater = LayoutInflater.from(context);
	        this.bannerList = blist;
	 }
	 
	 /**
	  * Maps a position in the repeated range back to a list index, e.g. with 4 banners position 9
	  * gives 9 % 4 = 1; an empty list gives 0 so the modulo never divides by zero.
	  */
	 private int position2Index(int position) {
	 	if ( bannerList.size() <= 0 ) 
	 		return 0;
	 	else
	 		return position % bannerList.size();
	 }
	 
	@Override
	public int getCount() {
		// With 0 or 1 banners the count is the list size, so a single banner is not repeated;
		// otherwise each banner appears three times, e.g. 4 banners give 12 positions.
		if ( bannerList.size() <= 1 )
			return bannerList.size();
		else
			return 3*bannerList.size();
	}
	
	/**
	 * Real number of banners, unlike getCount, which counts the repeated copies.
	 */
	public int getBannerNum() {
		return bannerList.size();
	}

	@Override
	public Object getItem(int position) {
		if ( bannerList.size() <= 0 )
			return null;
		
		return bannerList.get(position2Index(position));
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so the three copies of one banner get different ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

        // Only a new row is inflated and sized by fitLayout; a reused row keeps those sizes.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.itm_dona_shop_banner, null);
            
            holder = new ViewHolder();
            holder.bannerImage = (ImageView) convertView.findViewById(R.id.i_img_banner);
            holder.timerLayout = (FrameLayout) convertView.findViewById(R.id.i_lay_banner_timer_bg);
            holder.timerText = (TextView) convertView.findViewById(R.id.i_txt_timer);
            fitLayout(convertView);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image and the timer are rebound on every call, so a reused row drops the timer of
        // the banner it showed before.
        BannerInfo banner = (BannerInfo) getItem(position);
        if ( holder.timer != null ) {
        	holder.timer.cancel();
        	holder.timer = null;
        }
        // An end time of zero or less means the banner has no deadline, so the timer area is
        // hidden.
        if ( banner.endtime <= 0 ) {
        	holder.timerLayout.setVisibility(View.GONE);
        } 
        else {
        	holder.timerLayout.setVisibility(View.VISIBLE);
        	long servertime = PocketColonyDirector.getInstance().getSysTime();
        	// Milliseconds left, negative once the end time has passed; the platform
        	// CountDownTimer then calls onFinish at start, which shows zero.
        	long timeleft = banner.endtime - servertime;
        	showTimer (position2Index(position), timeleft, holder.timerText);
        	// Reads back the timer showTimer just stored under the same index, so the holder owns
        	// the timer that is now running for this row.
        	holder.timer = countdownTimerList.get(position2Index(position));
        }
      
        setShopBanner(banner.bannerurl,holder.bannerImage);
		return convertView;
	}
	
	private void setShopBanner(String url,ImageView view) {
		// Scales the image to exactly fit the view and keeps it out of the memory cache.
		DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false).build();
		
		String imageurl = PocketColonyDirector.getInstance().getServerResourcePath() + "/PocketColony/banner/donashop/"+url;
		imageurl = imageurl.replace(".png", "@2x.png");
		ImageLoader.getInstance().displayImage(imageurl,view,options);
	}
	
	private void showTimer (int position, long gap, final TextView dsttext) {
	   	// Ticks once a second for gap milliseconds, writing the remaining time into the given text
	   	// view.
	   	CountDownTimer timer = new CountDownTimer(gap, 1000) {
	       	@Override
	       	public void onTick(long millisUntilFinished) {
	       		// A row off the window (the screen closed, or a row the grid dropped) ends its
	       		// countdown; nothing else cancels it, and it would hold the row until the end time.
	       		if (!dsttext.isAttachedToWindow()) {
	       			cancel();
	       			return;
	       		}
	           	dsttext.setText(formatMillis(millisUntilFinished));
	       	}
	
	       	@Override
	       	public void onFinish() {
	       		// Shows "0:00:00" when the countdown runs out.
	       		dsttext.setText(formatMillis(0));
	       	}
		};
		timer.start();
	   if ( countdownTimerList == null ) countdownTimerList = new SparseArray<CountDownTimer>();
	   countdownTimerList.put(position, timer);
	}
	
	/**
	 * Formats as hours, then minutes and seconds padded to two digits; hours are not padded and
	 * negative input gets a leading "-". Example: 3,725,000 ms gives 1 hour, 125,000 / 60,000 = 2
	 * minutes and 5,000 / 1,000 = 5 seconds, so "1:02:05".
	 */
	private static String formatMillis(long millis) {
		StringBuilder sb = new StringBuilder(20);
		String sign = "";
		if (millis < 0) {
			sign = "-";
			millis = Math.abs(millis);
		}
		append(sb, sign, 0, (millis / (1000 * 60 * 60)));
		append(sb, ":", 2, (millis % (1000 * 60 * 60)) / (1000 * 60));
		append(sb, ":", 2, (millis % (1000 * 60)) / 1000);

		return sb.toString();
	}

	// Appends str followed by num, zero-padded to at least i digits
	private static void append(StringBuilder sb, String str, int i, long num) {
		sb.append(str);
		if (i > 1) {
			i -= 1;
			// Counts the digits after the first, lowering i for each. With i = 2 and num 5 one '0'
			// is left to add ("05"); with num 12 none is ("12"). With i = 0, as for hours, nothing
			// is padded.
			for (long rest = num; rest > 9 && i > 0; i--, rest = rest / 10);
			for (int j = 0; j < i; j++) {
				sb.append('0');
			}
		}
		sb.append(num);
	}
	
	private void fitLayout(View convertView) {
		// Scale from a 640-pixel-wide design, e.g. a 1080-pixel screen gives 1.6875, so the cell
		// becomes 1080 by 320 (190 × 1.6875 = 320.6, truncated).
		double SCR_WIDTH=PC_Variables.getDisplayMetrics(null).screenWidth/640.0;
		double scale = SCR_WIDTH;
		
		FrameLayout banner_cell = (FrameLayout)convertView.findViewById(R.id.i_lay_banner_cell);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, banner_cell, (int)(640*scale), (int)(190*scale));
		
		View bannerimg = convertView.findViewById(R.id.i_img_banner);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, bannerimg, -100000, -100000, -100000, -100000, (int)(540*scale), (int)(150*scale));
		
		View timerbg = convertView.findViewById(R.id.i_lay_banner_timer_bg);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, timerbg, -100000, (int)(5*scale), (int)(20*scale), -100000, (int)(186*scale), (int)(65*scale));
		
		TextView timer = (TextView)convertView.findViewById(R.id.i_txt_timer);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, timer, (int)(20*scale), -100000, -100000, (int)(10*scale));
		timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*scale));
		// Placeholder text until a countdown ticks into this view.
		timer.setText("00:00:00");
	}
}
