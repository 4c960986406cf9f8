/*
 * Lists recommended friends with a nickname and a circular portrait taken from
 * IconImageCacheManager. A row click and a click on its add button both go to the one
 * AdapterListener, with action 1 for the row and action 2 for the button. Each view's tag holds
 * its position, which is looked up in the list when the click happens.
 */
package jp.elbeza.ccnmsg.activity.main.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

public class RecommendListAdapter extends BaseAdapter {

	public interface AdapterListener{

		/**
		 * action is 1 for a click on the row and 2 for a click on its add button.
		 */
		public void onClick(int action,FriendModel model);
		
	}
	
	private Activity activity;
	private ArrayList<FriendModel> list;
	private IconImageCacheManager cacheManager;
	private LayoutInflater inflater;
	private AdapterListener mAdapterListener;

	public RecommendListAdapter(Activity activity,ArrayList<FriendModel> list, IconImageCacheManager cacheManager) {
		super();
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.list = list;
		this.cacheManager = cacheManager;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return list==null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?  null : list.get(position);
	}

	/*
	 * 友達アイテムの画面構築
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.itm_n_recommend_list, null);
		}
		
		FriendModel model = list.get(position);
		((TextView) view.findViewById(R.id.i_txt_nickname)).setText(model.nickname);
		
		CmsgCircleImageView image = (CmsgCircleImageView) view.findViewById(R.id.i_img_portrait);
		
		// The dimension is truncated to whole pixels and used for both width and height.
		int portrait_size = (int) activity.getResources().getDimension(R.dimen.cv_portrait_size);
		Bitmap bitmap = cacheManager.getImageBitmapFromUrlInSize(model.photothumburl, image, portrait_size, portrait_size, true);
		// A null bitmap shows the no-photo image, which also clears a recycled view's previous
		// portrait.
		if (bitmap!=null)
			image.setImageBitmap(bitmap);
		else
			image.setImageResource(R.drawable.img_n_no_photo);
		
		// The tag is reset on every bind because a recycled view may have held another position.
		view.setTag(position);
		view.setOnClickListener(item_clicker);
		
		view.findViewById(R.id.i_btn_add).setTag(position);
		view.findViewById(R.id.i_btn_add).setOnClickListener(button_clicker);
		
		
		return view;
	}

	public void setAdapterListener(AdapterListener list){
		this.mAdapterListener = list;
	}
	
	/**
	 * The position is resolved against the list when clicked, so the list must not shrink between
	 * binding and the click.
	 */
	private View.OnClickListener item_clicker = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(mAdapterListener!=null)
				mAdapterListener.onClick(1, list.get((Integer) v.getTag()) );
			
		}
	};

	private View.OnClickListener button_clicker = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(mAdapterListener!=null)
				mAdapterListener.onClick(2, list.get((Integer) v.getTag()) );
	
		}
	};

	//アイテムIDは位置をそのまま使う
	@Override
	public long getItemId(int groupPosition) {
		// The position is the id, and hasStableIds is not overridden.
		return groupPosition;
	}

}
