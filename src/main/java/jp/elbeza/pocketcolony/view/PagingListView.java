/*
 * Shows a list of items as horizontally swipeable pages, each page a grid of rows by cols item
 * views built by an adapter and hosted in a Gallery, with optional left and right arrow images
 * over its edges. The adapter owns the item list with per-item disabled and selected flags and
 * builds every page from nested LinearLayouts. A tap is turned into an item index from the touch
 * position and the current page, the listener decides whether to accept it, and the selection mode
 * then decides how the adapter's selected flags change. currentPage is written by the Gallery
 * selection callback and read by the touch handler.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

/**
 * ページング切り替え有りのリスト(Galleryベース)モジュール
 *
 */
public class PagingListView extends FrameLayout {

	private static final String TAG = PagingListView.class.getSimpleName();

	// アイテム選択モード
	public static enum SelectionMode {
		SINGLE_ONLY, // 単一選択のみ
		SINGLE_OR_NONE, // 単一選択＆未選択
		MULTIPLE_TOGGLE_SELECTION, // 複数選択 選択/未選択トグル
		MULTIPLE_NO_TOGGLE_SELECTION, // 複数選択 選択のみ
	};
	/**
	 * Read on every accepted tap in InnerPagingListView.onTouchEvent to pick how the adapter's
	 * selected flags change.
	 */
	private SelectionMode mSelectionMode;

	// イベント通知リスナー(ListViewのOnItemClickListenerに代替)
	public interface PagingListViewEventListener {

		// ページが変更された
		void onPageChanged(int page, int rows, int cols);

		/**
		 * 指定のアイテムがクリックされた
		 * @param index アイテムindex、負数の場合は disabled のアイテムがクリックされている
		 * @return アイテムの単一/複数の選択を有効にするか(trueなら有効化)
		 */
		boolean onItemSelected(int page, int index, boolean selected);

	};
	/**
	 * Receives page changes and taps; while it is null the touch handler skips tap detection
	 * entirely, so taps change no selection.
	 */
	private PagingListViewEventListener mPagingListViewEventListener;

	// Gallery
	private InnerPagingListView mainListView;

	// 左右アローイメージ
	private ImageView left;
	/**
	 * Each arrow stays null when its drawable was null, and every use of it checks for that.
	 */
	private ImageView right;

	// 現在のページindex
	private int currentPage;

	// 表示用アダプタ
	private PagingListAdapter adapter;

	// アイテム表示用情報
	public static class PagingListItemVo {
		// ユーザーデータ
		public Object userdata;
		// アイテムを無効にする
		public boolean disabled;
		// アイテムを選択状態にする
		public boolean selected;
	}

	// ページング用のアダプタの雛形
	public static abstract class PagingListAdapter extends BaseAdapter {
		private Context context;
		// アイテムデータの配列
		private List<PagingListItemVo> list;
		// 表示する行数と列数
		private int rows, cols;
		// このアダプタの最大ページ数を保持しておく
		private int pages = 0;

		/**
		 * The list is stored as given, so later changes made through getList act on this adapter's
		 * data. Pages are ceil(size / rows / cols): 10 items in 2 rows by 3 cols give ceil(1.67) =
		 * 2 pages.
		 */
		public PagingListAdapter(Context context, List list_value, int rows, int cols) {
			// コンテキストを保存
			this.context = context;

			// アイテムデータの配列を保存
			this.list = list_value;

			// 縦横の表示数を保存
			this.rows = rows;
			this.cols = cols;
			// ぺーじ数を計算
			if(list!=null) {
				pages = (int)Math.ceil((double)list.size() / rows / cols);
			}
			// A null or empty list still yields one page, which getView fills with empty cells.
			if(pages<=0) {
				pages = 1;
			}
		}

