/*
 * Binds a list of CommonItemM records to rows of a purchase or shopping list, inflating the
 * itm_shopping row once per recycled view and scaling it to the screen width against a 640 px
 * design width. Child views are cached in a ViewHolder stored as the row's tag, so getView only
 * looks them up on first inflation. The flags inShop, isShoppingList, buyItemType, useItemCount
 * and changeableItemCount together choose which price, count and error views a row shows. When the
 * plus image is shown, it carries its row, parent and position as tags so that clickListener can
 * forward the tap to handler.onItemClick. Binding may clear an item's ui_checked flag, and the
 * check button then shows that state.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.ShoppingListHandler;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.ItemThumbView;

public class PurchaseAdapter extends BaseAdapter
{
	/**
	 * Ratio of screen width to the 640 px design width, computed once when the class loads; for
	 * example, a 720 px screen gives 1.125.
	 */
	protected final static double mFactorSW;

    static {
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/640f;
    }
    private ArrayList<CommonItemM> list;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Read both in getView and in fitLayout, so setInShop must be called before rows are inflated
     * for the purchase-price margins set in fitLayout to match.
     */
    private boolean inShop = false;

	private boolean useItemCount;

	private boolean changeableItemCount;

    /** 현재 버튼을 눌러서 구매하는 것인지 */
    private boolean isShoppingList;

	/**
	 * Item category being bought: ROOM_ITEM_PLANT enables the plus image, and PET_ITEM_FASHION
	 * forces the "PI" folder when the icon path is built.
	 */
	private PC_Variables.ITEM_TYPE buyItemType;

	private ImageCacheManager iconImageManager;
	
	/**
	 * Set only by the handler constructor; clickListener forwards plus-image taps to it.
	 */
	private ShoppingListHandler handler;

	/**
	 * Keys for setSubOption, which copies them into useItemCount and changeableItemCount.
	 */
	public static enum Option
	{
		//show owned item count
		USE_ITEM_COUNT,
		CHANGEABLE_ITEM_COUNT;
	}
	
	/**
	 * Takes both the inflater and the context from the handler's base context, and stores the
	 * handler for clickListener.
	 */
	public PurchaseAdapter( ShoppingListHandler handler, ArrayList<CommonItemM> list, boolean isShoppingList, PC_Variables.ITEM_TYPE buyItemType, ImageCacheManager iconImageManager)
	{
		this.inflater = LayoutInflater.from(handler.getBaseContext());
		this.list = list;
		this.iconImageManager = iconImageManager;
		this.isShoppingList = isShoppingList;
		this.buyItemType = buyItemType;
		this.context = handler.getBaseContext();
		this.handler = handler;
	}

	public PurchaseAdapter(Context context, ArrayList<CommonItemM> list, boolean isShoppingList, PC_Variables.ITEM_TYPE buyItemType, ImageCacheManager pInstance)
	{
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.iconImageManager = pInstance;
		this.isShoppingList = isShoppingList;
		this.buyItemType = buyItemType;
		this.context = context;
	}
	
	/**
	 * A null map changes nothing, and a key that is absent leaves that flag at its current value,
	 * so successive calls can set the flags one at a time.
	 */
	public void setSubOption( Map<Option, Boolean> option )
	{
		if(option != null)
		{
			if(option.containsKey(Option.USE_ITEM_COUNT) == true)
			{
				useItemCount =  option.get(Option.USE_ITEM_COUNT);
			}
			if(option.containsKey(Option.CHANGEABLE_ITEM_COUNT) == true)
			{
				changeableItemCount =  option.get(Option.CHANGEABLE_ITEM_COUNT);
			}
		}
	}

	/**
	 * A null list is treated as empty.
	 */
	public int getCount()
	{
		if( list == null )
			return 0;
		return list.size();
	}

	/**
	 * Returns null for a null list or an out-of-range position, and getView then returns the row
	 * without binding it.
	 */
	public Object getItem( int position )
	{
		if( list == null || position < 0 || position >= list.size() )
			return null;
		return list.get( position );
	}

	/**
	 * The row position doubles as the id, so ids are not stable across changes to the list.
	 */
	public long getItemId( int position )
	{
		return position;
	}

	/**
	 * Base text size as a fraction of screen width, in pixels; 720 × 0.039 gives 28.08, and the
	 * item name uses 1.2 times that, truncated to 33 px.
	 */
	public static final double FONT_RATE = 0.039;

	/**
	 * Caches row child views so that recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		public View btnCheck;
		public View layShippingPrice;
		public View layPurchasePrice;
		public TextView txtShippingPrice;
		public TextView txtShippingTag;
		public TextView txtErrMsg;
		public TextView txtErrHave;

		public TextView txtPriceTag;
		public TextView txtItemName;
		public TextView txtPrice;
		public TextView txtItemCnt;

		public ItemThumbView imgItemPic;
		ImageView imgPlus;
	}

	@Override
	public View getView( int position, View convertView , ViewGroup parent )
	{
		ViewHolder holder;
		if( convertView == null )
		{
			// fitLayout runs only here, on fresh inflation, so its sizing stays on the view while
			// it is recycled.
			convertView = inflater.inflate( R.layout.itm_shopping, parent, false );
			convertView = fitLayout( convertView );

			holder = new ViewHolder();

			holder.btnCheck = convertView.findViewById(R.id.i_btn_check);
			holder.layShippingPrice = convertView.findViewById(R.id.i_lay_shipping_price);
			holder.layPurchasePrice = convertView.findViewById(R.id.i_lay_purchase_price);

			holder.txtShippingPrice = (TextView) convertView.findViewById(R.id.i_txt_shipping_price);
			holder.txtShippingTag = (TextView) convertView.findViewById(R.id.i_txt_l_shipping_price);
			holder.txtErrMsg = (TextView) convertView.findViewById(R.id.i_txt_error_message);
			holder.txtErrHave = (TextView) convertView.findViewById(R.id.i_txt_error_already_have);

			holder.txtPriceTag = (TextView) convertView.findViewById(R.id.i_txt_purchase_price_tag);
			holder.txtItemName = (TextView) convertView.findViewById(R.id.i_txt_item_name);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.i_txt_purchase_price);
			holder.txtItemCnt = (TextView) convertView.findViewById(R.id.i_txt_item_total_count);

			holder.imgItemPic = (ItemThumbView) convertView.findViewById(R.id.i_img_item_pic);
			holder.imgPlus = (ImageView)convertView.findViewById(R.id.i_img_plus_seed_count);

			convertView.setTag( holder );
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item from an out-of-range position leaves a recycled row showing its previous
		// content.
		CommonItemM infoM = (CommonItemM) getItem( position );

		if( infoM == null )
		{
			return convertView;
		}

		/** 식물이면서 쇼핑 리스트인경우 수량 선택을 제공한다.*/
		if(buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT && isShoppingList)
		{
			holder.imgPlus.setVisibility(View.VISIBLE);
			holder.imgPlus.setOnClickListener(clickListener);
			holder.imgPlus.setTag(R.id.TAG_SHOPLIST_VIEW, convertView);
			holder.imgPlus.setTag(R.id.TAG_SHOPLIST_PARENT, parent);
			holder.imgPlus.setTag(R.id.TAG_SHOPLIST_POSITION, position);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, holder.layPurchasePrice, (int)(52*(PC_Variables.getDisplayMetrics(null).screenWidth/640f)), 0, 0, 0);
		}
		else if(changeableItemCount && isShoppingList)
		{
			holder.imgPlus.setVisibility(View.VISIBLE);
			holder.imgPlus.setOnClickListener(clickListener);
			holder.imgPlus.setTag(R.id.TAG_SHOPLIST_VIEW, convertView);
			holder.imgPlus.setTag(R.id.TAG_SHOPLIST_PARENT, parent);
			holder.imgPlus.setTag(R.id.TAG_SHOPLIST_POSITION, position);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, holder.layPurchasePrice, (int)(52*(PC_Variables.getDisplayMetrics(null).screenWidth/640f)), 0, 0, 0);
		}
		else if(isShoppingList)
		{
			holder.imgPlus.setVisibility(View.GONE);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, holder.layPurchasePrice, 0, 0, 0, 0);
		}
		else
		{
			holder.imgPlus.setVisibility(View.GONE);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, holder.layPurchasePrice, (int)(20*(PC_Variables.getDisplayMetrics(null).screenWidth/640f)), 0, 0, 0);
		}
		// The icon file name is itemno, an underscore, then itemtype, with "hair" written as
		// "thair"; itemno 12 with type "hair" gives "12_thair".
		StringBuilder sb = new StringBuilder();
		sb.append(infoM.itemno).append("_");
		if(TextUtils.equals(infoM.itemtype, "hair"))
		{
			sb.append("thair");
		}
		else 
		{
			sb.append(infoM.itemtype);
		}
	
		// Pet fashion items always resolve under "PI" whatever their own btype; other items need a
		// non-empty btype, and a null path skips the image load.
		if(buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_FASHION)
		{
			String path = PC_ItemFolderPolicy.getPathByBtype("PI", sb.toString());
			DebugManager.printLog(path);
			if(path != null)
			{
				iconImageManager.findFromLocal(path, holder.imgItemPic.getThumbImageView(), true, true, 0, 0);
			}
		}
		else if(!TextUtils.isEmpty(infoM.btype))
		{
			String path = PC_ItemFolderPolicy.getPathByBtype(infoM.btype, sb.toString());
			DebugManager.printLog(path);
			if(path != null)
			{
				iconImageManager.findFromLocal(path, holder.imgItemPic.getThumbImageView(), true, true, 0, 0);
			}
		}
		holder.txtItemName.setText( infoM.itemname );
		holder.txtPrice.setText( String.valueOf( infoM.price ) );
		// Recycled rows may still show these views from an earlier item, so they are hidden before
		// each bind and shown again only by the branches below.
		holder.txtErrMsg.setVisibility( View.GONE );
		holder.txtErrHave.setVisibility( View.GONE );
		holder.txtItemCnt.setVisibility(View.GONE);
		
		if(inShop)
		{
			// In the shop but outside a shopping list, an item with a non-empty presentyn that is
			// not a present cannot be sent: both price areas are hidden, the error shows, and
			// ui_checked is cleared so that the check button below appears unselected.
			if(!isShoppingList)
			{
				if(TextUtils.isEmpty(infoM.presentyn) == false && infoM.isPresent() == false)
				{
					holder.layShippingPrice.setVisibility( View.GONE );
					holder.layPurchasePrice.setVisibility( View.GONE );
					holder.txtErrMsg.setVisibility( View.VISIBLE );
					holder.txtErrMsg.setText(R.string.m_cant_send_presnet_item);
					infoM.ui_checked = false;
				}
				else
				{
					holder.layShippingPrice.setVisibility( View.VISIBLE );
					holder.txtShippingPrice.setText("0");
					holder.txtErrMsg.setVisibility( View.GONE );
				}
			}
			else
			{
				// Shopping-list rows always show a count: the item's count when useItemCount is
				// set, otherwise a fixed 1.
				holder.txtItemCnt.setVisibility(View.VISIBLE);
				if(useItemCount)
				{
					holder.txtItemCnt.setText(String.valueOf(infoM.count));
				}
				else
				{
					holder.txtItemCnt.setText("1");
				}
				holder.txtErrMsg.setVisibility( View.GONE );
				holder.txtErrHave.setVisibility( View.GONE );
				
				// Flags the item as already owned in two cases. With useItemCount false, the
				// item's count is 2 and the type is not a plant, so the first clause fires. With
				// useItemCount true, ownedcount is 1 and changeableItemCount is false, so the
				// second clause fires.
				if(((useItemCount == false && infoM.count > 0) && buyItemType != PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) 			/* 단체구입이고 이미 가지고 있다면*/
						|| (useItemCount == true && infoM.ownedcount > 0 && changeableItemCount == false))		/* 단체 구입이지만 체크가 되지 않는 구입이고 이미 가지고 있다면*/
				{
					holder.txtErrHave.setVisibility( View.VISIBLE );
					holder.txtErrHave.setText(R.string.m_already_owned);
				}
				holder.txtPriceTag.setVisibility(View.GONE);
				holder.txtShippingPrice.setVisibility(View.GONE);
				holder.txtShippingTag.setVisibility(View.GONE);
			}
		}
		else
		{
			// Outside the shop, an item with btype "FP" whose premiumyn is not "Y" is blocked
			// first, before the presentyn check.
			if("FP".equals(infoM.btype) && !"Y".equals(infoM.premiumyn))
			{
				holder.layShippingPrice.setVisibility( View.GONE );
				holder.layPurchasePrice.setVisibility( View.GONE );
				holder.txtErrMsg.setVisibility( View.VISIBLE );
				holder.txtErrMsg.setText(R.string.m_cant_send_presnet_face_item);
				//선물하기 불가
				infoM.ui_checked = false;
			}
			else
			{
				if(TextUtils.isEmpty(infoM.presentyn) == false && infoM.isPresent() == false)
				{
					holder.layShippingPrice.setVisibility( View.GONE );
					holder.layPurchasePrice.setVisibility( View.GONE );
					holder.txtErrMsg.setVisibility( View.VISIBLE );
					holder.txtErrMsg.setText(R.string.m_cant_send_presnet_item);
					infoM.ui_checked = false;
				}
				else if(infoM.count > 0 )
				{
					holder.txtShippingPrice.setVisibility( View.VISIBLE );
					holder.layPurchasePrice.setVisibility( View.GONE );
					holder.txtErrMsg.setVisibility( View.GONE );
					String shippingPrice = ""+infoM.price;
					DebugManager.printError("shippingPrice : "+shippingPrice);
					holder.txtShippingPrice.setText( shippingPrice );
				}
				else 
				{
					holder.layShippingPrice.setVisibility( View.GONE );
					holder.layPurchasePrice.setVisibility( View.GONE );
					holder.txtErrMsg.setVisibility( View.VISIBLE );
					holder.txtErrMsg.setText(R.string.m_cant_give_last_one);
				}
			}
		}

		// Runs after the branches above so that any ui_checked they cleared is reflected in the
		// button.
		holder.btnCheck.setSelected(infoM.ui_checked);

		// For x5view items the count is made INVISIBLE rather than GONE, so it keeps its space,
		// and an img_x5 badge sized 80 by 40 design px is placed at the bottom end of the content
		// frame.
		if( infoM.x5view == true )
		{
			holder.txtItemCnt.setVisibility(View.INVISIBLE);
			FrameLayout container = (FrameLayout)convertView.findViewById(R.id.i_lay_content);
			ImageView x5Img = (ImageView) container.getChildAt( container.getChildCount() );
			if( x5Img == null )
			{
				x5Img = new ImageView( inflater.getContext() );
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );

				x5Img.setImageResource( R.drawable.img_x5 );
				lp.gravity = Gravity.BOTTOM | Gravity.END;
				container.addView( x5Img, lp );
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, x5Img, (int)(80*mFactorSW), (int)(40*mFactorSW));
			}
		}
		return convertView;
	}

	/**
	 * Affects rows bound afterwards and the margins fitLayout gives to rows inflated afterwards.
	 */
	public void setInShop(boolean b)
	{
		inShop = b;
	}

	/**
	 * Reads back the tags set in getView: the parent as an AdapterView, the row view, the boxed
	 * position unboxed, and the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			handler.onItemClick((AdapterView<?>) v.getTag(R.id.TAG_SHOPLIST_PARENT), (View)v.getTag(R.id.TAG_SHOPLIST_VIEW), (Integer)v.getTag(R.id.TAG_SHOPLIST_POSITION), v.getId());
		}

	};


	/**
	 * Sizes every part of a freshly inflated row from the screen width, either as direct fractions
	 * of the width or as design pixels times width/640. The layout param casts assume each view's
	 * parent type in itm_shopping. For example, at 640 px the thumbnail comes out 153 by 136 px.
	 */
	private View fitLayout( View root )
	{
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		double factor = width / 640f;

		ItemThumbView img = (ItemThumbView) root.findViewById( R.id.i_img_item_pic );
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img.getLayoutParams();
		lp.width = (int) ( width * 0.2406 );
		lp.height = (int) ( width * 0.2125 );
		lp.setMargins( (int) ( factor * 5 ), 0, 0, 0 );

		img.setLayoutParams( lp );

		LinearLayout lay = (LinearLayout) root.findViewById( R.id.i_lay_right );
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lay.getLayoutParams();
		llp.setMargins( (int) ( width * .015 ), 0, 0, 0 );
		lay.setLayoutParams( llp );

		TextView txt = (TextView) root.findViewById( R.id.i_txt_item_name );
		double txtSize = width * FONT_RATE;
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 1.2 ) );

		FrameLayout lay2 = (FrameLayout) root.findViewById( R.id.i_lay_price_info );
		llp = (LinearLayout.LayoutParams) lay2.getLayoutParams();
		llp.setMargins( 0, (int) ( width * .008 ), 0, 0 );
		lay2.setLayoutParams( llp );

		txt = (TextView) root.findViewById( R.id.i_txt_error_message );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 1 ) );
		lp = (FrameLayout.LayoutParams) txt.getLayoutParams();
		lp.setMargins( 0, (int) ( width * .008 ), 0, 0 );
		txt.setLayoutParams( lp );
		txt.setPadding( (int) ( width * 0.002 ), (int) ( width * 0.002 ), (int) ( width * 0.002 ), (int) ( width * 0.002 ) );

		txt = (TextView) root.findViewById(R.id.i_txt_item_total_count);
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 1 ) );
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)txt.getLayoutParams();
		rlp.width = (int) (factor * 116);
		rlp.height = (int) (factor * 38);
		rlp.setMargins(0, (int) ( width * 0.008 ), 0, 0);
		txt.setLayoutParams(rlp);
		txt.setPadding(0, 0, (int) (factor * 15), 0);

		txt = (TextView) root.findViewById( R.id.i_txt_l_shipping_price );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 1 ) );

		txt = (TextView) root.findViewById( R.id.i_txt_shipping_price );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 1 ) );
		llp = (LinearLayout.LayoutParams) txt.getLayoutParams();
		llp.setMargins( (int) ( width * 0.02 ), 0, 0, 0 );
		txt.setLayoutParams( llp );

        // setCompoundDrawables draws a drawable only with the bounds set on it, so the icon is
        // given a width-relative size, 32 by 33 px at 640 px, before it is attached.
        Drawable shippingDonaIcon=context.getResources().getDrawable(R.drawable.ico_shoppinglist_dona );

        //코드로상에서 이미지의 사이즈를 지정해 줍니다.
        //이미지의 가로, 세로 길이를 지정
        shippingDonaIcon.setBounds(0, 0, (int)(width*0.05), (int)(width*0.0531) );

        //TextView의 setCompoundDrawables() 메소드를 사용해 Drawable객체를 지정합니다.
        txt.setCompoundDrawables(null, null, shippingDonaIcon, null);

		lay = (LinearLayout) root.findViewById( R.id.i_lay_purchase_price );
		lp = (FrameLayout.LayoutParams) lay.getLayoutParams();

		// The wider left margin is used only in the shop outside a shopping list; getView also
		// sets this view's margins on each bind through LayoutUtil.setMargin.
		if(inShop && !isShoppingList)
		{
			lp.setMargins((int)( width*0.2794 ), 0, (int)( width*0.02 ), 0 );
		}
		else
		{
			lp.setMargins( (int) ( width * 0.1838 ), 0, (int) ( width * 0.02 ), 0 );
		}
		lay.setLayoutParams( lp );

		txt = (TextView) root.findViewById( R.id.i_txt_purchase_price_tag );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 1 ) );

		txt = (TextView) root.findViewById( R.id.i_txt_purchase_price );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 1 ) );
		llp = (LinearLayout.LayoutParams) txt.getLayoutParams();
		llp.setMargins( (int) ( width * 0.02 ), 0, 0, 0 );
		txt.setLayoutParams( llp );

		// A separate Drawable is loaded for the purchase price, so the two text views each get
		// their own icon object.
		Drawable purchaseDonaIcon=context.getResources().getDrawable(R.drawable.ico_shoppinglist_dona );

        //코드로상에서 이미지의 사이즈를 지정해 줍니다.
        //이미지의 가로, 세로 길이를 지정
        purchaseDonaIcon.setBounds(0, 0, (int)(width*0.05), (int)(width*0.0531) );

        //TextView의 setCompoundDrawables() 메소드를 사용해 Drawable객체를 지정합니다.
        txt.setCompoundDrawables(null, null, purchaseDonaIcon, null);

        ImageView btn = (ImageView) root.findViewById( R.id.i_btn_check );
		llp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		// The check button is square, 0.0719 of the width on each side, so 46 px at 640 px.
		llp.width = llp.height = (int) ( width * 0.0719 );
		llp.setMargins( (int) ( width * 0.01 ), (int) ( width * 0.01 ), (int) ( width * 0.01 ), (int) ( width * 0.01 ) );
		btn.setLayoutParams( llp );

		txt = (TextView) root.findViewById( R.id.i_txt_error_already_have );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( txtSize * 0.7 ) );

		// The plus image gets a negative left margin of 14 design px, so it overlaps the view to
		// its left, and a size of 54 by 42 design px.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, root.findViewById(R.id.i_img_plus_seed_count), (int)(-14*factor), 0, 0, 0, (int)(54*factor), (int)(42*factor));

		return root;
	}
}
