package jp.elbeza.ccnmsg.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import jp.elbeza.pocketcolony.R;

/**
 * Lets the user pick start and end hours. Confirm calls the given listener; cancel only dismisses.
 * The hours are kept in the arguments; the listener is null when the system re-creates the dialog.
 */
public class SleepModeDialog extends DialogFragment {

	private String start;
	private String end;

	private DialogInterface.OnClickListener listener;

	/**
	 * The system re-creates the dialog with this constructor.
	 */
	public SleepModeDialog() {
	}

	public SleepModeDialog(String start, String end, DialogInterface.OnClickListener listener) {
		super();
		Bundle args = new Bundle();
		args.putString("start", start);
		args.putString("end", end);
		setArguments(args);
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		start = getArguments().getString("start");
		end = getArguments().getString("end");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.l_push_sleep_mode);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_n_sleep_mode, null);

		builder.setView(view);

		// start and end must equal an entry of this array exactly. The found index is applied to
		// the spinner, so the spinner must list entries in this order. Null or no match keeps its
		// default selection.
		String[] hours = getResources().getStringArray(R.array.a_push_hours);

		if (start != null) {
			Spinner mSpiStartTime = (Spinner) view.findViewById(R.id.i_spi_start_time);

			for (int i = 0; i < hours.length; i++) {
				if (hours[i].equals(start)) {
					mSpiStartTime.setSelection(i);
					break;
				}
			}
		}

		if (end != null) {
			Spinner mSpiEndTime = (Spinner) view.findViewById(R.id.i_spi_end_time);

			for (int i = 0; i < hours.length; i++) {
				if (hours[i].equals(end)) {
					mSpiEndTime.setSelection(i);
					break;
				}
			}
		}

		builder.setPositiveButton(R.string.l_common_confirm, listener);
		builder.setNegativeButton(R.string.l_common_cancel, null);

		return builder.create();
	}

}
