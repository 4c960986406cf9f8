/*
 * Vertical layout that builds a fixed grid of stamp thumbnails, in rows of image views, for up to
 * six stamps. initGridView creates the rows and icons once. resetStampImages clears and hides the
 * slots, and setStampImage then fills one slot at a time from the icon cache and makes it visible
 * again. Taps and long presses report the slot's index through a single optional listener.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.pocketcolony.R;

public class StampGridView extends LinearLayout {

    private int columns;
    private int icon_view_size;

    private IconImageCacheManager iconCacheManager;

    /**
     * True on API level 10 and below; it is only passed on to the icon cache when a thumbnail is
     * loaded.
     */
    private boolean mIsGingerBread = false;
    /**
     * The inflation constructor builds no rows, so initGridView must be called before the reset or
     * set methods are used.
     */
    public StampGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if(Build.VERSION.SDK_INT <= 10)
            mIsGingerBread = true;

    }   
    
    public StampGridView(Context application, int columns, int margin, IconImageCacheManager iconCacheManager) {
        super(application);

        if(Build.VERSION.SDK_INT <= 10)
            mIsGingerBread = true;
        
        initGridView(columns, margin, iconCacheManager);
    }

    /**
     * Meant to run once: each call appends another set of rows to the existing children. The
     * columns value must be positive, because it is used as a divisor here and in setStampImage.
     */
    public void initGridView(int columns, int margin, IconImageCacheManager iconCacheManager) {
        Context application = this.getContext();
        this.setOrientation(LinearLayout.VERTICAL);

        this.columns = columns;
        this.iconCacheManager = iconCacheManager;

        this.icon_view_size = application.getResources().getDimensionPixelSize(R.dimen.cv_stamp_thumb_size);

        // the grid holds at most 6 stamps
        int rows = (6 + columns - 1) / columns;
        for (int i = 0; i < rows; i++) {
            LinearLayout column = new LinearLayout(application);
            column.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin spaces each row from the one above it, and the left margin on each
            // icon spaces the columns.
            columnParams.topMargin = margin;
            this.addView(column, columnParams);

            for (int j = 0; j < columns; j++) {
                ImageView icon = new ImageView(application);

                // This is the row-major slot number, captured as final so that each listener
                // reports its own slot.
                final int index = i * columns + j;
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( mOnGridItemEventListener != null )
                        {
                            mOnGridItemEventListener.onGridItemClicked(index);
                        }
                    }
                });

                icon.setOnLongClickListener(new OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        // The long press counts as handled only when a listener is set.
                        if( mOnGridItemEventListener != null )
                        {
                            mOnGridItemEventListener.onGridItemLongClicked(index);
                            return true;
                        }
                        return false;
                    }
                });

                LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(this.icon_view_size,
                        this.icon_view_size);

                iconParam.leftMargin = margin;
                column.addView(icon, iconParam);
            }
        }
    }

    /**
     * Counts down one per icon. Trace with size 2 and 3 columns: icons 0, 1 and 2 see 2, 1 and 0
     * and become INVISIBLE; row 1 starts at -1, so the whole row and its icons become GONE. The
     * slot right after the last stamp stays INVISIBLE, so it keeps its space.
     */
    public void resetStampImages(int size) {
        int rows = this.getChildCount();
        int stampCount = size;
        for (int i = 0; i < rows; i++) {
            LinearLayout column = (LinearLayout) this.getChildAt(i);
            if (stampCount <= 0) {
                column.setVisibility(View.GONE);
            }

            int count = column.getChildCount();
            for (int j = 0; j < count; j++) {
                ImageView icon = (ImageView) column.getChildAt(j);
                icon.setImageBitmap(null);

                if (stampCount < 0) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }

                --stampCount;
            }
        }
    }
    
    public  void setStampImage(int stampIndex, String uri)
    {
        if(stampIndex >= 6)
            return;
        
        // This maps a slot to its row and column; with 4 columns, slot 5 is row 1, column 1.
        int rIdx = stampIndex / this.columns;
        int cIdx = stampIndex % this.columns;

        LinearLayout column = (LinearLayout) this.getChildAt(rIdx);
        // getChildAt gives null for a row that does not exist, for example when the grid was never
        // initialised.
        if(column == null)
            return;
        
        ImageView icon = (ImageView) column.getChildAt(cIdx);
        
        // The bitmap is requested at the thumbnail size, and the icon view is passed along with
        // it.
        icon.setImageBitmap(iconCacheManager.getImageBitmapFromUrlInSize(uri, icon, this.icon_view_size, this.icon_view_size, true, mIsGingerBread));

        // The row is shown again because resetStampImages may have set it to GONE.
        column.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
    }

    public interface OnGridItemEventListener {
        void onGridItemClicked(int index);
        void onGridItemLongClicked(int index);
    }

    /**
     * While this is null, taps are ignored and long presses fall through to default handling.
     */
    private OnGridItemEventListener mOnGridItemEventListener = null;
    public void setOnGridItemEventListener(OnGridItemEventListener listener) {
        mOnGridItemEventListener = listener;
    }
}
