/*
 * Lists characters that can be befriended and sends a friend request when a row is tapped.
 * initList starts fetchNpcFriendList, whose UI-thread callback stores the response in friendModel
 * and builds the adapter from it. onItemClick uses the tapped position to pick an entry's mid and
 * calls requestFriend, which on success notifies native code, disables that row's button and opens
 * a result dialog. getTop, getBody and getFooter inflate shared list frame layouts and pass them
 * through the fit helpers to size margins and corner pieces.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.SettingNpcAsFriendAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class SettingNpcAsFriendHandler extends AbstractBaseListUIHandler
{
	/**
	 * Set from a successful list response; onItemClick indexes it directly, so it must match the
	 * adapter's data.
	 */
	private FriendM friendModel;
	/**
	 * Rebuilt on every successful fetch from the current friendModel.
	 */
	private SettingNpcAsFriendAdapter mAdapter;
	private ImageCacheManager cacheManager;

	@Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_colochara);
    }
	
    @Override
    public View getHeader() { return null; }

    @Override
    public View getTop() {
        // With attachToRoot true, inflate returns the new FrameLayout root itself, which is why
        // the cast holds and fitTopLayout searches inside it.
        return fitTopLayout((FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, new FrameLayout(getBaseContext()), true));
    }
    

    @Override
    public View getBottom() { return null; }

    @Override
    public View getBody(View view) 
    {
        mBtnHeaderBack.setVisibility(View.VISIBLE);            
        // Inflated without attaching, so the layout from the file is returned; the list view
        // passed in is placed into its middle frame.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, new LinearLayout(getBaseContext()), false);            
        ((FrameLayout) layout.findViewById(R.id.bg_popuplist_mid)).addView(view);
        return fitBodyLayout(layout);
    }

    @Override
    public View getFooter() {
        return fitFooterLayout(LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_common_list, new LinearLayout(getBaseContext()), false));
    }

    @Override
    public void finalize() {
        
    }
    
    @Override
    public boolean onBackPressed() 
    {
    	finish();
    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    	return true;
    	
    }

    @Override
    public void initList(ListView listView, Bundle extras) 
    {
    	setBackgroundColor(0xFFA5EFFF);
    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	// Must be set before fetchNpcFriendList, because the adapter is built with this cache.
    	cacheManager = ImageCacheManager.getInstance(getActivity());
    	
    	fetchNpcFriendList();
    }
    
    

    @Override
    public boolean handleButtons(View view) 
    {
    	
    	return false;
    }
    

	@Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
		
    }
	

	
	//ネットからモデルを取得する
	private void fetchNpcFriendList()
	{
		// Shows the loading indicator while the request runs; the callback hides it first in
		// either branch.
		PocketColonyCompleteListener listener = new PocketColonyCompleteListener() 
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showLoading(false, "");
						
						if (result.success == true)
						{
							friendModel = (FriendM)result.getResultData(); // モデルを取得する
							
							// The adapter gets this handler, the activity, the list model and the
							// image cache, then replaces the list data.
							mAdapter = new SettingNpcAsFriendAdapter(SettingNpcAsFriendHandler.this, SettingNpcAsFriendHandler.this.getActivity(), friendModel ,cacheManager); 
							setNewListData(mAdapter);
						}
						else
						{
							// On failure friendModel and the adapter keep whatever they held
							// before.
							Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, bundle);
							
						}
					}
				});
			}
		};
		
		// フレンドリストを取得する
		FriendThread.npcList(listener);
		showLoading(true, "");
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
    {
		// The list position is used as an index into friendList, so rows must be in the same order
		// as that list.
		int character = friendModel.friendList.get(position).mid;
		requestFriend(character,view);

    }
	
	
	/**
	 * view is the tapped row; it is kept final so the success callback can disable that row's
	 * button.
	 */
	private void requestFriend( final int mid, final View view) {
		
		PocketColonyCompleteListener listener = new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");

						if (result.success == true)
						{
							// Passes native code a JSON value describing where the friend request
							// came from.
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDRECOMMEND_FROM.value(), "{\"from\":2}" );
							
							// 友達ボタンを無効にする
							refreshList(view);
							// The result dialog 58821 receives the requested mid under the key
							// "id".
							Bundle bundle = new Bundle();
							bundle.putInt("id", mid);
							showDialog(58821, bundle);
						}
						else
						{
							Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, bundle);
						}
					}
				});
			}
		};

		FriendThread.requestFriendAsNpc(mid, listener);
		showLoading(true, "");
	}
	
	/**
	 * Disables the row's befriend button and sets all four of its background states to the
	 * inactive image, so it looks the same whether pressed or not.
	 */
	private void refreshList(View view) {
		
		RecyclableButton btn = (RecyclableButton) view.findViewById(R.id.i_btn_befriend);
		btn.setEnabled(false);
		btn.setBackground(R.drawable.btn_poketomo_inactive_off, R.drawable.btn_poketomo_inactive_off,
				R.drawable.btn_poketomo_inactive_off, R.drawable.btn_poketomo_inactive_off);  
	}
	
	/**
	 * Corner pieces are 22 by 22 units and the top strip has 15 units of side margin, all times
	 * mFactorSW; e.g. a factor of 1.5 gives 33 px corners and 22 px margins after truncation.
	 */
	private View fitTopLayout(View view) {
        
        LayoutUtil.setMargin(LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_top), (int) (15 * mFactorSW),
            0, (int) (15 * mFactorSW), 0);

        ImageView imgLT = (ImageView) view.findViewById(R.id.bg_popuplist_lt);
        LayoutUtil.setSize(LayoutType.LINEAR, imgLT, (int) (22 * mFactorSW),
                (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(imgLT, R.drawable.bg_popuplist_lt);

        ImageView imgMT = (ImageView) view.findViewById(R.id.bg_popuplist_mt);
        LayoutUtil.setSize(LayoutType.LINEAR, imgMT, -100000, (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(imgMT, R.drawable.bg_popuplist_mt);

        ImageView imgRT = (ImageView) view.findViewById(R.id.bg_popuplist_rt);
        LayoutUtil.setSize(LayoutType.LINEAR, imgRT, (int) (22 * mFactorSW),
                (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(imgRT, R.drawable.bg_popuplist_rt);
        
        return view;
        
    }
    
    /**
     * The middle band keeps the 15-unit side margins and gives the left and right edges a 22-unit
     * width so they line up with the top corners.
     */
    private View fitBodyLayout(View view) {
        
        LayoutUtil.setMargin(LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_middle), (int) (15 * mFactorSW),
            -100000, (int) (15 * mFactorSW), -100000);

        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), (int) (22 * mFactorSW),
                -100000);

        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), (int) (22 * mFactorSW),
                -100000);

        return view;
        
    }
    
    /**
     * The bottom row is 46 units tall, twice the top's 22 plus two, with 15-unit margins on the
     * sides and bottom.
     */
    private View fitFooterLayout(View view) {
        
        LayoutUtil.setMargin(LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_buttom), (int) (15 * mFactorSW),
            -100000, (int) (15 * mFactorSW), (int) (15 * mFactorSW));

        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lb), (int) (22 * mFactorSW),
                (int) (46 * mFactorSW));

        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mb), -100000,
                (int) (46 * mFactorSW));

        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rb), (int) (22 * mFactorSW),
                (int) (46 * mFactorSW));

        return view;
        
    }

}
