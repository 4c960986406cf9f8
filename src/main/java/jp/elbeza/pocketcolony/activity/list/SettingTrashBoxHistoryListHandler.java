/*
 * Shows the recycle history as a list inside a framed popup. getTop and getFooter build the frame
 * edges, and getBody places the supplied ListView under a column header inside a vertical
 * LinearLayout. initList starts an asynchronous fetch of up to ROWCNT rows through RecycleThread.
 * The result arrives in historyListListener: on success it stores the data in historyList and
 * installs a new SettingRecycledItemHistAdapter on the UI thread, and on failure it shows a
 * notification dialog. All sizes are fixed pixel values multiplied by mFactorSW.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.adapter.SettingRecycledItemHistAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.recycle.RecycleM;
import jp.elbeza.pocketcolony.service.recycle.RecycleThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

public class SettingTrashBoxHistoryListHandler extends AbstractBaseListUIHandler
{

  /**
   * Page size passed to recycleHistoryList on every fetch.
   */
  public static final int ROWCNT = 20;

  private FrameLayout.LayoutParams fllp;
  private LinearLayout.LayoutParams lllp;

  private TextView emptyTxt;

  private FrameLayout.LayoutParams listFllp;
  private LinearLayout ll;

  /**
   * Latest successful result, written in onComplete and then read by the Runnable posted to the UI
   * thread.
   */
  private RecycleM.HistoryList historyList;

  @Override
  public Bitmap getTitleBitmap()
  {
    return BitmapFactory.decodeResource( getResources(), R.drawable.title_sakujyo );
  }

  @Override
  public View getTop( )
  {
    FrameLayout fll;
    ImageView iv;

    // With attachToRoot true, inflate returns the new FrameLayout root, so fll is that wrapper
    // holding the header layout rather than the layout's own root.
    fll = (FrameLayout) LayoutInflater.from( getBaseContext() ).inflate( R.layout.hdr_common_list, new FrameLayout( getBaseContext() ), true );

    LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, fll.findViewById( R.id.bg_popuplist_top ),
        (int) ( 13.0 * mFactorSW ),
        0,
        (int) ( 13.0 * mFactorSW ),
        0
    );

    iv = (ImageView) fll.findViewById( R.id.bg_popuplist_lt );
    // Both top corners are scaled squares of 22; the middle strip shares their height so the three
    // pieces form one edge.
    LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, iv, (int) ( 22.0 * mFactorSW ), (int) ( 22.0 * mFactorSW ) );
    mRmpManager.addBackgroundBitmap( iv, R.drawable.bg_popuplist_lt );

    iv = (ImageView) fll.findViewById( R.id.bg_popuplist_mt );
    LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, iv, -100000, (int) ( 22.0 * mFactorSW ) );
    mRmpManager.addBackgroundBitmap( iv, R.drawable.bg_popuplist_mt );

    iv = (ImageView) fll.findViewById( R.id.bg_popuplist_rt );
    LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, iv, (int) ( 22.0 * mFactorSW ), (int) ( 22.0 * mFactorSW ) );
    mRmpManager.addBackgroundBitmap( iv, R.drawable.bg_popuplist_rt );

    return fll;
  }

  @Override
  public View getBody(final View list )
  {
    CommonListBodyView view = new CommonListBodyView( getActivity(), ListId.SETTING_DONAHISTORY_LIST, mRmpManager );

    // The body view's own top and bottom backgrounds are hidden because getTop and getFooter draw
    // the frame edges.
    view.setBgTopVisibility( View.GONE );
    view.setBgBottomVisibility( View.GONE );
    // The ll field is used twice: first for bg_content, only to zero its bottom margin (0 *
    // mFactorSW is always 0), then for the new column that wraps the list.
    ll = ( LinearLayout )view.findViewById( R.id.bg_content );
    fllp = ( FrameLayout.LayoutParams )ll.getLayoutParams();
    fllp.bottomMargin = ( int )( 0 * mFactorSW );
    ll.setLayoutParams( fllp );

    // With no list, only the bare body view is returned and no header row is built.
    if ( list != null )
    {
      ( ( ListView )list ).setSelector( new ColorDrawable( 0 ) );
      ( ( ListView )list ).setDivider( null );


      final LayoutInflater layoutInflater = LayoutInflater.from( getBaseContext() );
      ll = new LinearLayout( getActivity() );
      ll.setOrientation( LinearLayout.VERTICAL );
      LinearLayout txth = ( LinearLayout )layoutInflater.inflate(
          R.layout.top_trashbox_hist, new LinearLayout( getBaseContext() ), false );
      fitLayoutBodyHeader( txth );
      //add header
      LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
      // The header row is fixed at 558 by 42 before scaling, so a factor of 1.5 gives 837 by 63
      // px.
      lllp.width = ( int )( 558 * mFactorSW );
      lllp.height = ( int )( 42 * mFactorSW );
      ll.addView( txth, lllp );

      //layout listview
      lllp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
      // Weight 1 with MATCH_PARENT makes the list fill the height left under the fixed-height
      // header.
      lllp.weight = 1;
      lllp.setMargins( ( int )( 2 * mFactorSW ), ( int )( 2 * mFactorSW ), ( int )( 2 * mFactorSW ), ( int )( 2 * mFactorSW ) );
      ll.addView( list, lllp );


      //layout
      listFllp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.TOP );
      // Side margins of 41 scaled inset the column inside the popup frame; the top and bottom
      // margins are 0.
      listFllp.setMargins( ( int )( 41 * mFactorSW ), ( int )( 0 * mFactorSW ), ( int )( 41 * mFactorSW ), ( int )( 0 * mFactorSW ) );
      view.addView( ll, listFllp );
    }

    return view;
  }

  /**
   * リストヘッダのレイアウト調整
   * @param ll
   */
  void fitLayoutBodyHeader( View ll )
  {
    TextView txt;

    LayoutUtil.setWidth( LayoutUtil.LayoutType.LINEAR, ll.findViewById( R.id.ti_txt_date ), (int)( 140 * mFactorSW ) );

    LayoutUtil.setWidth( LayoutUtil.LayoutType.LINEAR, ll.findViewById( R.id.ti_txt_cnt ), (int)( 109 * mFactorSW ) );

    LayoutUtil.setWidth( LayoutUtil.LayoutType.LINEAR, ll.findViewById( R.id.ti_bank_h_line_1 ), (int)( 1 * mFactorSW ) );

    LayoutUtil.setWidth( LayoutUtil.LayoutType.LINEAR, ll.findViewById( R.id.ti_bank_h_line_2 ), (int)( 1 * mFactorSW ) );


    txt = (TextView)ll.findViewById( R.id.ti_txt_date );
    txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( mFactorSW * 24.0 ) );

    txt = (TextView)ll.findViewById( R.id.ti_txt_description );
    txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( mFactorSW * 24.0 ) );
  }

  @Override
  public View getFooter()
  {
    View lay;
    View v;

    // Here attachToRoot is false, so lay is the inflated layout itself, unlike the wrapper
    // returned in getTop.
    lay = LayoutInflater.from( getBaseContext() ).inflate( R.layout.ftr_common_list, new LinearLayout( getBaseContext() ), false );

    // Left, right and bottom margins are 13 scaled; the second argument passes the same -100000
    // value used elsewhere.
    LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, lay.findViewById( R.id.bg_popuplist_buttom ),
        (int) ( 13.0 * mFactorSW ),
        -100000,
        (int) ( 13.0 * mFactorSW ),
        (int) ( 13.0 * mFactorSW )
    );

    v = lay.findViewById( R.id.bg_popuplist_lb );
    // Bottom corners are 22 wide by 46 high, taller than the 22 used for the top corners.
    LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, v, (int)( 22.0 * mFactorSW ), (int)( 46.0 * mFactorSW ) );


    v = lay.findViewById( R.id.bg_popuplist_mb );
    LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, v, -100000, (int)( 46.0 * mFactorSW ) );

    v = lay.findViewById( R.id.bg_popuplist_rb );
    LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, v, (int)( 22.0 * mFactorSW ), (int)( 46.0 * mFactorSW ) );

    return lay;
  }

  @Override
  public View getBottom()
  {
    return null;
  }

  @Override
  public View getHeader()
  {
    return null;
  }

  @Override
  public void initList( ListView listView, Bundle extras )
  {
    overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
    setBackgroundColor( -855310 );
    mBtnHeaderBack.setVisibility( View.VISIBLE );

    // The first page is requested with baseTime 0 and no loading indicator.
    fetchHistoryList(0, historyListListener, false);
  }

  /**
   * Sends the request first and then optionally shows the loading indicator; the listener's
   * onComplete hides it on both the success and the failure path.
   */
  public void fetchHistoryList(long baseTime, PocketColonyCompleteListener listener, boolean showLoading){
    RecycleThread.recycleHistoryList(ROWCNT, baseTime, listener);
    
    if(showLoading){
      showLoading(true, "");
    }
  }
  
  /**
   * Shared completion callback for every fetch; onComplete may not run on the UI thread, so all
   * view changes are posted with runOnUiThread.
   */
  private PocketColonyCompleteListener historyListListener = new PocketColonyListener( (AbsoluteActivity)getActivity(), false )
  {
    @Override
    public void onComplete(final JsonResultModel result, Object extra ) 
    {
      if( result.success )
      {
        // Stored in the field before posting so the Runnable below reads this result.
        historyList = (RecycleM.HistoryList)result.getResultData();
        runOnUiThread( new Runnable(){
          @Override
          public void run(){
            
            compileList( historyList );
            
            SettingRecycledItemHistAdapter adapter;
            // A new adapter is built for each successful fetch, so the list content is replaced
            // rather than added to.
            adapter = new SettingRecycledItemHistAdapter(getActivity(), historyList, SettingTrashBoxHistoryListHandler.this);
            setNewListData(adapter);
          }
        });
      }
      else
      {
        runOnUiThread( new Runnable()
        {
          @Override
          public void run() 
          {
            // The message comes from ErrorMessageUtil, built from the failed result, and the
            // dialog is given an empty title.
            showDialog( 58764, 
                        NotificationDialog.makeBundle( "", ErrorMessageUtil.makeErrorMessage( result ) ) );  
          }
        });
      }
      
      // Runs after either Runnable has been posted, so the indicator is hidden whether the fetch
      // succeeded or failed.
      showLoading(false, null);
    }
  };
  
  private void compileList( RecycleM.HistoryList rm ){
    if(rm == null){
      rm = new RecycleM.HistoryList();
      rm.items = new ArrayList<>();
    }
  }

  @Override
  public void onItemClick( AdapterView<?> parent, View view, int position, long id )
  {
  }

  @Override
  public boolean handleButtons( View v )
  {

    // Only the back button is handled here; returning false for any other view leaves it to the
    // caller.
    if ( v.getId() == R.id.i_btn_backe )
    {
      onBackPressed();
      return true;
    }
    return false;
  }

  @Override
  public boolean onBackPressed()
  {
    finish();
    // Reverse slide pair to the one set in initList, so the screen leaves the way it came in.
    overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
    return true;
  }

  @Override
  public void onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID id, Object... params )
  {
  }

  void fitLayoutEmptyView( View view )
  {
    // Prepares the empty-list message: left, top and right margins of 40 scaled with no bottom
    // margin, text size 26 scaled, and the empty-list string; the view and its params are kept in
    // the emptyTxt and lllp fields.
    emptyTxt = ( TextView )view.findViewById( R.id.i_txt_message );
    lllp = ( LinearLayout.LayoutParams )emptyTxt.getLayoutParams();
    lllp.setMargins( ( int )( 40.0 * mFactorSW ), ( int )( 40.0 * mFactorSW ), ( int )( 40.0 * mFactorSW ), 0 );
    emptyTxt.setLayoutParams( lllp );
    emptyTxt.setTextSize( TypedValue.COMPLEX_UNIT_PX, ( int )( mFactorSW * 26.0 ) );
    emptyTxt.setText( R.string.i_list_emp_dona_none );
  }

  @Override
  public void finalize()
  {
  }

}