		protected Context getContext() {
			return context;
		}
		// 「表示するアイテムを取得」
		public abstract View getItemView(int index, View convertView);
		// 「未使用のスペースを表示するアイテムを取得」
		public abstract View getItemEmptyView(int index, View convertView);
		// アイテムの非表示状態を変化させる
		public abstract void displayItemDisabled(View convertView, boolean isDisabled, int index);
		// アイテムの選択状態を変化させる
		public abstract void displayItemSelected(View convertView, boolean isSelected, int index);
		// 新着表示の設定(既定では何もしない)
		public void setNew(int index, boolean new_value) {
		};
		// アイテム1つの表示幅を返す
		public abstract int getItemViewWidth();
		// Adapterの実装で必要とする方法で、ここでは使わない
		public final Object getItem(int position) { return null; }
		public final long getItemId(int position) { return position; }
		/**
		 * The Gallery sees one position per page, not per item, so Gallery positions and
		 * currentPage are page indices.
		 */
		public final int getCount() { return pages; }
		// 各種データを取得
		public List getList() { return list; }
		public int getRows() { return rows; }
		public int getCols() { return cols; }
		// アイテムの非表示状態を確認する
		public boolean isItemDisabled(int index) {
			// Negative, out-of-range and null entries count as disabled, so a tap on an empty cell
			// is reported to the listener as disabled.
			if(list!=null && index>=0 && index<list.size() && list.get(index)!=null) {
				return list.get(index).disabled;
			}
			return true;
		}
		// アイテムの選択状態を確認する
		public boolean isItemSelected(int index) {
			if(list!=null && index>=0 && index<list.size() && list.get(index)!=null) {
				return list.get(index).selected;
			}
			return false;
		}
		// アイテムの状態を変化する
		public void setSelected(int index, boolean isSelected) {
			DebugManager.printLog("--------- setSelected index="+index+" selected="+isSelected+" --------");

			// When the index falls on a disabled item, the flag moves to the next item that is not
			// disabled; with item 3 disabled and item 4 enabled, setSelected(3, true) selects item
			// 4. A redraw happens only when the starting index is valid.
			if(list!=null && index>=0 && index<list.size() && list.get(index)!=null) {
				// disabledのアイテムを飛ばして次に選べるアイテムまで移動
				while(index<list.size() && list.get(index)!=null && list.get(index).disabled) {
					index++;
				}
				if(index<list.size() && list.get(index)!=null) {
					list.get(index).selected = isSelected;
				}
				notifyDataSetChanged();
			}
		}
		// アイテムの選択解除
		public void clearSelection(boolean redraw) {
			if(list==null) {
				return;
			}

			// Callers pass redraw false when a setSelected call follows, since that call already
			// redraws.
			for(PagingListItemVo item : list) {
				if(item!=null) {
					item.selected = false;
				}
			}
			if(redraw) {
				notifyDataSetChanged();
			}
		}
		// アイテムの選択数を取得
		public int getSelectedItemCount() {
			int count = 0;
			if(list==null) {
				return count;
			}
			
			for(PagingListItemVo item : list) {
				if(item!=null && item.selected) {
					count++;
				}
			}
			return count;
		}

		// ページの表示幅を返す
		public int getPageViewWidth() {
			// Used both for the Gallery spacing in setAdapter and for the column width when
			// mapping a tap to a cell.
			return (getItemViewWidth()*cols);
		}

		// 表示するページ数を再計算する
		public void reCalculatePageNum() {
			// Same formula as the constructor but without raising a zero result to one, so an
			// empty list leaves a page count of zero here.
			if(list!=null) {
				pages = (int)Math.ceil((double)list.size() / rows / cols);
			}
		}

		// ページごとの表示
		public final View getView(int page, View convertView, ViewGroup parent) {
			// A reused page keeps its row and cell views, which are created only on the first
			// build of that page view and refilled afterwards.
			if(convertView == null) {
				convertView = new LinearLayout(context);
				((LinearLayout)convertView).setOrientation(LinearLayout.VERTICAL);
			}

			LinearLayout.LayoutParams vertical_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			vertical_param.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout.LayoutParams horizontal_param = new LinearLayout.LayoutParams(
				getItemViewWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
			horizontal_param.gravity = Gravity.CENTER_VERTICAL;

			LinearLayout verticalLayout = (LinearLayout)convertView;
			// Index of the page's first item: page 2 of a 2 by 3 grid starts at item 12.
			int nowIndex = rows * cols * page;
			for(int row_index=0; row_index<rows; row_index++) {
				LinearLayout horizontalLayout = (LinearLayout)verticalLayout.getChildAt(row_index);
				if(horizontalLayout==null) {
					horizontalLayout = new LinearLayout(context);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					verticalLayout.addView(horizontalLayout, vertical_param);
				}
				for(int col_index=0; col_index<cols; col_index++) {
					View childView = horizontalLayout.getChildAt(col_index);

					// 要素が存在しない場合の処理
					boolean isEmptySpace = (list==null || nowIndex>=list.size());
					// A new cell comes from getItemEmptyView or getItemView with a null view and
					// is then added; an existing cell is passed back to getItemView for refilling,
					// while an existing cell in empty space is left unchanged.
					if(childView==null) {
						// 要素が存在しない
						if(isEmptySpace) {
							childView = getItemEmptyView(nowIndex, null);
						// 要素が存在する
						} else {
							childView = getItemView(nowIndex, null);
						}
						horizontalLayout.addView(childView, horizontal_param);
					}
					else if(!isEmptySpace) {
						getItemView(nowIndex, childView);
					}

					// Disabledの状態を反映する
					if(!isEmptySpace) {
						PagingListItemVo item = list.get(nowIndex);
						if(item!=null) {
							displayItemDisabled(childView, item.disabled, nowIndex);
							// Selectedの状態を反映する
							if(!item.disabled) {
								displayItemSelected(childView, item.selected, nowIndex);
							}
						}
					}

					// Advances for empty cells too, keeping indices in row-major order across the
					// whole grid.
					nowIndex++;
				}
			}

			return convertView;
		}
	};

