/*
 * Binds FriendModel entries to selectable rows with a check mark, a resized round portrait and a
 * nickname. Rows are filtered through the base class's isVisible: a row that fails the search
 * stays in the count but has its content container hidden. Each inflated row keeps a ViewHolder in
 * its tag so the child views are looked up only once. Portraits come from IconImageCacheManager,
 * falling back to a placeholder drawable.
 */
package jp.elbeza.ccnmsg.activity.simplelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

public class CmsgFriendSelectListAdapter extends CmsgSearchableAdapter {
	private static final String TAG = CmsgFriendSelectListAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<FriendModel> mList;
	private IconImageCacheManager cacheManager;

	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * The display options use a rounded-corner displayer whose radius is a dimension resource,
	 * with the same no-image shape shown for empty, failed and pending loads.
	 */
	public CmsgFriendSelectListAdapter(Context context, List<FriendModel> list, IconImageCacheManager cacheManager) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;
        this.context = context;
        this.cacheManager = cacheManager;
        
        int roundPixels = context.getResources().getDimensionPixelSize(R.dimen.friend_list_item_image_size_middle);
        this.mDisplayImageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(roundPixels))
        .showImageForEmptyUri(R.drawable.shape_no_image_background_fill)
        .showImageOnFail(R.drawable.shape_no_image_background_fill)
        .showStubImage(R.drawable.shape_no_image_background_fill)
        .build();
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	public Object getItem(int index) {
		return (mList == null) ? null : mList.get(index);
	}

	/**
	 * The id is the position itself, so ids change when the list is reordered.
	 */
	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;

		// On first use the holder is created and stored in the tag; a recycled view returns the
		// holder it already carries.
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.itm_n_friend_select_list, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		FriendModel model = mList.get(index);

		// Matching uses local_nickname whenever it is non-null, even if empty, while the label
		// below falls back on empty. With local_nickname "" and nickname "Ken", search "K" tests
		// "" (the contains check fails) yet the label would read "Ken".
		boolean isVisible = (model.local_nickname != null) ? isVisible(model.local_nickname) : isVisible(model.nickname);
		if (isVisible) {
			String nickname = "";

			// Set explicitly because a recycled view may have been hidden by an earlier
			// non-matching row.
			holder.componentContainer.setVisibility(View.VISIBLE);
			holder.checkBoxImageView.setSelected(model.ui_edit);
			
			int photoSize = this.context.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
			// Forces the portrait to a square of the portrait dimension before the image is
			// requested.
			setViewSize(holder.portraitView, photoSize);
			
			photoSize = this.context.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
			Bitmap previousBitmap = this.cacheManager.getImageBitmapFromUrlInSize(model.photothumburl, holder.portraitView, photoSize, photoSize, true);
			if ( previousBitmap != null ) {
				holder.portraitView.setImageBitmap(previousBitmap);
			} else {
				// A null bitmap means nothing was ready, so the placeholder replaces any image
				// left from a recycled row.
				holder.portraitView.setImageResource(R.drawable.img_n_no_photo);
			}
			
			nickname = TextUtils.isEmpty(model.local_nickname) ? model.nickname : model.local_nickname;
			holder.nicknameTextView.setText(nickname);
		} else {
			// The row keeps its position and id; only its content is collapsed.
			holder.componentContainer.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Overwrites width and height on the view's existing layout params, so the view must already
	 * have params from its inflated parent.
	 */
	private void setViewSize(View aView, int theSize)
	{
    	ViewGroup.LayoutParams lp = aView.getLayoutParams();
    	lp.width = theSize;
    	lp.height = theSize;
    	aView.setLayoutParams(lp);
	}
	
	/**
	 * Holds the four child views of one inflated row; built once per inflation and reused through
	 * the row's tag.
	 */
	private class ViewHolder
	{
		public CmsgCircleImageView portraitView;
		public View componentContainer;

		public TextView nicknameTextView;
		public ImageView checkBoxImageView;

		public ViewHolder(View tableView)
		{
			this.componentContainer = (View)tableView.findViewById(R.id.i_lay_data);
			this.checkBoxImageView = (ImageView)tableView.findViewById(R.id.i_btn_check);
			nicknameTextView = (TextView)tableView.findViewById(R.id.nickname_text_view);
			portraitView = (CmsgCircleImageView)tableView.findViewById(R.id.i_img_portrait);
		}
	}
}
