/*
 * A dialog that lists one contact's phone numbers and email addresses and sends an invitation to
 * whichever one is tapped. newInstance puts the title and contact id into the arguments.
 * onCreateDialog builds the window and an empty adapter. onActivityCreated then sets the title and
 * starts a loader, which queries the contacts provider off the main thread. onLoadFinished refills
 * the adapter. A tap builds the message text from CocoDirector data and passes it to ShareUtility.
 * onCreateDialog has to run before onActivityCreated, because that is where the title view and the
 * adapter are assigned.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.sharelib.ShareUtility;
import jp.elbeza.pocketcolony.R;

public class CmsgInviteFriendDialogFramgment extends DialogFragment implements LoaderManager.LoaderCallbacks<List<CmsgInviteFriendDialogFragmentListItem>>, AdapterView.OnItemClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = CmsgInviteFriendDialogFramgment.class.getSimpleName();
    /**
     * Public so callers can use the same tag when showing or finding this dialog.
     */
    public static final String DIALOG_TAG = CmsgInviteFriendDialogFramgment.class.getSimpleName();

    /**
     * Arg param title key.
     */
    private static final String ARG_PARAM_TITLE = "arg_param_cursor_title";

    /**
     * Arg param cursor id key.
     */
    private static final String ARG_PARAM_CURSOR_ID = "arg_param_cursor_id";


    /**
     * Loader id in this fragment's LoaderManager; initLoader with an id that already exists reuses
     * that loader instead of creating a new one.
     */
    private static final int LOADER_ID = 4001;


    /**
     * Both assigned in onCreateDialog and used by the later lifecycle and loader callbacks.
     */
    private TextView mTitleTextView;
    private ListAdapter mAdapter;


    /**
     * cursorId is the contact id that the loader matches against CONTACT_ID.
     */
    public static CmsgInviteFriendDialogFramgment newInstance(final String title, final long cursorId) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_TITLE, title);
        args.putLong(ARG_PARAM_CURSOR_ID, cursorId);
        CmsgInviteFriendDialogFramgment fragment = new CmsgInviteFriendDialogFramgment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Inside this method the local named Dialog hides the class name, so every later Dialog
        // refers to this instance.
        final Dialog Dialog = new Dialog(activity);
        Dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Dialog.setContentView(R.layout.dialog_fragment_invite_friend);

        mTitleTextView = Dialog.findViewById(R.id.title_text_view);

        // The adapter starts empty; the loader fills it in later.
        List<CmsgInviteFriendDialogFragmentListItem> list = new ArrayList<>();
        mAdapter = new ListAdapter(activity, list);

        ListView listView = Dialog.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // The empty view shows whenever the adapter has zero rows: before loading finishes, and
        // when the contact has no phone number or email.
        listView.setEmptyView(Dialog.findViewById(android.R.id.empty));
        listView.setAdapter(mAdapter);

        return Dialog;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Bundle args = getArguments();
        // Without arguments no title is set and no loader starts, so the list stays empty.
        if (null != args) {
            final String title = args.getString(ARG_PARAM_TITLE);

            // A null or empty title keeps the text from the layout.
            if (!TextUtils.isEmpty(title)) {
                mTitleTextView.setText(title);
            }

            // On the first call the arguments go to onCreateLoader. If a loader with this id
            // already exists, it is reused instead.
            getLoaderManager().initLoader(LOADER_ID, args, this);
        }
    }


    @Override
    public Loader<List<CmsgInviteFriendDialogFragmentListItem>> onCreateLoader(final int id, final Bundle args) {

        // Falls back to -1 when the arguments or the key are missing; that value is then used as
        // the contact id in the queries.
        final long cursorId = null != args ? args.getLong(ARG_PARAM_CURSOR_ID, -1) : -1;

        final FragmentActivity activity = getActivity();
        return new ListItemLoader(activity, cursorId);
    }

    @Override
    public void onLoadFinished(final Loader<List<CmsgInviteFriendDialogFragmentListItem>> loader,
                               final List<CmsgInviteFriendDialogFragmentListItem> list) {


        // A null result leaves the adapter as it was. Otherwise the rows are replaced in the
        // loader's order: phone numbers first, then emails.
        if (null != list) {
            mAdapter.clear();
            for (CmsgInviteFriendDialogFragmentListItem listItem : list) {
                mAdapter.add(listItem);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(final Loader<List<CmsgInviteFriendDialogFragmentListItem>> loader) {

        // On reset the adapter is emptied so that it keeps no rows from the discarded result.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {

        final CmsgInviteFriendDialogFragmentListItem listItem = mAdapter.getItem(position);

        final CmsgInviteFriendDialogFragmentListItem.Kind kind = listItem.kind;
        final String value = listItem.value;

        final FragmentActivity activity = getActivity();


        CocoDirector cocoDirector = CocoDirector.getInstance();

        // URL
        String url = cocoDirector.getInviteUrl();

        // The profile's search id goes into both message bodies, but only the email body also
        // carries the invite URL.
        final String searchId = cocoDirector.getProfileData().searchId;
        // The tapped row's value is the recipient: an address for email, a phone number for SMS.
        if (kind.equals(CmsgInviteFriendDialogFragmentListItem.Kind.EMAIL)) {

            final String body = activity.getString(R.string.m_invitation_message_for_email, url, searchId);
            ShareUtility.inviteViaEmal(activity, body, value);
        } else if (kind.equals(CmsgInviteFriendDialogFragmentListItem.Kind.SMS)) {

            final String body = activity.getString(R.string.m_invitation_message_for_sms, searchId);
            ShareUtility.inviteViaSMS(activity, body, value);
        }
    }


    /**
     * Passes resource 0 to the superclass, because getView inflates its own row layout instead of
     * using the default one.
     */
    private static class ListAdapter extends ArrayAdapter<CmsgInviteFriendDialogFragmentListItem> {

        private LayoutInflater mLayoutInflater;

        public ListAdapter(Context context, List<CmsgInviteFriendDialogFragmentListItem> objects) {
            super(context, 0, objects);

            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, final View convertedView, final ViewGroup parent) {

            ViewHolder viewHolder;
            View view;

            // A recycled row reuses the holder stored in its tag; only a new row is inflated and
            // given a holder.
            if (null == convertedView) {
                view = mLayoutInflater.inflate(R.layout.dialog_fragment_invite_friend_list_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = convertedView;
                viewHolder = (ViewHolder) view.getTag();
            }

            final CmsgInviteFriendDialogFragmentListItem listItem = getItem(position);

            // The label comes from the item's kind and the second text from its value.
            final int labelResourceId = listItem.kind.getLabelResourceId();
            viewHolder.labelTextView.setText(labelResourceId);

            viewHolder.valueTextView.setText(listItem.value);

            return view;
        }


        /**
         * Caches the two text views so that recycled rows skip findViewById.
         */
        private static class ViewHolder {
            public TextView labelTextView;
            public TextView valueTextView;

            public ViewHolder(View view) {
                labelTextView = view.findViewById(R.id.label_text_view);
                valueTextView = view.findViewById(R.id.value_text_view);
            }
        }
    }

    private static class ListItemLoader extends AsyncTaskLoader<List<CmsgInviteFriendDialogFragmentListItem>> {

        /**
         * Contact id bound into both queries.
         */
        private long mId;

        public ListItemLoader(Context context, long id) {
            super(context);

            mId = id;
        }


        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            // Forces a fresh query every time loading starts, since no previous result is kept to
            // deliver.
            forceLoad();
        }

        @Override
        public List<CmsgInviteFriendDialogFragmentListItem> loadInBackground() {

            final ContentResolver contentResolver = getContext().getContentResolver();

            List<CmsgInviteFriendDialogFragmentListItem> list = new ArrayList<>();

            // One argument array serves both queries, filling the "?" placeholder in each
            // CONTACT_ID selection.
            final String[] selectionArgs = {String.valueOf(mId)};
            // A null projection returns all columns; the DATA column index is looked up
            // afterwards.
            Cursor phoneCursor =
                    contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            selectionArgs, null
                    );
            if (null != phoneCursor) {
                final int phoneNumberDataIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);

                while (phoneCursor.moveToNext()) {

                    final String phoneNumber = phoneCursor.getString(phoneNumberDataIndex);

                    // Null or empty numbers are skipped, and so are empty addresses below.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        list.add(
                                new CmsgInviteFriendDialogFragmentListItem(
                                        CmsgInviteFriendDialogFragmentListItem.Kind.SMS, phoneNumber
                                )
                        );
                    }
                }
                // Closed once the rows are read, before the email query opens its own cursor.
                phoneCursor.close();
            }


            // Emails are appended after the phone numbers, which fixes the order of the list.
            Cursor emailCursor =
                    contentResolver.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                            selectionArgs, null
                    );
            if (null != emailCursor) {

                final int emailDataIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                while (emailCursor.moveToNext()) {

                    final String email = emailCursor.getString(emailDataIndex);
                    if (!TextUtils.isEmpty(email)) {

                        list.add(
                                new CmsgInviteFriendDialogFragmentListItem(
                                        CmsgInviteFriendDialogFragmentListItem.Kind.EMAIL,
                                        email
                                )
                        );
                    }
                }
                emailCursor.close();
            }


            // Returns an empty list, never null, when a query yields nothing or returns no cursor.
            return list;
        }
    }
}