	public PagingListView(Context context) {
		super(context);

		Resources res = context.getResources();

		// This constructor uses single selection and the shop arrow drawables.
		init(
			context,
			SelectionMode.SINGLE_ONLY,
			res.getDrawable(R.drawable.ico_shop_arrow_left),
			res.getDrawable(R.drawable.ico_shop_arrow_right)
		);
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SelectionMode selectionMode = SelectionMode.SINGLE_ONLY;
		Drawable arrowLeftDrawable = null;
		Drawable arrowRightDrawable = null;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagingListView);
		if(a!=null) {
			// 属性index: 0=左アロー, 1=右アロー, 2=選択モード
			arrowLeftDrawable = a.getDrawable(0);
			arrowRightDrawable = a.getDrawable(1);

			// The integer attribute is used as the enum ordinal: 0 SINGLE_ONLY, 1 SINGLE_OR_NONE,
			// 2 MULTIPLE_TOGGLE_SELECTION, 3 MULTIPLE_NO_TOGGLE_SELECTION.
			selectionMode = SelectionMode.values()[a.getInt(2, 0)];
		}

		init(
			context,
			selectionMode,
			arrowLeftDrawable,
			arrowRightDrawable
		);
		// Recycled only after init, once both drawables have been read out of the array.
		a.recycle();
	}

	public PagingListView(Context context, SelectionMode selectionMode, Drawable arrowLeftDrawable, Drawable arrowRightDrawable) {
		super(context);
		init(context, selectionMode, arrowLeftDrawable, arrowRightDrawable);
	}

