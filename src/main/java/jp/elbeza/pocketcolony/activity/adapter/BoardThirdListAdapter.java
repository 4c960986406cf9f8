/*
 * Adapts a two-level list of board categories for an ExpandableListView: groups come from a list
 * and each group's children come from a SparseArray keyed by that group's catid. Group rows take
 * one of three forms. The catid -1 favourites group and groups with child categories toggle
 * expansion when tapped, and leaf categories show a post count and a star and open a list screen
 * when tapped. Star taps send a favourite add or delete request on a background BbsThread, then on
 * the UI thread update the is_fav flags and the favourites group, and call notifyDataSetChanged.
 * Pixel sizes are given for a 640-pixel-wide design and multiplied by SCR_WIDTH.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class BoardThirdListAdapter extends BaseExpandableListAdapter
{
    /**
     * Hosting activity; used for inflation, runOnUiThread callbacks, the loading indicator and
     * starting the category list screen.
     */
    private BoardActivity context;
    private LayoutInflater inflater;

    /**
     * Screen width divided by the 640-pixel design width, set once in the constructor. For
     * example, a 1080-pixel screen gives 1.6875, so a 36-unit star becomes (int) 60.75 = 60 px.
     */
    private double SCR_WIDTH = 0;

    /**
     * Group rows in display order. addToFavList inserts the favourites group (catid -1) at index
     * 0, shifting every other group down one position.
     */
    private List<BbsM.CategoryList> parentList = new ArrayList<>();
    /**
     * Child rows per group, keyed by the group's catid and not by its position. getChild,
     * getChildrenCount and both offFav handlers call methods on childMap.get(catid) directly, so
     * each catid in parentList is expected to have an entry, even if its list is empty.
     */
    private SparseArray<ArrayList<BbsM.CategoryList>> childMap = new SparseArray<>();

    /**
     * Boxed childMap key of the favourites group, unboxed to the int -1 that getGroupView treats
     * as favourites.
     */
    private Integer MINUS_1 = -1;

    /**
     * Scratch fields that fitGroupLayout and fitChildLayout reuse while sizing a freshly inflated
     * row; no value is carried from one call to the next.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    private LinearLayout.LayoutParams linearLayoutParams;
    private FrameLayout frameLayout;
    private ImageView imageView;
    private TextView textView;

    /**
     * Stays true until the favourites group is collapsed by a tap. While it is set, getGroupView
     * expands that group on every bind and draws its arrow as open whatever isExpanded says.
     */
    private boolean mIsFirst;

    public BoardThirdListAdapter(BoardActivity context)
    {
        super();

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0;

        mIsFirst = true;
    }

    /**
     * データセット
     *
     * @param group
     * @param child
     */
    public void setData(List<BbsM.CategoryList> group, SparseArray<ArrayList<BbsM.CategoryList>> child)
    {
        // Stores the caller's list and map references directly, so the adapter's later edits
        // (favourites insert, child removal) change the caller's objects too. notifyDataSetChanged
        // is not called here, so the caller must trigger the refresh.
        this.parentList = group;
        this.childMap = child;
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public BbsM.CategoryList getChild(int groupPosition, int childPosition)
    {
        // Children are found through the group's catid. An empty child list yields null. The group
        // index itself is not range-checked here, unlike in getGroup.
        if (childMap != null && !childMap.get(parentList.get(groupPosition).catid).isEmpty()) {
            return childMap.get(parentList.get(groupPosition).catid).get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // An empty child list counts as 0. This covers leaf categories and a favourites group
        // whose last entry was removed, so the list never asks getChildView for such a group.
        if (childMap != null && !childMap.get(parentList.get(groupPosition).catid).isEmpty()) {
            return childMap.get(parentList.get(groupPosition).catid).size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public BbsM.CategoryList getGroup(int groupPosition)
    {
        // A null or empty list or an out-of-range position returns null instead of throwing.
        if (parentList != null && !parentList.isEmpty() && groupPosition >= 0 && groupPosition < parentList.size()) {
            return parentList.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount()
    {
        if (parentList != null && !parentList.isEmpty()) {
            return parentList.size();
        } else {
            return 0;
        }
    }

    /**
     * 親用
     *
     * @param groupPosition
     * @param isExpanded
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Only newly inflated rows are resized. Recycled rows already carry their scaled sizes,
        // while the icon, arrow and star sizes are set again on every bind below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_board_third_group, parent, false);
            fitGroupLayout(convertView);
        }

        // For group rows the parent is the ExpandableListView itself; the cast lets the row
        // listeners expand and collapse groups directly.
        final ExpandableListView exList = (ExpandableListView) parent;

        // The row is filled in one of three ways: catid -1 is the favourites group, child_catcnt >
        // 0 is a parent with sub-categories, and anything else is a leaf category with a count and
        // star.
        final BbsM.CategoryList parentData = getGroup(groupPosition);
        ImageView i_category = (ImageView) convertView.findViewById(R.id.i_category);
        TextView i_categoryname = (TextView) convertView.findViewById(R.id.i_categoryname);
        ImageView i_arraw = (ImageView) convertView.findViewById(R.id.i_arraw);
        View l_fav = convertView.findViewById(R.id.l_fav);
        TextView i_cnt = (TextView) convertView.findViewById(R.id.i_cnt);
        ImageView i_star = (ImageView) convertView.findViewById(R.id.i_star);

        // Text
        i_categoryname.setText(parentData.cat_name);

        // layout
        if (parentData.catid == -1) {
            // お気に入り
            i_arraw.setVisibility(View.VISIBLE);
            // The favourites row shows only icon, name and arrow; the count and star block is
            // hidden.
            l_fav.setVisibility(View.GONE);

            i_category.setBackgroundResource(R.drawable.i_img_bbs_star_icon2);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_category, (int) (78 * SCR_WIDTH), (int) (60 * SCR_WIDTH));

            // Forces the favourites group open on each bind until the first collapse clears
            // mIsFirst.
            if (mIsFirst) {
                exList.expandGroup(groupPosition);
            }

            // The open arrow is 28x22 design units and the closed arrow 22x28, so the width and
            // height swap with the state.
            if (isExpanded || mIsFirst) {
                i_arraw.setBackgroundResource(R.drawable.icn_list_open);
                LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_arraw, (int) (28 * SCR_WIDTH), (int) (22 * SCR_WIDTH));
            } else {
                i_arraw.setBackgroundResource(R.drawable.icn_list_close);
                LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_arraw, (int) (22 * SCR_WIDTH), (int) (28 * SCR_WIDTH));
            }

            // isExpanded is the value captured at this bind, while mIsFirst is read live. The
            // first tap therefore always collapses, and clearing mIsFirst lets later binds follow
            // the real expansion state.
            convertView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    if (isExpanded || mIsFirst) {
                        exList.collapseGroup(groupPosition);
                        mIsFirst = false;
                    } else {
                        exList.expandGroup(groupPosition);
                    }
                }
            });
        } else {
            // 親
            if (parentData.child_catcnt > 0) {
                // Parent rows switch both icon and arrow with the expansion state: expanded uses
                // icon3 at 68x48, collapsed uses icon1 at 60x52 design units.
                i_arraw.setVisibility(View.VISIBLE);
                l_fav.setVisibility(View.GONE);

                if (isExpanded) {
                    i_category.setBackgroundResource(R.drawable.i_img_bbs_category_icon3);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_category, (int) (68 * SCR_WIDTH), (int) (48 * SCR_WIDTH));

                    i_arraw.setBackgroundResource(R.drawable.icn_list_open);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_arraw, (int) (28 * SCR_WIDTH), (int) (22 * SCR_WIDTH));
                } else {
                    i_category.setBackgroundResource(R.drawable.i_img_bbs_category_icon1);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_category, (int) (60 * SCR_WIDTH), (int) (52 * SCR_WIDTH));

                    i_arraw.setBackgroundResource(R.drawable.icn_list_close);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_arraw, (int) (22 * SCR_WIDTH), (int) (28 * SCR_WIDTH));
                }

                // Toggles using isExpanded as captured when this row was last bound.
                convertView.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (isExpanded) {
                            exList.collapseGroup(groupPosition);
                        } else {
                            exList.expandGroup(groupPosition);
                        }
                    }
                });

            } else {
                // 子
                i_arraw.setVisibility(View.GONE);
                // Leaf rows show the count and star instead of an arrow, and tapping the row opens
                // the category's list.
                l_fav.setVisibility(View.VISIBLE);

                // The icon and size are chosen by bbstype. "S" uses icon4 at 58x54, "V" uses icon5
                // at 58x48, and any other value keeps icon2 at 46x54. bbstype must be non-null,
                // because a switch on a null String throws NullPointerException.
                int resource = R.drawable.i_img_bbs_category_icon2;
                int x = 58;
                int y = 54;

                switch (parentData.bbstype) {
                    case "S":
                        resource = R.drawable.i_img_bbs_category_icon4;
                        break;
                    case "V":
                        resource = R.drawable.i_img_bbs_category_icon5;
                        y = 48;
                        break;
                    default:
                        x = 46;
                        break;
                }

                i_category.setBackgroundResource(resource);
                LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_category, (int) (x * SCR_WIDTH), (int) (y * SCR_WIDTH));

                // The default-locale number format groups digits, e.g. 12345 shows as "12,345" in
                // an English locale.
                i_cnt.setText(NumberFormat.getNumberInstance().format(parentData.bbs_cnt));

                // The star state picks the listener: a starred leaf gets the removing handler and
                // an unstarred one the adding handler. Each bind replaces the previous listener,
                // so recycled rows do not keep another category's action.
                if (parentData.is_fav) {
                    i_star.setBackgroundResource(R.drawable.btn_star_on);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_star, (int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

                    offFav(parentData, i_star);
                } else {
                    i_star.setBackgroundResource(R.drawable.btn_star_off);
                    LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_star, (int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

                    onFav(parentData, i_star);
                }

                convertView.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        goList(parentData);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * 子用
     *
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // As with group rows, only newly inflated child rows are resized.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_board_third_child, parent, false);
            fitChildLayout(convertView);
        }

        // 余白
        if (childPosition == 0) {
            // The top cap shows only on the first child and the bottom cap only on the last, so a
            // group with a single child shows both.
            convertView.findViewById(R.id.bg_sublist1_top).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.bg_sublist1_top).setVisibility(View.GONE);
        }
        if (isLastChild) {
            convertView.findViewById(R.id.bg_sublist1_bttm).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.bg_sublist1_bttm).setVisibility(View.GONE);
        }

        // If the group lookup fails, the row is returned with only its cap visibility set.
        final BbsM.CategoryList parentData = getGroup(groupPosition);
        if (parentData == null) {
            return(convertView);
        }

        // Cannot be null here in normal use: an empty child list makes getChildrenCount 0, so no
        // child row is requested for it.
        final BbsM.CategoryList childData = getChild(groupPosition, childPosition);

        final TextView i_categoryname = (TextView) convertView.findViewById(R.id.i_categoryname);
        final TextView i_cnt = (TextView) convertView.findViewById(R.id.i_cnt);
        final ImageView i_star = (ImageView) convertView.findViewById(R.id.i_star);

        i_categoryname.setText(childData.cat_name);
        i_cnt.setText(NumberFormat.getNumberInstance().format(childData.bbs_cnt));

        if (childData.is_fav) {
            i_star.setBackgroundResource(R.drawable.btn_star_on);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_star, (int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

            // Child rows unstar through the three-argument offFav, which updates every group the
            // same way as the group-row variant.
            offFav(childData, parentData, i_star);
        } else {
            i_star.setBackgroundResource(R.drawable.btn_star_off);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_star, (int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

            onFav(childData, i_star);
        }

        convertView.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                goList(childData);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Child clicks are handled by each row's own OnClickListener, not by list selection.
        return false;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are positions, so they are not stable across favourites inserts and removals.
        return false;
    }

    /**
     * お気に入り付ける
     * @param catData
     * @param star
     */
    private void onFav(final BbsM.CategoryList catData, final ImageView star)
    {
        // Each call replaces the star's listener, so the star acts on whichever category was bound
        // last.
        star.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The request runs on a background BbsThread. The loading indicator is shown just
                // after start() and hidden in the completion callback whether or not the request
                // succeeded.
                BbsThread bbs_thread = new BbsThread("/rpc/social/bbs/favorite/add");
                bbs_thread.addParam("catid", catData.catid);
                bbs_thread.setCompleteListener(result -> {
                    // Shared response handling runs before the hop to the UI thread.
                    PocketColonyDirector.getInstance().processCommonData(result);

                    // View and adapter changes must happen on the UI thread, so they are posted
                    // through the activity.
                    context.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // On failure only the loading indicator is hidden; is_fav and the star
                            // image stay unchanged.
                            if (result.success) {
                                catData.is_fav = true;

                                star.setBackgroundResource(R.drawable.btn_star_on);
                                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, star, (int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

                                // The favourites entry is added before notifyDataSetChanged so the
                                // refresh shows it. It is the same object as the tapped row, so
                                // the flag and later changes appear in both places.
                                addToFavList(catData);
                                notifyDataSetChanged();
                            }

                            context.showLoading(false, "");
                        }
                    });
                });
                bbs_thread.start();
                context.showLoading(true, "");
            }
        });
    }

    /**
     * お気に外す（親）
     * @param catData
     * @param star
     */
    private void offFav(final BbsM.CategoryList catData, final ImageView star)
    {
        // Handles unstarring from a leaf group row, using the same request and list update as the
        // child-row variant.
        star.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BbsThread bbs_thread = new BbsThread("/rpc/social/bbs/favorite/delete");
                bbs_thread.addParam("catid", catData.catid);
                bbs_thread.setCompleteListener(result -> {
                    PocketColonyDirector.getInstance().processCommonData(result);

                    context.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (result.success) {
                                catData.is_fav = false;

                                star.setBackgroundResource(R.drawable.btn_star_off);
                                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, star, (int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

                                // Walks every group looking for the unstarred catid. Matches under
                                // the favourites group (-1) are removed, while matches under other
                                // groups only get is_fav cleared, because those may be distinct
                                // objects with the same catid. For example, unstarring catid 5
                                // drops it from group -1 and clears the star on catid 5 under its
                                // own parent.
                                for (BbsM.CategoryList parent : parentList) {
                                    // Removals are collected and applied after the inner loop,
                                    // because removing from a list while iterating it with
                                    // for-each throws ConcurrentModificationException.
                                    List<BbsM.CategoryList> delChild = new ArrayList<>();
                                    for (BbsM.CategoryList child : childMap.get(parent.catid)) {
                                        if (child.catid == catData.catid) {
                                            // お気に入りは子をそのまま外す
                                            if (parent.catid == -1) {
                                                catData.is_fav = false;
                                                delChild.add(child);
                                            } else {
                                                child.is_fav = false;
                                            }
                                        }
                                    }
                                    // If the favourites group loses its last child, it stays in
                                    // parentList with zero children, and a later addToFavList
                                    // appends to that same list.
                                    childMap.get(parent.catid).removeAll(delChild);
                                }

                                notifyDataSetChanged();
                            }

                            context.showLoading(false, "");
                        }
                    });
                });
                bbs_thread.start();
                context.showLoading(true, "");
            }
        });
    }

    /**
     * お気に外す（子）
     * @param catData
     * @param star
     */
    private void offFav(final BbsM.CategoryList catData, final BbsM.CategoryList parentData, final ImageView star)
    {
        // Child-row variant of unstarring; the request and the walk over every group are the same
        // as in the two-argument offFav.
        star.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BbsThread bbs_thread = new BbsThread("/rpc/social/bbs/favorite/delete");
                bbs_thread.addParam("catid", catData.catid);
                bbs_thread.setCompleteListener(result -> {
                    PocketColonyDirector.getInstance().processCommonData(result);

                    context.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (result.success) {
                                catData.is_fav = false;

                                star.setBackgroundResource(R.drawable.btn_star_off);
                                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, star, (int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

                                // Same walk as in the group-row handler: favourites entries with
                                // this catid are removed, and other matches only lose their star.
                                for (BbsM.CategoryList parent : parentList) {
                                    List<BbsM.CategoryList> delChild = new ArrayList<>();
                                    for (BbsM.CategoryList child : childMap.get(parent.catid)) {
                                        if (child.catid == catData.catid) {
                                            // お気に入りは子をそのまま外す
                                            if (parent.catid == -1) {
                                                catData.is_fav = false;
                                                delChild.add(child);
                                            } else {
                                                child.is_fav = false;
                                            }
                                        }
                                    }
                                    childMap.get(parent.catid).removeAll(delChild);
                                }

                                notifyDataSetChanged();
                            }

                            context.showLoading(false, "");
                        }
                    });
                });
                bbs_thread.start();
                context.showLoading(true, "");
            }
        });
    }

    /**
     * リストに飛ぶ
     * @param catData
     */
    private void goList(BbsM.CategoryList catData)
    {
        // Opens the board sub-list for one category. The CategoryList object itself goes in as the
        // "CATEGORY" extra, which putExtra accepts only for Serializable or Parcelable types. The
        // result returns to BoardActivity under BOARD_CHANGED.
        Intent intent = new Intent(context, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_LIST);
        intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
        intent.putExtra("CATEGORY", catData);
        context.startActivityForResult(intent, BoardActivity.BOARD_CHANGED);
    }

    /**
     * お気に入りに追加
     * @param catData
     */
    private void addToFavList(BbsM.CategoryList catData)
    {
        // Does nothing for a null or empty group list.
        if (parentList != null && !parentList.isEmpty()) {
            // With no favourites group yet, inserts one at index 0 with a new one-element child
            // list. For example, groups [10, 20] become [-1, 10, 20], and childMap gets -1 ->
            // [catData].
            if (parentList.get(0).catid != -1) {
                BbsM.CategoryList mKind = new BbsM.CategoryList();
                mKind.catid = -1;
                mKind.cat_name = "お気に入り";
                parentList.add(0, mKind);

                ArrayList<BbsM.CategoryList> catList = new ArrayList<>();
                catList.add(catData);
                childMap.put(MINUS_1, catList);
            } else {
                if (parentList.get(0).catid == -1) {
                    // An existing favourites group gets the category appended only if its childMap
                    // entry exists.
                    if (childMap.indexOfKey(MINUS_1) > -1) {
                        childMap.get(MINUS_1).add(catData);
                    }
                }
            }
        }
    }

    /**
     * グループ画面調整
     * @param cv
     */
    private void fitGroupLayout(View cv)
    {
        // Applies the group row's design sizes scaled by SCR_WIDTH: an 88-unit row height, an icon
        // at left margin 9, and the name between margins 97 and 79. Text sizes use
        // COMPLEX_UNIT_PX, so they follow the screen width and not the system font scale.
        frameLayout = (FrameLayout) cv.findViewById(R.id.i_category_lay);
        frameLayoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        frameLayoutParams.height = (int) (88 * SCR_WIDTH);
        frameLayout.setLayoutParams(frameLayoutParams);

        imageView = (ImageView) cv.findViewById(R.id.i_category);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.leftMargin = (int) (9 * SCR_WIDTH);
        imageView.setLayoutParams(frameLayoutParams);

        textView = (TextView) cv.findViewById(R.id.i_categoryname);
        frameLayoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        frameLayoutParams.leftMargin = (int) (97 * SCR_WIDTH);
        frameLayoutParams.rightMargin = (int) (79 * SCR_WIDTH);
        textView.setLayoutParams(frameLayoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * SCR_WIDTH));

        // Starts with the closed-arrow size of 22x28; getGroupView resizes it on each bind to
        // match the state.
        imageView = (ImageView) cv.findViewById(R.id.i_arraw);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (22 * SCR_WIDTH);
        frameLayoutParams.height = (int) (28 * SCR_WIDTH);
        frameLayoutParams.rightMargin = (int) (19 * SCR_WIDTH);
        imageView.setLayoutParams(frameLayoutParams);

        // The count and star live in a LinearLayout, so they take LinearLayout params, unlike the
        // FrameLayout children above.
        textView = (TextView) cv.findViewById(R.id.i_cnt);
        linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        linearLayoutParams.width = (int) (148 * SCR_WIDTH);
        linearLayoutParams.height = (int) (48 * SCR_WIDTH);
        textView.setLayoutParams(linearLayoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));

        imageView = (ImageView) cv.findViewById(R.id.i_star);
        linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearLayoutParams.width = (int) (36 * SCR_WIDTH);
        linearLayoutParams.height = (int) (36 * SCR_WIDTH);
        linearLayoutParams.rightMargin = (int) (19 * SCR_WIDTH);
        imageView.setLayoutParams(linearLayoutParams);
    }

    /**
     * 子画面調整
     * @param cv
     */
    private void fitChildLayout(View cv)
    {
        // Applies the child row's design sizes: the same 88-unit height, caps and middle strip 576
        // units wide, a smaller 28-unit name font, and a 217-unit right margin so the name stays
        // clear of the count and star.
        frameLayout = (FrameLayout) cv.findViewById(R.id.i_category_lay);
        frameLayoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        frameLayoutParams.height = (int) (88 * SCR_WIDTH);
        frameLayout.setLayoutParams(frameLayoutParams);

        // The top cap is 4 units high and the bottom cap 30; getChildView toggles their visibility
        // per position.
        imageView = (ImageView) cv.findViewById(R.id.bg_sublist1_top);
        linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearLayoutParams.width = (int) (576 * SCR_WIDTH);
        linearLayoutParams.height = (int) (4 * SCR_WIDTH);
        imageView.setLayoutParams(linearLayoutParams);

        // Only the width of the middle strip is set; its height comes from the layout file.
        imageView = (ImageView) cv.findViewById(R.id.bg_sublist1_mid);
        linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearLayoutParams.width = (int) (576 * SCR_WIDTH);
        imageView.setLayoutParams(linearLayoutParams);

        imageView = (ImageView) cv.findViewById(R.id.bg_sublist1_bttm);
        linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearLayoutParams.width = (int) (576 * SCR_WIDTH);
        linearLayoutParams.height = (int) (30 * SCR_WIDTH);
        imageView.setLayoutParams(linearLayoutParams);

        imageView = (ImageView) cv.findViewById(R.id.i_category);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.leftMargin = (int) (24 * SCR_WIDTH);
        frameLayoutParams.width = (int) (46 * SCR_WIDTH);
        frameLayoutParams.height = (int) (54 * SCR_WIDTH);
        imageView.setLayoutParams(frameLayoutParams);

        textView = (TextView) cv.findViewById(R.id.i_categoryname);
        frameLayoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        frameLayoutParams.leftMargin = (int) (97 * SCR_WIDTH);
        frameLayoutParams.rightMargin = (int) (217 * SCR_WIDTH);
        textView.setLayoutParams(frameLayoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));

        // The child layout must also contain i_arraw, because findViewById returns null for a
        // missing id and getLayoutParams would then throw.
        imageView = (ImageView) cv.findViewById(R.id.i_arraw);
        frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        frameLayoutParams.width = (int) (22 * SCR_WIDTH);
        frameLayoutParams.height = (int) (28 * SCR_WIDTH);
        frameLayoutParams.rightMargin = (int) (29 * SCR_WIDTH);
        imageView.setLayoutParams(frameLayoutParams);

        textView = (TextView) cv.findViewById(R.id.i_cnt);
        linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        linearLayoutParams.width = (int) (148 * SCR_WIDTH);
        linearLayoutParams.height = (int) (48 * SCR_WIDTH);
        textView.setLayoutParams(linearLayoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * SCR_WIDTH));

        // The star gets the same 36x36 size used on every bind, with a right margin of 20 units
        // here versus 19 in group rows.
        imageView = (ImageView) cv.findViewById(R.id.i_star);
        linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearLayoutParams.width = (int) (36 * SCR_WIDTH);
        linearLayoutParams.height = (int) (36 * SCR_WIDTH);
        linearLayoutParams.rightMargin = (int) (20 * SCR_WIDTH);
        imageView.setLayoutParams(linearLayoutParams);
    }
}
