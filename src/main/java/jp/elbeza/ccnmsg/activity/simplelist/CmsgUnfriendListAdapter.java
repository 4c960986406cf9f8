/*
 * Binds friend rows for a management screen: a portrait loaded through Universal Image Loader, the
 * nickname, a one-letter initial when there is no photo URL, and two action buttons. Button taps
 * become item clicks on the parent list, with id 1 or 2 telling the listener which button fired.
 * In hidden-list mode the first button is removed and the second is relabelled for unhiding;
 * otherwise they read delete and unblock.
 */
package jp.elbeza.ccnmsg.activity.simplelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.pocketcolony.R;

public class CmsgUnfriendListAdapter extends CmsgSearchableAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List list;
	private boolean hiddenList;
	private DisplayImageOptions mDefaultImageOptions;

	/**
	 * Expects the button's parent to be a row whose id holds its position and whose tag holds the
	 * ListView, as getView sets on each row, and reports item id 1.
	 */
	private View.OnClickListener action1_clicker = new View.OnClickListener() {
		public void onClick(View view) {
			View parent = (View)view.getParent();
			int position = parent.getId();
			ListView listView = (ListView)parent.getTag();
			listView.performItemClick(parent, position, 1);
		}
	};

	/**
	 * Same lookup as the first clicker but reports item id 2.
	 */
	private View.OnClickListener action2_clicker = new View.OnClickListener() {
		public void onClick(View view) {
			View parent = (View)view.getParent();
			int position = parent.getId();
			ListView listView = (ListView)parent.getTag();
			listView.performItemClick(parent, position, 2);
		}
	};

	public CmsgUnfriendListAdapter(Context context, List list, boolean hiddenList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.hiddenList = hiddenList;
		
		// Portraits get rounded corners from a dimension resource, and the no-image shape stands
		// in for empty, failed and pending loads.
		int roundPixels = context.getResources().getDimensionPixelSize(R.dimen.friend_list_item_image_base_size);
        this.mDefaultImageOptions = new DisplayImageOptions.Builder()
        		.cacheInMemory(true)
        		.cacheOnDisc(true)
        		.displayer(new RoundedBitmapDisplayer(roundPixels))
				.showImageForEmptyUri(R.drawable.shape_no_image_background)
				.showImageOnFail(R.drawable.shape_no_image_background)
				.showStubImage(R.drawable.shape_no_image_background)
                .build();
	}
	
	public int getCount() {
		if (this.list == null) {
			return 0;
		}
		return this.list.size();
	}

	/**
	 * Returns null for every index; row data is reached only through the list given to the
	 * constructor.
	 */
	public Object getItem(int index) {
		return null;
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = this.inflater.inflate(R.layout.itm_n_unfriend_list, null);
		}
		
		// Final copy of the index so the button listeners can capture it.
		final int position = index;

		FriendModel item = (FriendModel)this.list.get(index);
		
		String nickName = null;

		ImageView iconImage = (ImageView)view.findViewById(R.id.i_img_portrait);
		TextView profileTextView = (TextView)view.findViewById(R.id.profile_text_view);
		ImageLoader.getInstance().displayImage(item.photothumburl, iconImage, mDefaultImageOptions);
		
		// An empty local_nickname falls back to nickname.
		nickName = TextUtils.isEmpty(item.local_nickname) ? item.nickname : item.local_nickname;
		
		((TextView)view.findViewById(R.id.i_txt_nickname)).setText(nickName);
		// Cleared first because a recycled row may still show an earlier friend's initial.
		profileTextView.setText("");
		if (TextUtils.isEmpty(item.photothumburl)) {
			int charCount = TextUtils.getTrimmedLength( nickName );
			// Only the first character is shown when the trimmed length exceeds 1: "Mika" gives
			// "M", while "A" is shown whole.
			profileTextView.setText((charCount > 1) ? TextUtils.substring(nickName, 0, 1) : nickName);
		}

		Button action1_button = ((Button)view.findViewById(R.id.i_btn_action1));
		Button action2_button = ((Button)view.findViewById(R.id.i_btn_action2));
		// The listener calls performItemClick on the list passed to getView, with the row position
		// and id 1, so one item-click handler can tell the buttons apart.
		action1_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AbsListView)parent).performItemClick(v, position, 1);
			}
		});
		action2_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AbsListView)parent).performItemClick(v, position, 2);
			}
		});
		
		// In hidden mode the first button is set GONE; the else branch only sets labels.
		if (this.hiddenList) {
			action1_button.setVisibility(View.GONE);
			action2_button.setText(R.string.l_manage_friends_unhidden);
		} else {
			action1_button.setText(R.string.l_manage_friends_delete);
			action2_button.setText(R.string.l_manage_friends_unblock);
		}
		
		// These two values are what the field clickers read back from a button's parent row.
		view.setId(index);
		view.setTag(parent);
		
		return view;
	}

}
