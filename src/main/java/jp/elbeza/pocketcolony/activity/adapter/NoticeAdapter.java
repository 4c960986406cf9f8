/*
 * Shows a list of InfoM.Info notices, one itm_notice_list row each, with the title, the start time
 * formatted as "yyyy/MM/dd HH:mm" in the default locale, a thumbnail loaded from local storage
 * through the cache manager, and a new badge while is_new is set. fitLayout scales each freshly
 * inflated row from a 640-wide design, and a ViewHolder kept in the view's tag saves the child
 * lookups when rows are recycled. The list is used as given; no method here changes it.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.info.InfoM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

/** お知らせ一覧アダプタ */
public class NoticeAdapter extends BaseAdapter
{
    // レイアウトインフレータ
    private LayoutInflater inflater;
    
    // お知らせ一覧
    private ArrayList<InfoM.Info> infoList;
    
    // 画像キャッシュマネージャ
    private ImageCacheManager cacheManager;
    
    private Activity activity;
	
	// 日付フォーマット
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

	public NoticeAdapter(Activity activity, ArrayList<InfoM.Info> infoList, ImageCacheManager cacheManager)
	{
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.infoList = infoList;
		this.activity = activity;
		this.cacheManager = cacheManager;
	}

	@Override
	public int getCount() {
		if(this.infoList == null) return 0;
		
		return this.infoList.size();
	}

	@Override
	public Object getItem(int position) {
		if (this.infoList == null || position < 0 || position >= this.infoList.size()) return null;
		
		return this.infoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The ID is the notice's infoseq, or 0 for a null list or an out-of-range position.
		if (this.infoList == null || position < 0 || position >= this.infoList.size()) return 0;

		InfoM.Info item = this.infoList.get(position);
		return item.infoseq;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View target = convertView;
		ViewHolder holder = null;
		// The holder is built only for fresh views; recycled views carry it in their tag, so every
		// view passed back must have been created here.
		if(target == null)
		{
			target = this.inflater.inflate(R.layout.itm_notice_list, parent, false);
			target = fitLayout(target);

			holder 				= new ViewHolder();
			holder.laySubject	= target.findViewById(R.id.i_lay_subject);
			holder.txtSubject	= (TextView) target.findViewById(R.id.i_txt_subject);
			holder.txtDate		= (TextView) target.findViewById(R.id.i_txt_date);
			holder.imgNpc		= (ImageView) target.findViewById(R.id.i_img_npc);
			holder.imgNew		= (ImageView) target.findViewById(R.id.i_img_new);
			target.setTag(holder);
		} else {
			holder = (ViewHolder) target.getTag();
		}
		
		InfoM.Info article = (InfoM.Info) getItem(position);
		if (article == null)
		{
			return target;
		}

		// パラメータ更新
		holder.txtSubject.setText(article.title);
		// SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds for starttime.
		holder.txtDate.setText(sdf.format(article.starttime));

		// サムネイル読み込み
		String url = PC_ItemFolderPolicy.getNotificationThumbnailPathWithFileName(article.iconid);
		// The thumbnail path is built from the notice's iconid.
		this.cacheManager.findFromLocal(url, holder.imgNpc, false);

		// 未読マーク更新
		if (article.is_new) {
			holder.imgNew.setVisibility(View.VISIBLE);
		} else {
			holder.imgNew.setVisibility(View.GONE);
		}

		return target;
	}

	private View fitLayout(View target) {
		LayoutUtil.LayoutType type;
		// Design sizes are scaled by screen width over 640, e.g. 720 pixels gives 1.125, turning
		// the 118-unit thumbnail into 132 pixels.
		double SIZE_RATIO	= PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		int height;
		int width;
		int leftMargin, topMargin, rightMargin, bottomMargin;

		// 日付
		{
			TextView tv = (TextView) target.findViewById(R.id.i_txt_date);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so text sizes are raw pixels scaled with the
			// layout.
			tv.setTextSize(0, (int)(22.0 * SIZE_RATIO));
		}
		// サブジェクト
		{
			TextView tv = (TextView) target.findViewById(R.id.i_txt_subject);
			tv.setTextSize(0, (int)(26.0 * SIZE_RATIO));
		}
		// New
		{
			type = LayoutUtil.LayoutType.FRAME;
			View view = target.findViewById(R.id.i_img_new);
			height = (int)(52.0 * SIZE_RATIO);
			width = height;
			LayoutUtil.setSize(type, view, width, height);
		}

		// サムネイル
		{
			type = LayoutUtil.LayoutType.FRAME;
			View view = target.findViewById(R.id.i_img_npc);
			height = (int)(118.0 * SIZE_RATIO);
			width = height;
			LayoutUtil.setSize(type, view, width, height);
		}

		// リスト項目　中段レイアウト
		{
			type = LayoutUtil.LayoutType.LINEAR;
			View view = target.findViewById(R.id.i_lay_txt);
			leftMargin = -100000;
			topMargin = (int) (10.0 * SIZE_RATIO);
			rightMargin = -100000;
			bottomMargin = (int) (10.0 * SIZE_RATIO);
			LayoutUtil.setMargin(type, view, leftMargin, topMargin, rightMargin, bottomMargin);
		}

		return target;
	}

	/** リスト項目表示部品保持用クラス */
	class ViewHolder
	{
		/** サブジェクトのレイアウト */
		View		laySubject;
		/** サムネイル表示 */
		ImageView	imgNpc;
		/** サブジェクト表示 */
		TextView	txtSubject;
		/** 日付表示 */
		TextView	txtDate;
		/** NEW表示 */
		ImageView	imgNew;
		ViewHolder	viewHolder;
	}
}
