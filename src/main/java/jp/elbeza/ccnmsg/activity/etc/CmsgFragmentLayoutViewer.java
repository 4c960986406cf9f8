/*
 * Builds a preview screen that centers the push-alarm popup layout inside a new FrameLayout and
 * turns off circular clipping on the popup's icon.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.elbeza.ccnmsg.view.CircularImageView;
import jp.elbeza.pocketcolony.R;

public class CmsgFragmentLayoutViewer extends Fragment{

    private View pop = null;
    private FrameLayout main = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main = new FrameLayout(inflater.getContext());

        // Inflated without a parent, so the root's XML layout params are dropped; the WRAP_CONTENT
        // params with CENTER gravity below replace them.
        pop = inflater.inflate(R.layout.pop_n_push_alarm_view, null);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        main.addView(pop, params);

        CircularImageView profileIcon = (CircularImageView)pop.findViewById(R.id.i_img_alarm_icon);
        profileIcon.setEnableCircularClipping(false);

        return main;
    }

}
