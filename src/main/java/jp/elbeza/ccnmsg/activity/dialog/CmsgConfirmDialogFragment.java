/*
 * Confirmation dialog showing a caller-supplied message; it reports which button was pressed to a
 * target fragment through onActivityResult, using the request code given to newInstance. The
 * window has no title and a transparent background, and is flagged full screen around the
 * dialog_fragment_confirm layout.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.elbeza.pocketcolony.R;

public class CmsgConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = CmsgConfirmDialogFragment.class.getSimpleName();

    private static final String PARAM_MESSAGE = "param_message";

    public static final String DIALOG_TAG = CmsgConfirmDialogFragment.class.getSimpleName();

    public static CmsgConfirmDialogFragment newInstance(final Fragment target, final int requestCode, final String message) {
        final Bundle args = new Bundle();
        args.putString(PARAM_MESSAGE, message);

        final CmsgConfirmDialogFragment dialog = new CmsgConfirmDialogFragment();
        // The fragment manager keeps the target and request code, so onClick can still send the
        // result after recreation.
        dialog.setTargetFragment(target, requestCode);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Arguments exist only when the dialog is built through newInstance.
        final String message = getArguments().getString(PARAM_MESSAGE);

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_fragment_confirm);
        ((TextView) dialog.findViewById(R.id.message_text_view)).setText(message);
        dialog.findViewById(R.id.negative_button).setOnClickListener(this);
        dialog.findViewById(R.id.positive_button).setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        final Fragment targetFragment = getTargetFragment();
        final int targetRequestCode = getTargetRequestCode();
        // -3 equals DialogInterface.BUTTON_NEUTRAL, the code reported if the clicked view is
        // neither button.
        int resultCode = -3;

        switch (v.getId()) {
            case R.id.negative_button:
                // Result codes are the dialog button constants (positive -1, negative -2), so the
                // target must compare against those rather than Activity result codes.
                resultCode = Dialog.BUTTON_NEGATIVE;
                break;

            case R.id.positive_button:
                resultCode = Dialog.BUTTON_POSITIVE;
                break;
        }

        // With no target the choice is lost, but the dialog still closes.
        if (targetFragment != null) {
            targetFragment.onActivityResult(targetRequestCode, resultCode, null);
        }

        dismissAllowingStateLoss();
    }
}
