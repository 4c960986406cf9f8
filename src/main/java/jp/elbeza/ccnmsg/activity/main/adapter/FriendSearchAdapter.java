/*
 * Shows search results as one group that is always expanded and holds every list element as a
 * child. The group header is a red LinearLayout holding a zero-size view. The isfriend flag set at
 * construction decides whether each element is read as a FriendModel or as a GroupModel, so the
 * list must contain only that type.
 */
package jp.elbeza.ccnmsg.activity.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.friends.UIEditHelper;
import jp.elbeza.ccnmsg.service.group.GroupModel;
import jp.elbeza.pocketcolony.R;

public class FriendSearchAdapter extends BaseExpandableListAdapter{

	private Context context;
	private List<UIEditHelper> list;
	private LayoutInflater inflater;
	
	/**
	 * True casts the elements to FriendModel, false casts them to GroupModel.
	 */
	private boolean isfriend;
	
	public FriendSearchAdapter(Context context, boolean isfriend, List list) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.isfriend = isfriend;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the position alone, which is unique here because there is only one
		// group.
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition is ignored because the single group holds the whole list.
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The position itself, boxed as an Integer, stands in for the group object.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		View view =  convertView;
		if (view ==null ){
			LinearLayout layout= new LinearLayout(context);
			view = layout;
			View v = new View(context);
			// A zero-by-zero child, so the header has no visible content.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,0);
			layout.addView(v,p);
			layout.setBackgroundColor(Color.RED);
		}
		
		// Calling expandGroup whenever the group is drawn collapsed keeps it open.
		if (!isExpanded)
			((ExpandableListView) parent).expandGroup(groupPosition);
		
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null){
			view = inflater.inflate(R.layout.itm_n_search_list, null);
		}
		String name = null;
		if (this.isfriend){
			FriendModel model = (FriendModel) list.get(childPosition);
			// Only a null local nickname falls back to nickname, so an empty one is shown as
			// blank.
			name = model.local_nickname!=null?model.local_nickname:model.nickname;
		}else{
			GroupModel model = (GroupModel) list.get(childPosition);
			name = model.groupname;
		}
		
		((TextView) view.findViewById(R.id.i_txt_name)).setText(name);
		
		return view;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
