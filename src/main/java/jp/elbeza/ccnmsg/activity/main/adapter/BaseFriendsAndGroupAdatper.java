/*
 * Adapts a list of SubGroupModel groups, each holding a children list, to an ExpandableListView.
 * The position, count and id lookups guard against a null list or a null children list. The base
 * group and child view methods return null, and getGroupView also expands any collapsed group.
 * Subclasses share three pieces of state: the search string, which setSearchString sets and
 * isVisible reads; the animate flag, which notifyDataSetChanged(boolean) sets; and the edit-button
 * listener. Buttons from createEditButton send their view id through that listener.
 */
package jp.elbeza.ccnmsg.activity.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.List;

import jp.elbeza.ccnmsg.service.friends.SubGroupModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.utility.KoreanChosungSearchUtility;
import jp.elbeza.ccnmsg.view.AutoClickButton;
import jp.elbeza.pocketcolony.R;

abstract public class BaseFriendsAndGroupAdatper extends BaseExpandableListAdapter {

	/**
	 * Length in milliseconds of both the fade and the slide in createAnimation.
	 */
	private static final long DURATION = 300;
	/**
	 * createEditButton does not restrict its id, so the listener gets whatever id the caller gave
	 * the clicked button.
	 */
	public interface OnEditButtonListener{
		
		public static final int EDIT_BUTTON_HIDE = 5934;
		public static final int EDIT_BUTTON_LEAVE = 3497;
		public static final int EDIT_BUTTON_BLOCK = 9582;
		
		public void onEditButtonClicked(int id);
	}

	protected Context context;
	protected List<SubGroupModel> list;
	protected LayoutInflater inflater;
	/**
	 * Only notifyDataSetChanged(boolean) sets this flag, and nothing here clears it, so it keeps
	 * its last value until the next such call.
	 */
	protected boolean animate;

	
	protected IconImageCacheManager cacheManager;
	/**
	 * Either null or already trimmed, so a blank entry is stored as an empty string.
	 */
	protected String searchString;
	
	private OnEditButtonListener listener; 
	
	/**
	 * The raw List is stored without copying, and its elements are read as SubGroupModel.
	 */
	public BaseFriendsAndGroupAdatper(Context context,List list, IconImageCacheManager cacheManager) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.cacheManager = cacheManager;
	}
	
	public List<SubGroupModel> getList(){
		return list;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Group 2, child 4 gives 2*100+4+1 = 205, and group 2 itself gives 200. The +1 keeps child
		// 0 apart from its group's id, but ids stay distinct only while a group has at most 99
		// children.
		return groupPosition * 100 + childPosition + 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		if (list == null)
			return obj;
		// A group whose children list is null reads as having no children, not as an error.
		if (list.get(groupPosition).children == null)
			return obj;
		
		obj = list.get(groupPosition).children.get(childPosition);
		
		return obj;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		if (list == null)
			return 0;
		
		if (list.get(groupPosition).children == null)
			return 0;
		
		return list.get(groupPosition).children.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition * 100;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object obj = null;
		if (list == null)
			obj = null;
		else
			obj = list.get(groupPosition);
		
		return obj;
	}

	@Override
	public int getGroupCount() {
		
		if (list == null)
		{
			return 0;
		}
		
		return list.size();
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// Groups are always kept expanded
		if (!isExpanded)
			((ExpandableListView) parent).expandGroup(groupPosition);
		
		return null;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public boolean hasStableIds() {
		// This is declared true because ids are computed from positions alone.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * The flag is stored before the redraw is requested, so the views rebuilt by that request can
	 * read it.
	 */
	public void notifyDataSetChanged(boolean animate){
		this.animate = animate;
		super.notifyDataSetChanged();
	}
	
	protected Animation createAnimation(){

		// This makes a row fade from transparent to opaque while sliding 30 pixels in from the
		// left. Both parts run for DURATION and share one interpolator.
		AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(DURATION);
        animationSet.addAnimation(alpha);

        TranslateAnimation trans = new TranslateAnimation(-30, 0, 0, 0);
        trans.setDuration(DURATION);
        animationSet.addAnimation(trans);

        return animationSet;
	}
	
	/**
	 * The listener is read when the click happens, so a call to setOnEditButtonListener after the
	 * buttons exist still takes effect.
	 */
	protected View.OnClickListener editButtonHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (listener != null){
				listener.onEditButtonClicked(v.getId());
			}
		}
	};

	public void setOnEditButtonListener(OnEditButtonListener listener){
		this.listener = listener;
	}
	
	protected Button createEditButton(int id,int strid){
		int padding_x = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
		// The padding applies horizontally only, and the id must be one the listener recognises.
		Button button = new AutoClickButton(context);
		button.setOnClickListener(editButtonHandler);
		button.setBackgroundResource(R.drawable.btn_n_round_red_small);
		button.setTextColor(Color.WHITE);
		button.setGravity(android.view.Gravity.CENTER);
		button.setId(id);
		button.setText(strid);
		button.setPressed(false);
		button.setPadding(padding_x, 0, padding_x, 0);
		return button;
	}
	
	public void setSearchString(String searchString){
		// Null stays null and " ab " becomes "ab". A search of spaces only becomes empty, which
		// turns filtering off.
		this.searchString = searchString!= null? searchString.trim() : searchString;
		this.notifyDataSetChanged();
	}
	
	protected boolean isVisible(String name){
		
		if (!hasSearchString())
			return true;
		
		// String.contains is case-sensitive. With a search string set, name must be non-null.
		if (name.contains(searchString) || KoreanChosungSearchUtility.matchString(name, searchString)){
			return true;
		}else{
			return false;
		}
			
		
	}
	
	protected boolean hasSearchString(){
		// Both null and empty count as "no search", so isVisible then shows every name.
		return searchString!=null && searchString.length()>0;
	}
	


}
