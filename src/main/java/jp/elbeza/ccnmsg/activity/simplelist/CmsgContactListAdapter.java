/*
 * Binds a list of phone-book contacts to rows showing a check mark, a round portrait, the name and
 * the email address. Each row's portrait is requested from the shared IconImageCacheManager using
 * the contact's content URI, and the check mark mirrors the entry's ui_edit flag. Item ids are
 * contact ids, not positions.
 */
package jp.elbeza.ccnmsg.activity.simplelist;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.ccnmsg.service.friends.UIEditHelper;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

public class CmsgContactListAdapter extends CmsgSearchableAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List list;
	private IconImageCacheManager cacheManager;
	
	/**
	 * One row's data; getView casts every list element to this type. The ui_edit flag it inherits
	 * drives the selected state of the check mark.
	 */
	public static class ContactsData extends UIEditHelper {
		public long id;
		public long photo_id;
		public String name;
		public String email;
	}

	public CmsgContactListAdapter(Context context, List list, IconImageCacheManager cacheManager) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.cacheManager = cacheManager;
	}
	
	/**
	 * A null list is treated as empty, so no rows are requested.
	 */
	public int getCount() {
		if (this.list == null) {
			return 0;
		}
		return this.list.size();
	}

	public Object getItem(int index) {
		if (this.list == null) {
			return null;
		}
		return this.list.get(index);
	}

	/**
	 * Returns the contact id rather than the position, so callers can get the contact from a
	 * click; 0 when the list is null.
	 */
	public long getItemId(int index) {
		if (this.list == null) {
			return 0;
		}
		ContactsData item = (ContactsData)this.list.get(index);
		return item.id;
	}

	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled row is reused as-is; every field below is overwritten, so no stale values
			// carry over.
			view = this.inflater.inflate(R.layout.itm_n_contact_email_list, null);
		}
		
		ContactsData item = (ContactsData)this.list.get(index);
				
		((ImageView)view.findViewById(R.id.i_btn_check)).setSelected(item.ui_edit);
		
		// The URI is built from the contact id and is given to the cache manager as the
		// portrait source.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.id);
		CmsgCircleImageView imageView = ((CmsgCircleImageView)view.findViewById(R.id.i_img_portrait));
        // The same pixel size is used for width and height, giving a square request.
        int photoSize = context.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);

		Bitmap photoBitmap = this.cacheManager.getContactImageBitmapFromUri(contactUri, imageView, photoSize, photoSize);
		// A null result from the cache manager shows the no-photo drawable instead of leaving the
		// previous row's image.
		if (photoBitmap == null) {
			imageView.setImageResource(R.drawable.img_n_no_photo);
		} else {
			imageView.setImageBitmap(photoBitmap);
		}

		((TextView)view.findViewById(R.id.i_txt_name)).setText(item.name);
		((TextView)view.findViewById(R.id.i_txt_email)).setText(item.email);

		return view;
	}
}
