/*
 * Builds the sound settings screen: two volume seek bars and a seasonal-BGM checkbox, with every
 * pixel size multiplied by mFactorSW. The controls start from the stored SoundHelper.SoundOption,
 * and each change goes straight to SoundHelper as it happens. SoundHelper.saveOption writes the
 * options out when the screen pauses. The top, header, footer and bottom slots return null and the
 * list callbacks do nothing, so the inflated body is the whole screen.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class SettingSoundHandler extends AbstractBaseListUIHandler
{
	@Override
	public Bitmap getTitleBitmap()
	{
		return BitmapFactory.decodeResource( getResources(), R.drawable.title_setting_sound );
	}

	@Override
	public View getTop( )
	{
		return null;
	}

	@Override
	public View getHeader()
	{
		return null;
	}

	@Override
	public View getBody( View list )
	{
		//タイトルバレ防止
		setBackgroundColor( -855310 );
		// Screen setup happens here instead of in initList, which is empty, so the back button is
		// made visible at the moment the body is built.
		mBtnHeaderBack.setVisibility( View.VISIBLE );

		//画面切替アニメ
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );

		//Viewロード
		final LayoutInflater layoutInflater = LayoutInflater.from( getBaseContext() );
		// Inflating against a throwaway FrameLayout with attachToRoot false lets the root's layout
		// attributes resolve while leaving the view unattached for the caller to place.
		final FrameLayout bdyLayout = (FrameLayout) layoutInflater.inflate( R.layout.bdy_setting_sound, new FrameLayout( getBaseContext() ), false );

		//テキストサイズ
		TextView txt = (TextView) bdyLayout.findViewById( R.id.i_txt_bgm );
		// Sizes are raw pixels: 25 scaled by mFactorSW, truncated by the int cast, so a factor of
		// 1.5 gives 37 px rather than 37.5.
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( mFactorSW * 25 ) );

		txt = (TextView) bdyLayout.findViewById( R.id.i_txt_se );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( mFactorSW * 25 ) );

		txt = (TextView) bdyLayout.findViewById( R.id.i_txt_setting_season_bgm );
		txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) ( mFactorSW * 25 ) );
		
		//サイズ指定
		View lay = bdyLayout.findViewById( R.id.i_layout_bgm );
		// Both rows get the same scaled height of 86, so with a factor of 2.0 each row is 172 px
		// tall.
		LayoutUtil.setHeight( LayoutUtil.LayoutType.LINEAR, lay, (int) ( mFactorSW * 86 ) );

		lay = bdyLayout.findViewById( R.id.i_layout_se );
		LayoutUtil.setHeight( LayoutUtil.LayoutType.LINEAR, lay, (int) ( mFactorSW * 86 ) );

		View img;

		img = bdyLayout.findViewById( R.id.i_icn_bgm_down );
		// Each of the four arrow icons gets the same size, 47 wide by 40 high before scaling, so
		// the BGM and SE rows line up.
		LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, img, (int)( mFactorSW * 47 ), (int)( mFactorSW * 40 ) );

		img = bdyLayout.findViewById( R.id.i_icn_bgm_up );
		LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, img, (int)( mFactorSW * 47 ), (int)( mFactorSW * 40 ) );

		img = bdyLayout.findViewById( R.id.i_icn_se_down );
		LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, img, (int)( mFactorSW * 47 ), (int)( mFactorSW * 40 ) );

		img = bdyLayout.findViewById( R.id.i_icn_se_up );
		LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, img, (int)( mFactorSW * 47 ), (int)( mFactorSW * 40 ) );
		
		img = bdyLayout.findViewById( R.id.i_setting_line1 );
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, img, (int)( mFactorSW * 33 ), -100000 ); //LEFT MARGIN

		img = bdyLayout.findViewById( R.id.i_setting_line2 );
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, img, (int)( mFactorSW * 33 ), -100000 ); //LEFT MARGIN
		
		txt = (TextView)bdyLayout.findViewById( R.id.i_txt_setting_season_bgm );
		// Only the second and fourth arguments are scaled, giving a margin of 20 above and below
		// the label; the other two pass the same -100000 value used in the calls above.
		LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, txt,
				-100000,
				(int) ( mFactorSW * 20 ),
				-100000,
				(int) ( mFactorSW * 20 )
		);
		
		//バーの設定
		final SoundHelper.SoundOption opt = SoundHelper.getSoundOption();
		// Progress is set from the stored option before the listener is attached, so restoring the
		// value does not call changeMusicVolume.
		SeekBar bar = (SeekBar) bdyLayout.findViewById( R.id.i_bar_music );
		bar.setProgress( opt.bgm_volume );
		bar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch( SeekBar seekBar )
			{
			}

			@Override
			public void onStartTrackingTouch( SeekBar seekBar )
			{
			}

			// Runs on every step while dragging, not only on release, so the new volume takes
			// effect live; fromUser is not checked.
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
			{
				//音量を変更
				SoundHelper.changeMusicVolume(progress);
			}
		} );

		bar = (SeekBar) bdyLayout.findViewById( R.id.i_bar_sound );
		// Same pattern as the music bar: restore first, then listen, so only later changes reach
		// changeSfxVolume.
		bar.setProgress( opt.sfx_volume );
		bar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch( SeekBar seekBar )
			{
			}

			@Override
			public void onStartTrackingTouch( SeekBar seekBar )
			{
			}

			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
			{
				//ＳＥ音量を変更
				SoundHelper.changeSfxVolume(progress);
			}
		} );

		//チェックボックス
		final CheckBox box = (CheckBox) bdyLayout.findViewById( R.id.i_chk_setting_season_bgm );
		// Restoring the checked state before attaching the listener keeps setSeasonBGMEnabled from
		// firing for the stored value.
		box.setChecked( opt.season_bgm_enable );
		box.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( CompoundButton compoundButton, boolean b )
			{
				//季節ＢＧＭを変更
				SoundHelper.setSeasonBGMEnabled(b);
			}
		} );

    return bdyLayout;
  }

  @Override
	public View getFooter()
	{
		return null;
	}

	@Override
	public View getBottom()
	{
		return null;
	}

	@Override
	public void initList( ListView listView, Bundle extras )
	{
	}

	@Override
	public void onPause()
	{
		// Options changed through the listeners are saved before super.onPause, so they are
		// written each time the screen leaves the foreground.
		SoundHelper.saveOption();

		super.onPause();
	}

	@Override
	public void onRequestUiAction( ColonyInterfaceDef.ALSL_ACTION_ID id, Object... params )
	{
	}

	@Override
	public boolean handleButtons( View v )
	{
		return false;
	}

	@Override
	public boolean onBackPressed()
	{
		finish();
		// The slide pair is the reverse of the one set in getBody, so closing slides out the
		// opposite way to opening; true reports the press as handled.
		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
		return true;
	}

	@Override
	public void finalize()
	{
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
	}

}
