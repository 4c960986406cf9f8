/*
 * Feeds a PagingListView with shop group icons, each cell as wide as the screen width divided by
 * PC_Variables.commonShopGroupItems and 0.7872 times as tall. getItemView inflates and sizes a
 * cell once, then shows the item's selected image, hides disabled items and shows or hides the new
 * badge. getItemEmptyView fills an empty slot with an invisible cell. displayItemSelected and
 * displayItemDisabled swap the image or change its alpha, and GroupIconListVo holds the two
 * drawable ids and the flags.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.PagingListView;

public class ShopGroupAdapter extends PagingListView.PagingListAdapter {
	private LayoutInflater inflater;
	private List<GroupIconListVo> list;
	private int itemHeight;
	private int itemWidth;
	Activity context;

	public ShopGroupAdapter(Activity context,List<GroupIconListVo> list, int countPerPage, int pageNo) {
		super(context,list, countPerPage, pageNo);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;

		itemWidth = PC_Variables.getDisplayMetrics(context).screenWidth / PC_Variables.commonShopGroupItems;
		// For example, a cell width of 160 px gives a height of (int) 125.95 = 125 px.
		itemHeight = (int)(itemWidth * 0.7872);
	}

	@Override
	public View getItemView(int position, View currentView) {
		View v = currentView;
		if (v == null) {
            // A throwaway FrameLayout is passed as the parent so that FrameLayout layout params
            // are created without attaching the view.
            v = inflater.inflate(R.layout.itm_shop_group, new FrameLayout(this.getContext()), false);

            FrameLayout l = (FrameLayout)v.findViewById(R.id.i_lay_item);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            l.setLayoutParams(params);

			ImageView img_new = (ImageView) v.findViewById(R.id.i_img_new);
			double factor = PC_Variables.getDisplayMetrics(context).screenWidth/ 640.;
			// The new badge is given a top margin of 2 and a bottom margin of 1, and a size of 56
			// by 30, all in 640-wide design units scaled by factor.
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, img_new, 0
					, (int) (2 * factor), 0, (int) (1 * factor)
					, (int) (56 * factor), (int) (30 * factor));

		}
		GroupIconListVo item = null;
		
		// An out-of-range position leaves the cell content unchanged.
		if(list != null && position >= 0 && position < list.size()){
			item = list.get(position);
		}

		if (item != null) {
			ImageView image = (ImageView) v.findViewById(R.id.i_img_content);
			int resId = item.selected;
			
			image.setImageResource(resId);

			if(item.disabled){
				// Disabled items keep their space in the row but are not drawn.
				v.setVisibility(View.INVISIBLE);
			}else{
				v.setVisibility(View.VISIBLE);
				ImageView image_new = (ImageView) v.findViewById(R.id.i_img_new);
				if (image_new != null) {
					if (item.isNew) {
						image_new.setVisibility(View.VISIBLE);
					}else{
						image_new.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return v;
	}

	@Override
	public View getItemEmptyView(int position, View currentView) {

		View v = currentView;
		if (v == null) {
			v = inflater.inflate(R.layout.itm_shop_group, new FrameLayout(this.getContext()), false);
		}

		// Needs a non-empty list; the first item's normal image only gives the invisible cell its
		// content size.
		GroupIconListVo item = list.get(0);

		ImageView image = (ImageView) v.findViewById(R.id.i_img_content);
		int resId = item.normal;
		image.setImageResource(resId);

		v.setVisibility(View.INVISIBLE);
		
		return v;
	}

	@Override
	public void displayItemDisabled(View view, boolean isDisabled, int position) {
		if(view == null){
			return;
		}
		// An alpha of 127 draws the icon at about half opacity, and 255 restores full opacity.
		if(isDisabled)
			((ImageView)view.findViewById(R.id.i_img_content)).setAlpha(127);
		else
			((ImageView)view.findViewById(R.id.i_img_content)).setAlpha(255);
	}

	@Override
	public void displayItemSelected(View view, boolean isSelected, int position) {

		if(view == null){
			return;
		}

		// The position must index the list, because it is not checked before get.
		GroupIconListVo newItem = list.get(position);
		
		ImageView content = (ImageView)view.findViewById(R.id.i_img_content);
		
		if (isSelected) {
			content.setImageResource(newItem.selected);
		} else {
			content.setImageResource(newItem.normal);
		}
		
	}



	@Override
	public int getItemViewWidth() {
		return itemWidth;
	}

	@Override
	public void setNew(int position, boolean isNew) {
		// Positions past the end of the list are ignored.
		if(position < this.list.size() && this.list.get(position)!= null){
			this.list.get(position).setNew(isNew);
		}
	}

	public static class GroupIconListVo extends PagingListView.PagingListItemVo{
		public int normal;
		public int selected;
		public boolean isNew;

		public GroupIconListVo(int normal, int selected){

			// Items built this way start enabled.
			setData(normal,selected,false);
		}
		public GroupIconListVo(int normal, int selected, boolean disabled){
			
			setData(normal, selected, disabled);
		}
		
		public void setData(int normal, int selected, boolean disabled){
			this.normal = normal;
			this.selected = selected;
			this.disabled = disabled;
			// Resetting data also clears the new badge flag.
			isNew = false;
		}

		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}
	}



}
