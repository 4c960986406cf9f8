/*
 * Extends the shop item grid adapter with two badge images on each item's content frame and with
 * owned-count subtitles. getItemView lets the superclass build the cell first. It then adds a
 * "new" badge and an x5 badge if the view lacks them, finding them again by tag on later calls.
 * Their visibility comes from the item's CommonItemM user data and the isShop, isFace and isGacha
 * flags. displayItemSelected shows one fewer than the owned count while an item is selected,
 * unless the subtitle is hidden for owned items.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class CommonItemsAdapter extends ShopItemsAdapter {

	/**
	 * Static scale from a 640 px design width, shared by all instances.
	 */
	protected static final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

    /**
     * Each constructor only forwards its arguments to the superclass; the overloads with boolean
     * flags leave the flags they do not take as false.
     */
    public CommonItemsAdapter(Context context, List items, int columnNum, int rowNum, boolean showTitle, ImageCacheManager imageManager,
                              ITEM_TYPE type )
    {
        super(context, items, columnNum, rowNum, showTitle, imageManager, type);
    }

	public CommonItemsAdapter(Context context, List items, int columnNum, int rowNum, boolean showTitle, ImageCacheManager imageManager) {

		super(context, items, columnNum, rowNum, showTitle, imageManager);
	}

	public CommonItemsAdapter(Context context, List items, int columnNum, int rowNum, boolean showTitle, ImageCacheManager imageManager,
	                          boolean isGacha) {

		super(context, items, columnNum, rowNum, showTitle, imageManager, isGacha, false, false);
	}
	public CommonItemsAdapter(Context context, List items, int columnNum, int rowNum, boolean showTitle, ImageCacheManager imageManager,
							  boolean isGacha , boolean hideSubTitle) {

		super(context, items, columnNum, rowNum, showTitle, imageManager, isGacha, hideSubTitle, false);
	}
	public CommonItemsAdapter(Context context, List items, int columnNum, int rowNum, boolean showTitle, ImageCacheManager imageManager,
                              boolean isGacha , boolean hideSubTitle, boolean isFace) {

		super(context, items, columnNum, rowNum, showTitle, imageManager, isGacha, hideSubTitle, isFace);
	}

	@Override
	public View getItemView(int position, View convertView) {

		// The superclass builds or recycles the cell; only the badges and the subtitle are
		// adjusted here.
		convertView = super.getItemView(position, convertView);

		// Positions outside the list keep the superclass result without badges.
		if (list != null && position >= 0 && position < list.size()) {
			CommonItemM commonItemM = (CommonItemM) list.get(position).userdata;
			FrameLayout img_content = (FrameLayout) convertView.findViewById(R.id.i_lay_content);
			// Finding the badge by tag keeps recycled cells from stacking extra badge views.
			ImageView imgNew = (ImageView) img_content.findViewWithTag("badge_new");
			if (imgNew == null) {
				imgNew = new ImageView(getContext());
				imgNew.setTag("badge_new");
				FrameLayout.LayoutParams imgNewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// Gacha lists put the badge in the top-right corner, other lists in the top-left.
				if (isGacha) {
					imgNew.setImageResource(R.drawable.img_new_r);
					imgNewParams.gravity = Gravity.TOP | Gravity.END;
				} else {
					imgNew.setImageResource(R.drawable.img_new_l);
					imgNewParams.gravity = Gravity.TOP | Gravity.START;
				}
				img_content.addView(imgNew, imgNewParams);
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgNew, (int) (70 * mFactorSW), (int) (70 * mFactorSW));
			} else {
				// The image is reset on each reuse because the limit-alert branch below may have
				// swapped it.
				imgNew.setImageResource(isGacha ? R.drawable.img_new_r : R.drawable.img_new_l);
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgNew, (int) (70 * mFactorSW), (int) (70 * mFactorSW));
			}

			// The x5 badge is created once and its image is never changed afterward.
			ImageView imgX5 = (ImageView) img_content.findViewWithTag("badge_x5");
			if (imgX5 == null) {
				imgX5 = new ImageView(getContext());
				imgX5.setTag("badge_x5");
				FrameLayout.LayoutParams imgX5Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				imgX5.setImageResource(R.drawable.img_x5);
				imgX5Params.gravity = Gravity.BOTTOM | Gravity.END;
				img_content.addView(imgX5, imgX5Params);
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgX5, (int) (80 * mFactorSW), (int) (40 * mFactorSW));
			}

			if (commonItemM != null) {
				// Shop and face lists show badges driven by the item's flags.
				if(isShop || isFace) {

					if (commonItemM.isNew()) {
						imgNew.setVisibility(View.VISIBLE);
					} else {
						imgNew.setVisibility(View.GONE);
					}
					if (commonItemM.x5view) {
						imgX5.setVisibility(View.VISIBLE);
					} else {
						imgX5.setVisibility(View.GONE);
					}
					if (commonItemM instanceof GachaM.ListResultData.Gacha.Item) {
						GachaM.ListResultData.Gacha.Item gachaItem = (GachaM.ListResultData.Gacha.Item)commonItemM;
						// A limit alert of "Y" overrides the new badge: it is forced visible with
						// the limit icon at 72 design pixels.
						if (gachaItem.limitalert.equals("Y")) {
							imgNew.setVisibility(View.VISIBLE);
							imgNew.setImageResource(R.drawable.shop_limit_icon1);
							LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgNew, (int)(72 * mFactorSW), (int) (72 * mFactorSW));
						}
					}
					if(isFace) {
						//フェイスの場合はタイトルの下にカードの保持枚数を表示する
						if("Y".equals(commonItemM.premiumyn)) {
							String text = String.valueOf(getContext().getString(R.string.f_comment_text_count, commonItemM.count, commonItemM.count));
							TextView txtName = (TextView) convertView.findViewById(R.id.i_txt_subtitle);
							txtName.setText(text);
						} else {
							TextView txtName = (TextView) convertView.findViewById(R.id.i_txt_subtitle);
							txtName.setVisibility(View.INVISIBLE);
						}
					}
				} else {

					//カード所持枚数表示
					String text = String.valueOf(getContext().getString(R.string.f_comment_text_count
							, commonItemM.count, commonItemM.count));
					// Other lists show the owned count, passed to the format string twice, and
					// never show either badge.
					TextView txtName = (TextView) convertView.findViewById(R.id.i_txt_subtitle);
					txtName.setText(text);

					//new,X5の表示非表示
					imgNew.setVisibility(View.GONE);
					imgX5.setVisibility(View.GONE);
				}

			} else {

				// Cells without user data show neither badge.
				imgNew.setVisibility(View.GONE);
				imgX5.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getItemEmptyView(int position, View convertView) {

		convertView = super.getItemEmptyView(position, convertView);

		FrameLayout imgContent_layout = (FrameLayout) convertView.findViewById(R.id.i_lay_content);
		// The content frame's third child, if present, is hidden on empty cells.
		View imgOriginMark1 = imgContent_layout.getChildAt(2);
		if (imgOriginMark1 != null) {
			imgOriginMark1.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void displayItemSelected(View convertView, boolean isSelected, int position) {

		super.displayItemSelected(convertView, isSelected, position);

		// Assumes the position is within the list, since the list is indexed without a range
		// check.
		CommonItemM commonItemM = (CommonItemM)list.get(position).userdata;
		TextView txtName = (TextView) convertView.findViewById(R.id.i_txt_subtitle);
		// In hidden-subtitle mode an owned item's subtitle stays invisible whether or not it is
		// selected.
		if(isHideSubTitle && commonItemM != null && commonItemM.isOwn) {
			txtName.setVisibility(View.INVISIBLE);
		} else {
			if (isSelected && !isShop && commonItemM != null) {
				// Non-premium face cards return early, leaving the subtitle as getItemView set it.
				if(isFace && "N".equals(commonItemM.premiumyn)) {
					return;
				}
				// A selected item with a count of 3 is formatted with 2 and 3, showing the count
				// left if it were used.
				String text = String.valueOf(getContext().getString(R.string.f_comment_text_count, commonItemM.count - 1, commonItemM.count));
				txtName.setText(text);
				txtName.setVisibility(View.VISIBLE);
			}
		}
	}
}
