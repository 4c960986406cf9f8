/*
 * Shows a non-negative integer as a horizontal row of ImageViews, one per digit. The digit images
 * come from a resource array whose items 0–9 serve digits 0–9. With a fixed digit count, init
 * creates that many children once and view() reuses them, filling unused left positions with the
 * zero image. Without a count, view() rebuilds the children on each call. The attribute
 * constructor reads the array, digit count and an initial value, and must build the children
 * before showing that value.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.elbeza.pocketcolony.R;

public class NumberImageView extends LinearLayout {

    private final int ATTR_IMG_ARRAY = 0; // 番号の画像配列
    private final int ATTR_MAX_DIGITS = 1;// 最大桁数
    private final int ATTR_VALUE = 2;// 表示数値

    // 数値の表示に使用する画像たち
    private Drawable listNumberDrawable[] = new Drawable[11];
    /**
     * Stays null when no array was given or in edit mode; view() then does nothing.
     */
    private TypedArray mRscArray; // リソース配列
    private int numOfDigits;// 表示桁数
    private LayoutParams mParam = null;
    
    
    
    public NumberImageView(Context context) {
        super(context);
        
        init(context, 0, 0);
    }

    public NumberImageView(Context context, int array, int max_digis) {
        super(context);
        
        init(context, array, max_digis);
    }

    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
    }
    
    /**
     * Reads drawables from indices 0–9, so the array needs at least ten items. Each call appends
     * children rather than replacing existing ones.
     */
    public void init(Context context, int array, int maxDigits) {
        if (isInEditMode()) {
            return;
        }

        // 画像を取得
        mRscArray = null;
        if (array != 0) {
            mRscArray = getResources().obtainTypedArray(array);
        }

        if (mRscArray != null) {
            for (int i = 0; i < 10; i++) {
                listNumberDrawable[i] = mRscArray.getDrawable(i);
            }
        }

        // 子ビューのLayoutParamsの設定
        mParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // 最大桁数が指定されていれば子ビューを追加
        numOfDigits = maxDigits;
        // A count of zero or less adds no children here; view() then adds them per value.
        if (numOfDigits > 0) {
            for (int i = 0; i < numOfDigits; i++) {
                addView(new ImageView(getContext()), mParam);
            }
        }
    }

    public void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        // 各種属性の読み込み
        int array = 0; // 数値の画像配列ID
        int maxDigis = 0; // 最大桁数
        int value = 0; // 表示数値

        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.NumberImageView);

        if (ta != null) {
            if (ta.hasValue(ATTR_IMG_ARRAY)) {
                array = ta.getResourceId(ATTR_IMG_ARRAY, 0);
            }
            if (ta.hasValue(ATTR_MAX_DIGITS)) {
                maxDigis = ta.getInt(ATTR_MAX_DIGITS, 0);
            }
        }

        // Must run before view() below, because view() needs mRscArray and the child views.
        init(context, array, maxDigis);

        if (ta.hasValue(ATTR_VALUE)) {
            value = ta.getInt(ATTR_VALUE, 0);
            view(value);
        }

        ta.recycle();
    }

    public void view(int value) {

        // Negative values are ignored, since a minus sign has no image.
        if (mRscArray == null || value < 0) {
            return;
        }

        // int型の値を文字列へ変換
        // 文字列は文字単位で１桁毎にバラして表示する
        String strmsg = Integer.toString(value);
        int lenmsg = strmsg.length();

        if (numOfDigits > 0) {

            // 描画済みの子ビューを使いまわして節約(使わない左の余った部分は０にしておく)

            int cntMsg = 0;
            int cntChild = 0;

            for (cntChild = 0; cntChild < numOfDigits; cntChild++) {
                // Right-aligns the digits: child i shows one only when it lies among the last
                // lenmsg positions. Example: 5 children and value 42 give zero images on children
                // 0–2, '4' on child 3 and '2' on child 4.
                if (numOfDigits - cntChild - 1 < lenmsg) {
                    int numMsg = strmsg.charAt(cntMsg);
                    // Subtracting 0x30, the character '0', turns the digit character into its
                    // drawable index.
                    numMsg -= 0x30; // 上記ですでに１文字切り出し済みのため、文字表現では最大１桁
                    ((ImageView) getChildAt(cntChild))
                            .setImageDrawable(listNumberDrawable[numMsg]);
                    cntMsg++;
                } else {
                    // 左の余った子ビューに０を設定
                    ((ImageView) getChildAt(cntChild))
                            .setImageDrawable(listNumberDrawable[0]);
                }
            }
        } else {
            // 最大桁数の指定なし
            removeAllViews();
            ImageView view = null;
            for (int i = 0; i < strmsg.length(); i++) {
                int numMsg = strmsg.charAt(i);
                numMsg -= 0x30; // 上記ですでに１文字切り出し済みのため、文字表現では最大１桁
                // A digit with no drawable is skipped, so the row gets shorter rather than showing
                // a blank.
                if (listNumberDrawable[numMsg] != null) {
                    view = new ImageView(getContext());
                    view.setImageDrawable(listNumberDrawable[numMsg]);
                    addView(view, mParam);
                }
            }
        }
    }
}