	private void init(Context context, SelectionMode selectionMode, Drawable arrowLeftDrawable, Drawable arrowRightDrawable) {
		// メイン部になるGalleryを設定
		mainListView = new InnerPagingListView(context);

		// Added before the arrows, so the arrows are drawn on top of the Gallery.
		addView(mainListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 左右アローを表示する
		double x_rate = PC_Variables.displayMetrics.screenWidth / 640.0;

		// ギャラリー上のアイテムを選択するモード
		mSelectionMode = selectionMode;

		if(arrowLeftDrawable!=null) {
			// Arrow size scales a 22 by 31 design on a 640-wide base: on a 1080 px screen x_rate
			// is 1.6875, giving 37 by 52 px.
			int width = (int)(x_rate * 22.0);
			int height = (int)(x_rate * 31.0);
			left = new ImageView(context);
			left.setImageDrawable(arrowLeftDrawable);
			LayoutParams left_params = new FrameLayout.LayoutParams(width, height);
			left_params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			addView(left, left_params);
			// Starts hidden; the Gallery selection callback shows each arrow once a page is
			// selected that is not at that edge.
			left.setVisibility(View.GONE);
		}
		if(arrowRightDrawable!=null) {
			int width = (int)(x_rate * 22.0);
			int height = (int)(x_rate * 31.0);
			right = new ImageView(context);
			right.setImageDrawable(arrowRightDrawable);
			LayoutParams right_params = new FrameLayout.LayoutParams(width, height);
			right_params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			addView(right, right_params);
			right.setVisibility(View.GONE);
		}

		currentPage = 0;

		// Arrows are updated before the same-page check, so they are refreshed even when the page
		// did not change. Page 0 hides the left arrow and the last page hides the right one; with
		// a single page both stay hidden.
		mainListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if(adapter==null) {
					return;
				}

				if(left!=null) {
					if(position==0) {
						left.setVisibility(View.GONE);
					} else {
						left.setVisibility(View.VISIBLE);
					}
				}
				if(right!=null) {
					if(position==(adapter.getCount()-1)) {
						right.setVisibility(View.GONE);
					} else {
						right.setVisibility(View.VISIBLE);
					}
				}
				// すでに同じ選択が設定されている場合、処理しない
				if(currentPage==position) {
					return;
				}

				// Recorded before notifying, so the listener and later taps both see the new page.
				currentPage = position;

				if(mPagingListViewEventListener!=null) {
					mPagingListViewEventListener.onPageChanged(position, adapter.getRows(), adapter.getCols());
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	public void setListener(PagingListViewEventListener listener) {
		mPagingListViewEventListener = listener;
	}
	public void setAdapter(PagingListAdapter new_adapter) {
		adapter = new_adapter;

		mainListView.setAdapter(new_adapter);

		// ページ間の隙間を動的に設定（ページ幅と画面幅の差分を半分ずつ）
		int width_diff = PC_Variables.displayMetrics.screenWidth - new_adapter.getPageViewWidth();
		// The adapter must not be null here. Half the free width plus 2 is used as the page gap:
		// screen 720 with page width 600 gives (120 / 2) + 2 = 62.
		mainListView.setSpacing((width_diff / 2) + 2);
	}
	public BaseAdapter getAdapter() {
		return adapter;
	}
	public PagingListAdapter getPageListAdapter() {
		return adapter;
	}
	// アイテムの選択/選択解除
	public void setItemSelected(int index, boolean selected) {
		if(adapter==null) {
			return;
		}

		adapter.setSelected(index, selected);
	}
	// アイテムを非表示(ぱすぱす)にする
	public void disableItem(int index) {
		disableItem(index, true);
	}
	public void disableItem(int index, boolean disable) {
		if(adapter==null) {
			return;
		}

		// Only the flag changes, with no notifyDataSetChanged, so the new look appears the next
		// time the page is rebuilt.
		List<PagingListItemVo> list = (ArrayList<PagingListItemVo>)adapter.getList();
		if(list!=null && index<list.size()) {
			list.get(index).disabled = disable;
		}
	}

	// 選択モード
	public void setSelectionMode(SelectionMode mode) {
		mSelectionMode = mode;
	}
	// 最上部の項目を設定
	public void setSelectionFromTop(int pos) {
		// The position is a page index, since each Gallery position is one page.
		mainListView.setSelection(pos);
	}
	// 指定の項目を選択に設定
	public void setSelected(int index) {
		if(adapter==null) {
			return;
		}

		// Adds a selection without clearing others, whatever the selection mode is.
		adapter.setSelected(index, true);
	}
	// 選択解除
	public void clearSelection(boolean redraw) {
		if(adapter==null) {
			return;
		}

		adapter.clearSelection(redraw);
	}
	// 選択数取得
	public int getSelectedItemCount() {
		if(adapter==null) {
			return 0;
		}

		return adapter.getSelectedItemCount();
	}




	private class InnerPagingListView extends Gallery {
		private float lastX, lastY;
		private boolean ready = false;
		private int move_threshold;

		public InnerPagingListView(Context context) {
			super(context);
			// Movement allowed before a touch stops counting as a tap: 2% of screen width, 14 px
			// on a 720 px screen.
			move_threshold = (int)(0.02 * (double)PC_Variables.displayMetrics.screenWidth);
			setFadingEdgeLength(0);
		}
		public InnerPagingListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			move_threshold = (int)(0.02 * (double)PC_Variables.displayMetrics.screenWidth);
			setFadingEdgeLength(0);
		}

		@Override
		// 左右どちらかにフリック
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Every fling becomes one D-pad key press, so a swipe moves exactly one page; swiping
			// right (end point further right) goes to the previous page.
			onKeyDown((e2.getX()>e1.getX())? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
			return false;
		}
		// スクロールの判定を取る
		public boolean onTouchEvent(MotionEvent event) {
			// DOWN arms a tap, a MOVE of more than move_threshold since the previous event disarms
			// it, and UP while still armed counts as a tap. Because lastX and lastY are updated
			// after each event, movement is measured step by step, not from the DOWN point.
			if(mPagingListViewEventListener!=null) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;

				if(action == MotionEvent.ACTION_DOWN) {
					ready = true;
				} else if(action == MotionEvent.ACTION_MOVE) {
					if ((Math.abs(event.getX() - lastX) > move_threshold) || (Math.abs(event.getY() - lastY) > move_threshold)) {
						ready = false;
					}
				} else if(action == MotionEvent.ACTION_UP) {
					if(ready) {
						// 表示しているViewよりタッチしたIndexを算出
						// レイアウトの計算
						int viewWidth = adapter.getPageViewWidth();
						int viewHeight = this.getHeight();
						int rows = adapter.getRows();
						int cols = adapter.getCols();
						int startX = (this.getWidth() - viewWidth) / 2;
						int viewRowIndex = (int)(event.getY() / (viewHeight / rows));
						int viewColIndex = (int)((event.getX() - startX) / (viewWidth / cols));
						// With a 720 wide Gallery, page width 600, height 400, 2 rows and 3 cols,
						// a tap at x=300, y=250 on page 1 gives startX 60, row 1, column 1 and
						// index 6 + 3 + 1 = 10. For a disabled or empty cell the listener gets
						// -index-1, so index 0 becomes -1 and stays negative.
						int index = currentPage * (rows * cols) + cols * viewRowIndex + viewColIndex;
						// 空きスペースをタッチした
						if(viewColIndex>=cols || adapter.isItemDisabled(index)) {
							// 負の値で無効を表す
							mPagingListViewEventListener.onItemSelected(currentPage, -index-1, false);
						// アイテムをタッチした
						} else {
							// The listener is asked first in every mode, and flags change only
							// when it returns true.
							switch(mSelectionMode) {
							// 単一選択
							case SINGLE_ONLY: {
								// Clearing without redraw before setSelected leaves exactly one
								// item selected with a single redraw; tapping the selected item
								// keeps it selected.
								boolean isAllowSelection = mPagingListViewEventListener.onItemSelected(currentPage, index, true);
								if(isAllowSelection) {
									adapter.clearSelection(false);
									adapter.setSelected(index, true);
								}
								break; }
							case MULTIPLE_NO_TOGGLE_SELECTION: {
								boolean isAllowSelection = mPagingListViewEventListener.onItemSelected(currentPage, index, true);
								if(isAllowSelection) {
									// Adds to the current selection; tapping an already selected
									// item leaves it selected.
									adapter.setSelected(index, true);
								}
								break; }
							case MULTIPLE_TOGGLE_SELECTION: {
								// The listener is told the state the item would change to, which
								// is the reverse of its current state.
								boolean wasSelected = adapter.isItemSelected(index);
								DebugManager.printLog("------------- MULTIPLE_TOGGLE_SELECTION selected = "+wasSelected+" -------------");
								boolean isAllowSelection = mPagingListViewEventListener.onItemSelected(currentPage, index, !wasSelected);
								if(isAllowSelection) {
									adapter.setSelected(index, !wasSelected);
								}
								break; }
							case SINGLE_OR_NONE: {
								// Tapping the selected item clears everything and leaves nothing
								// selected; tapping another item moves the single selection to it.
								boolean wasSelected = adapter.isItemSelected(index);
								boolean isAllowSelection = mPagingListViewEventListener.onItemSelected(currentPage, index, !wasSelected);
								if(isAllowSelection) {
									adapter.clearSelection(false);
									adapter.setSelected(index, !wasSelected);
								}
								break; }
							default: break;
							}
						}
					}
				}

				// Stored on every event so the next MOVE is compared with this position.
				lastX = event.getX();
				lastY = event.getY();
			}
			// Always forwarded, so Gallery scrolling keeps working alongside tap detection.
			return super.onTouchEvent(event);
		}

		/**
		 * Returns the cell at row and col inside the Gallery's first child view, or null when that
		 * page or row view is absent.
		 */
		private View getTouchedView(int row, int col) {
			LinearLayout pageView = (LinearLayout)getChildAt(0);
			if(pageView!=null) {
				LinearLayout rowView = (LinearLayout)pageView.getChildAt(row);
				if(rowView!=null) {
					return rowView.getChildAt(col);
				}
			}
			return null;
		}
	};





}
