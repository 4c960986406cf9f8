/*
 * Builds rows for a list of LabeledIntent choices, one inflated row per call, showing each
 * intent's non-localized label and icon. The icon comes from the intent itself. If that is null,
 * the application icon of the target component's package is used instead. The context must be an
 * Activity.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;

public class IntentListAdapter extends ArrayAdapter {
	Activity _context;
	Object[] _items;
	int _resource;
	
	public IntentListAdapter(Context context, int resource, LabeledIntent[] objects) {
		super(context, resource, objects);
	
		_context = (Activity)context;
		_items = objects;
		_resource = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// inflate
		LayoutInflater inflate = _context.getLayoutInflater();
		// A new row is inflated on every call and convertView is never reused.
		View view = inflate.inflate(_resource, null);
		
		// name
		TextView nameView = (TextView)view.findViewById(R.id.title);
		LabeledIntent item = (LabeledIntent)_items[position];
		
		nameView.setText(item.getNonLocalizedLabel());
		
		// icon
		PackageManager pm = _context.getPackageManager();
		
		ImageView imgView = (ImageView)view.findViewById(R.id.icon);
		Drawable icon = item.loadIcon(pm);
		
		if(icon == null){
			try {
				// A lookup failure is only printed, so icon stays null and the image view is
				// cleared.
				icon = pm.getApplicationIcon(item.getComponent().getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		imgView.setImageDrawable(icon);
		
		return view;
	}
}
