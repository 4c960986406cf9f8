/*
 * Builds a white popup-style screen listing the collaboration gacha tickets the player owns,
 * plugged into the shared list framework through its top, body and footer hooks. initList styles
 * the list, installs an empty-state view and calls fetchGachaTicketList. That method's server
 * callback runs on the UI thread, replaces the list adapter and writes the owned count into the
 * top view. The last non-empty description from the server is kept in a field, shown by the note
 * button's caution dialog and forwarded by the used button when it opens the ticket history list.
 * Every pixel size is scaled by mFactorSW.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.GachaTicketListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class CollaboGachaTicketListHandler extends AbstractBaseListUIHandler
{

	/**
	 * Bundle key read in initList; when its boolean is true the screen's entry animation is
	 * suppressed.
	 */
	public static final String DATA_KEY_FROM_TICKET_HISTORY = "from_history";
	/**
	 * Bundle key read in initList into schId.
	 */
	public static final String DATA_KEY_SCHID = "schid";
	
	/**
	 * Page size passed to GachaThread.ticketList on each request.
	 */
	private static final int RECORED_PER_PAGE = 10;

	private RelativeLayout layEmpty;
	private TextView txtEmpty;
	private ImageCacheManager cacheManager;

	/**
	 * Set from the launch bundle only when DATA_KEY_SCHID is present, otherwise it stays 0; the 2
	 * given to getInt applies only if the key exists but does not hold an int.
	 */
	private int schId;
	/**
	 * Last non-empty description returned by the server; a reply with an empty one leaves the
	 * previous text in place.
	 */
	private String description;
	/**
	 * Assigned in getTop and written by the fetch callback, so getTop must have run before a
	 * successful response arrives.
	 */
	private TextView txtTicketCount;

	@Override
	public void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... data)
	{
		
	}

	@Override
	public View getHeader()
	{
		return null;
	}

	@Override
	public Bitmap getTitleBitmap() 
	{
		return null;
	}
	
	@Override
	public View getTop()
	{
		// The throwaway LinearLayout only serves as the parent for resolving the XML layout
		// params; with attachToRoot false the inflated view is not added to it.
		LinearLayout layTopId = new LinearLayout(getBaseContext());
		LinearLayout layTop = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_collabo_gacha_ticket_history_list, layTopId, false);
		
		TextView txtTitle = ((TextView) layTop.findViewById(R.id.i_txt_title));
		txtTitle.setText(getString(R.string.l_collabo_gacha_ticket_history_owned));
		txtTicketCount = (TextView) layTop.findViewById(R.id.i_txt_ticket_count);
		layTop.findViewById(R.id.i_view_line).setVisibility(View.VISIBLE);
		
		return fitTopLayout(layTop);
	}

	@Override
	public View getBottom()
	{
		return null;
	}
	
	@Override
	public View getBody(View layBodyList)
	{
		// The header note button is handled in handleButtons, where it opens the caution dialog.
		mBtnHeaderNote.setVisibility(View.VISIBLE);
		
		LinearLayout layBodyId = new LinearLayout(getBaseContext());
		FrameLayout layBody = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, layBodyId, false);
		FrameLayout layContent = (FrameLayout)layBody.findViewById(R.id.bg_popuplist_mid);
		// The list view supplied by the framework is placed inside the popup frame's middle area.
		layContent.addView(layBodyList);
		
		return fitBodyLayout(layBody);
	}

	@Override
	public View getFooter()
	{
		LinearLayout layBodyId = new LinearLayout(getBaseContext());
		FrameLayout layFooter = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_collabo_gacha_ticket_history_list, layBodyId, false);
		return fitFooterLayout(layFooter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// do nothing here
	}

	@Override
	public void initList(ListView list, Bundle bundle)
	{
		setBackgroundColor(Color.parseColor("#FFFFFF"));
		if( bundle != null && bundle.containsKey(DATA_KEY_FROM_TICKET_HISTORY) )
		{
			boolean fromTicketHistory = bundle.getBoolean(DATA_KEY_FROM_TICKET_HISTORY, false);
			// Zero enter and exit animations make the switch from the ticket history screen happen
			// without a transition.
			if( fromTicketHistory ) overridePendingTransition(0,  0);
		}
		
		if( bundle != null && bundle.containsKey(DATA_KEY_SCHID) )
		{
			schId = bundle.getInt(DATA_KEY_SCHID, 2);
		}
		
		// A transparent selector removes the row highlight, matching onItemClick doing nothing.
		list.setSelector(new ColorDrawable(0));
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Divider thickness scales with mFactorSW, e.g. a factor of 1.5 gives 4 × 1.5 = 6 px after
		// the int cast.
		list.setDividerHeight((int)(4 * mFactorSW));
		
		LinearLayout layEmptyId = new LinearLayout(getBaseContext());
		layEmpty = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_gacha_ticket_history_list, layEmptyId, false);
		layEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		fitLayoutEmptyView(layEmpty);
		
		ViewGroup vp = (ViewGroup) list.getParent();
		// The empty view is added beside the list in the list's own parent so it is in the
		// hierarchy; ListView then shows either it or the list depending on whether the adapter
		// has items.
		vp.addView(layEmpty);
		list.setEmptyView(layEmpty);
		
		cacheManager = ImageCacheManager.getInstance(getActivity());

		// The first load passes true so the loading message and the failure dialog are shown.
		fetchGachaTicketList(true);
	}
	
	@Override
	public void finalize()
	{
	}

	/**
	 * Row number sent as the paging start of each ticketList request.
	 */
	private long mLastRowNo;
	
	/**
	 * Requests one page of owned tickets and, on completion, replaces the list data. With
	 * requireShowLoading true, the loading message is shown through prepareToReceiveNewListData
	 * once the request call returns, and a failed load brings up a notification dialog; with
	 * false, a failure shows nothing.
	 */
	public void fetchGachaTicketList(final boolean requireShowLoading)
	{
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		// Picks the list type from the badge's gcollabolist: null or at most one entry gives 2,
		// e.g. length 1 gives 2, while length 4 gives 3.
		int listType = ( director.getBadge().gcollabolist==null||director.getBadge().gcollabolist.length<=1)?2:3;
		
		GachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, listType, 0L, 0, new PocketColonyListener((AbsoluteActivity) getActivity(), false)
		{
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj)
			{
				// All view updates from the response are posted to the UI thread.
				CollaboGachaTicketListHandler.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The loading indicator is cleared first, whether or not the request
						// succeeded.
						CollaboGachaTicketListHandler.this.showLoading(false, "");
						
						if (result.isSuccess() && obj != null)
						{
							GachaM.TicketListResultData r = (GachaM.TicketListResultData) obj;
							
							if( ! TextUtils.isEmpty(r.description) ) description = r.description;
							
							if (r.items != null)
							{
								// Append one item for loader
								if (r.rowno > -1)
								{
									// When rowno is above -1, an extra item flagged ui_loader is
									// appended after the real items, e.g. rowno 10 with 10 tickets
									// gives 11 entries, while rowno -1 adds none.
									GachaM.TicketListResultData.Item loader = new GachaM.TicketListResultData.Item();
									loader.ui_loader = true;
									r.items.add(loader);
								}

								// Each response builds a fresh adapter rather than appending to
								// the old one, passing rowno, browno and browcnt through to it.
								CollaboGachaTicketListHandler.this.setNewListData(
										new GachaTicketListAdapter(CollaboGachaTicketListHandler.this.getActivity(), r.items, r.rowno, cacheManager, true, r.browno, r.browcnt));
								// The top view's count comes from r.cnt, formatted into the
								// l_gacha_ticket_list_header string.
								txtTicketCount.setText(CollaboGachaTicketListHandler.this.getBaseContext().getString(R.string.l_gacha_ticket_list_header, r.cnt));
							}
							else
							{
								// Empty list
								layEmpty.setVisibility(View.VISIBLE);
								// txtEmpty is assigned in fitLayoutEmptyView during initList,
								// before the first fetch is started.
								txtEmpty.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if( requireShowLoading )
							{
								// Only show this dialog if requireShowLoading is true
								Bundle data = NotificationDialog.makeBundle(
										CollaboGachaTicketListHandler.this.getString(R.string.l_loading_data_fail), 
										CollaboGachaTicketListHandler.this.getString(R.string.m_common_load_fail_1));

								CollaboGachaTicketListHandler.this.showDialog(58764, data);
							}
						}
					}
				});

			}
		});
		
		if( requireShowLoading )
		{
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}

	@Override
	public boolean handleButtons(View v)
	{
		// Returns false for every view, including the two buttons handled here.
		if( v.getId() == R.id.i_btn_note_header )
		{
			// Until a response has supplied a description there is nothing to show, so the tap is
			// ignored.
			if( TextUtils.isEmpty(description) ) return false;
			
			Bundle data = CautionDialog.makeBundle(
					getString(R.string.l_gacha_caution_title),
					description
					);
			showDialog(58773, data);
		}
		else if( v.getId() == R.id.i_btn_used )
		{
			// The used button is switched to its off image before the history screen is started.
			findViewById(R.id.i_btn_used).setBackgroundResource(R.drawable.btn_mymelo_gacha_ticket_used_off);
			
			Intent intent = new Intent(getActivity(), CommonListActivity.class);
			// Reopens CommonListActivity as the history list, forwarding the current description
			// under the "description" extra.
			intent.putExtra("comlistid", ListId.MYMELO_GACHA_TICKET_HISTORY_LIST);
			intent.putExtra("description", description);
			startActivity(intent);
		}

		return false;
	}
	
	/**
	 * Applies fixed design sizes to the top frame's pieces, each multiplied by mFactorSW and
	 * truncated to int; e.g. a 22-unit corner at factor 2.0 becomes 44 px.
	 */
	private View fitTopLayout(View layout)
	{
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_1), (int)(15 * mFactorSW), (int)(15 * mFactorSW), (int)(15 * mFactorSW), -100000);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_2), (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), -100000);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_lt), (int)(22 * mFactorSW), (int)(22 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_mt), -100000,  (int)(22 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_rt), (int)(22 * mFactorSW), (int)(22 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_mlt), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_mrt), (int)(22 * mFactorSW), -100000);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_view_line), -100000, (int)(4  * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_view_line), (int)(2 * mFactorSW), -100000, (int)(2 * mFactorSW), -100000);
		// Text sizes here are set in raw pixels, so all scaling comes from mFactorSW rather than
		// the system density.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_txt_title), (int)(560  * mFactorSW), (int)(68 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.i_txt_title), (int)(5 * mFactorSW), 0, (int)(5 * mFactorSW), (int)(15 * mFactorSW));
		((TextView) layout.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_mr_sub),(int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_ml_sub),(int)(22 * mFactorSW), -100000);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, layout.findViewById(R.id.i_txt_ticket_count), (int)(250 * mFactorSW), (int)(44 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, layout.findViewById(R.id.i_txt_ticket_count), -100000, (int)(15 * mFactorSW), (int)(5 * mFactorSW), (int)(15 * mFactorSW));
		((TextView)layout.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));
		layout.findViewById(R.id.i_txt_ticket_count).setPadding(0, 0, (int)(15  * mFactorSW), 0);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, layout.findViewById(R.id.i_img_copyright), (int)(76 * mFactorSW), (int)(21 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, layout.findViewById(R.id.i_img_copyright), -100000, (int)(-10 * mFactorSW), 0, (int)(15 * mFactorSW));
		return layout;
	}
	
	/**
	 * Uses the same mFactorSW scaling for the side pieces around the list area.
	 */
	private View fitBodyLayout(View layout)
	{
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, layout.findViewById(R.id.bg_popuplist_middle), (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), -100000);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_ml), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layout.findViewById(R.id.bg_popuplist_mr), (int)(22 * mFactorSW), -100000);
		
		return layout;
	}
	
	private View fitFooterLayout(View layout)
	{
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, layout.findViewById(R.id.i_lay_footer), (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), (int)(15 * mFactorSW));
		
		RecyclableButton btnOwned = (RecyclableButton) layout.findViewById(R.id.i_btn_owned);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnOwned, (int)(308 * mFactorSW), (int)(150 * mFactorSW));
		// The owned button is given one drawable for all four states, so its look does not change
		// with state.
		btnOwned.setBackground( R.drawable.btn_gacha_ticket_owned_on, 
								R.drawable.btn_gacha_ticket_owned_on,
								R.drawable.btn_gacha_ticket_owned_on,
								R.drawable.btn_gacha_ticket_owned_on);
		btnOwned.setSelected(false);
		
		RecyclableButton btnUsed = (RecyclableButton) layout.findViewById(R.id.i_btn_used);
		// The used button gets its on image for the first two states and its off image for the
		// other two.
		btnUsed.setBackground( R.drawable.btn_mymelo_gacha_ticket_used_on, 
				R.drawable.btn_mymelo_gacha_ticket_used_on,
				R.drawable.btn_mymelo_gacha_ticket_used_off,
				R.drawable.btn_mymelo_gacha_ticket_used_off);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnUsed, (int)(306 * mFactorSW), (int)(150 * mFactorSW));
		
		return layout;
	}
	
	/**
	 * Also stores txtEmpty, which the fetch callback makes visible when the response has no item
	 * list.
	 */
	private void fitLayoutEmptyView(View layout) 
	{
		txtEmpty = (TextView)layout.findViewById(R.id.i_txt_message);
		txtEmpty.setText(R.string.l_gacha_ticket_not_owned);
		txtEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
	}

}
