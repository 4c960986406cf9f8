/*
 * Builds the rows of a ticket purchase list, scaling every size from a 640-pixel-wide design by
 * the screen-width factor. getView picks the row kind from the item's itemno. An itemno of -10
 * returns one banner view, built on first use and then kept. An itemno of -9 returns a notice
 * footer. Any other item gets a new ticket row: fitLayout sets its base sizes, then getView fills
 * in the image, label, price and buy button. The bonus text and the button look depend on the
 * app-id string resource and the item's product id. The buy button carries its item as a tag, so
 * the item can be read back from the button.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.NumberDrawingView;

public class CollaboTicketListAdapter extends BaseAdapter {

	private Activity activity = null;
	private ImageCacheManager imageManager = null;
	/**
	 * Rows in display order; a null list is treated as empty by getCount and getItem.
	 */
	private ArrayList<GachaM.TicketShopListResultData.TicketEventItem> items = null;
	private LayoutInflater inflater = null;
    /**
     * Banner row view, inflated on the first -10 row and returned as-is for every later one.
     */
    private View bannerView = null;
    private int mSchId = 0;

    /**
     * Design-to-screen scale; a 1080 px wide screen gives 1080 / 640 = 1.6875, so a 117 px design
     * width becomes (int) 197.4 = 197.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

	public CollaboTicketListAdapter(Activity activity, ImageCacheManager imageManager, ArrayList<GachaM.TicketShopListResultData.TicketEventItem> items, int schid) {

		this.activity = activity;
		this.imageManager = imageManager;
		this.items = items;
		inflater = activity.getLayoutInflater();
        mSchId = schid;
	}

	@Override
	public int getCount() {

		// A null list yields zero rows instead of throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		// A null list or an out-of-range position yields null, and getView handles that case.
		return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GachaM.TicketShopListResultData.TicketEventItem item = (GachaM.TicketShopListResultData.TicketEventItem) getItem(position);
        // A null item still needs a view: the recycled view is returned if there is one, otherwise
        // an empty ticket row sized by fitLayout.
        if (item == null)
		    return convertView == null ? fitLayout(inflater.inflate(R.layout.itm_collabo_ticketshop_list, parent, false)) : convertView;
        if (item.itemno == -10) {
            // The banner is built and its image loaded only once; later calls skip
            // showHeaderBanner.
            if (bannerView == null) {
                bannerView = inflater.inflate(R.layout.cmp_banner, parent, false);
                showHeaderBanner();
            }
            return bannerView;
        }
        // The notice footer is inflated and laid out anew on every call.
        if (item.itemno == -9)
            return fitLayoutForNotice(inflater.inflate(R.layout.itm_collaboticket_list_bottom, parent, false));

		// convertView is replaced unconditionally, so every ticket row starts from the layout's
		// defaults before fitLayout and the per-item overrides below.
		convertView = fitLayout(inflater.inflate(R.layout.itm_collabo_ticketshop_list, parent, false));
		// ViewHolder stores these lookups in the new row's tag, so repeated gets on the row skip
		// findViewById.
		ImageView imgTicket = ViewHolder.get(convertView, R.id.i_img_collabo_ticket);
		TextView txtDisplay = ViewHolder.get(convertView, R.id.i_txt_ticket_disp);
        TextView txtBonus = ViewHolder.get(convertView, R.id.i_txt_ticket_disp_bonus);
        NumberDrawingView cost = ViewHolder.get(convertView, R.id.i_collaboticket_number);
        ImageView button = ViewHolder.get(convertView, R.id.i_img_buy_ticket);
		//Set item's values
		txtDisplay.setText(item.disp);
        txtBonus.setTextColor(Color.RED);
        //アドオンの有無で画像を切り替える
        String path;
        // With an add-on, the image path is built from the first add-on's itemno and the image
        // height is 105 instead of 78 design pixels.
        if (item.addoninfo != null && item.addoninfo.size() > 0) {
            path = String.format(Locale.getDefault(), "ja/image2/shop/collabo/moomin/%d_icon_ticket_omake@2x.png", item.addoninfo.get(0).itemno);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, imgTicket, (int) (117 * mFactorSW), (int) (105 * mFactorSW));
        } else {
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, imgTicket, (int) (117 * mFactorSW), (int) (78 * mFactorSW));
            path = "ja/image2/shop/collabo/moomin/icon_ticket_shop@2x.png";
        }
		// The image is loaded into imgTicket from a local path through the image cache manager.
		imageManager.findFromLocal(path, imgTicket, false);

        cost.setDrawText("\u00a5"+item.price);

        // The item is stored on the button, separate from the ViewHolder tag on the row itself.
        button.setTag(item);

        // Bonus and button styling depend on which app id is built in; if neither id matches, the
        // bonus text keeps the visibility set in the layout.
        if (activity.getString(R.string.APPID).equals(activity.getString(R.string.APPID_GOOGLEMARKET))) {
            switch (item.productid) {
                // The first-purchase product gets its own button background, a 131x80 size at a
                // 5,5 offset, and no bonus text.
                case "jp.pocketcolony.pokecolo.android.cbd_ticket_t1":    //初回購入
                    button.setBackgroundResource(R.drawable.btn_collabo_first_ticket_x);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, button, (int) (131 * mFactorSW), (int) (80 * mFactorSW));
                    LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, button, (int) (5 * mFactorSW), (int) (5 * mFactorSW));
                    txtBonus.setVisibility(View.GONE);
                    break;
                case "jp.pocketcolony.pokecolo.android.cbd_ticket_t17":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus100));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                case "jp.pocketcolony.pokecolo.android.cbd_ticket_t25":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus300));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                case "jp.pocketcolony.pokecolo.android.cbd_ticket_t40":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus600));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                case "jp.pocketcolony.pokecolo.android.cbd_ticket_t56":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus1600));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                default:
                    txtBonus.setVisibility(View.GONE);
                    break;
            }
        } else if (activity.getString(R.string.APPID).equals(activity.getString(R.string.APPID_AUMARKET))) {
            switch (item.productid) {
                case "I918940000293":    //初回購入
                    button.setBackgroundResource(R.drawable.btn_collabo_first_ticket_x);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, button, (int) (131 * mFactorSW), (int) (80 * mFactorSW));
                    LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, button, (int) (5 * mFactorSW), (int) (5 * mFactorSW));
                    txtBonus.setVisibility(View.GONE);
                    break;
                case "I918940000289":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus100));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                case "I918940000290":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus300));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                case "I918940000291":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus600));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                case "I918940000292":
                    txtBonus.setText(activity.getString(R.string.l_buy_ticket_bonus1600));
                    txtBonus.setVisibility(View.VISIBLE);
                    break;
                default:
                    txtBonus.setVisibility(View.GONE);
                    break;
            }
        }

        // First-purchase rows shift the price down instead of up; at factor 1.6875, 3 gives (int)
        // 5.06 = 5 and -3 gives (int) -5.06 = -5, since the cast truncates toward zero.
        int bottomWidth = item.productid.equals("jp.pocketcolony.pokecolo.android.cbd_ticket_t1") || item.productid.equals("I918940000293") ? 3 : -3;
        View cost_view = convertView.findViewById(R.id.i_lay_cost_number);
        // This replaces the cost margins that fitLayout set with -5 design pixels, so it must run
        // after fitLayout.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, cost_view,
                (int) (5 * mFactorSW), (int) (bottomWidth * mFactorSW),
                (int) (23 * mFactorSW), -100000,
                (int) (130 * mFactorSW), (int) (75 * mFactorSW));

		return convertView;
	}

    /**
     * Requires bannerView to be inflated. The banner gets a 540x80 design size with 10 design
     * pixels above and below, is made visible, and then has its image loaded.
     */
    private void showHeaderBanner(){
        final String imagePath = "ja/image2/shop/collabo/moomin/banner_collaboshop@2x.png";
        ImageView imgBanner = (ImageView) bannerView.findViewById(R.id.i_img_banner);
        int margin = (int) (10 * mFactorSW);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imgBanner, 0, margin, 0, margin, (int)(540 * mFactorSW), (int)(80 * mFactorSW));
        bannerView.setVisibility(View.VISIBLE);
        imageManager.findFromLocal(imagePath, imgBanner, false);
    }

	/**
	 * Sets the base sizes, margins and text sizes shared by all ticket rows; getView may then
	 * override the image height and the cost margins, so this must run first.
	 */
	private View fitLayout(View convertView){
        View imgTicketView = convertView.findViewById(R.id.i_img_collabo_ticket);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, imgTicketView, (int) (117 * mFactorSW), (int) (78 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, imgTicketView, 0, (int) (5 * mFactorSW), (int) (5 * mFactorSW), (int) (5 * mFactorSW));

        TextView txtDisplay = (TextView)convertView.findViewById(R.id.i_txt_ticket_disp);
        // The size is given in raw pixels, so text scales with the screen-width factor rather than
        // with display density.
        txtDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
        TextView txtBonusDisplay = (TextView)convertView.findViewById(R.id.i_txt_ticket_disp_bonus);
        txtBonusDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

        View btnPurchaseView = convertView.findViewById(R.id.i_img_buy_ticket);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnPurchaseView,
                (int) (7 * mFactorSW), (int) (7 * mFactorSW),
                (int) (20 * mFactorSW), (int) (7 * mFactorSW),
                (int) (134 * mFactorSW), (int) (78 * mFactorSW));

        View cost_view = convertView.findViewById(R.id.i_lay_cost_number);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, cost_view,
                (int) (5 * mFactorSW), (int) (-5 * mFactorSW),
                (int) (23 * mFactorSW), -100000,
                (int) (130 * mFactorSW), (int) (75 * mFactorSW));

		return convertView;
	}
	//特定商取引法
	private View fitLayoutForNotice(View convertView){
		View btnView = convertView.findViewById(R.id.i_btn_tokutei);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btnView,
				(int) (15 * mFactorSW), -100000,
				(int) (205 * mFactorSW), (int) (20 * mFactorSW));

		// Only the notice button stays in this footer.
		convertView.findViewById(R.id.i_btn_shikin).setVisibility(View.GONE);
		View mainView =convertView.findViewById(R.id.i_lay_notice);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, mainView,
				-100000, (int) (60 * mFactorSW));
		return convertView;
	}

	/**
	 * Caches child-view lookups in a SparseArray stored as the parent view's tag.
	 */
	public static class ViewHolder {

		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {

			// Assumes the tag is unset or a SparseArray from an earlier call; any other tag object
			// would fail this cast.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			// A lookup that returns null is stored as null and so is searched again on the next
			// call.
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
