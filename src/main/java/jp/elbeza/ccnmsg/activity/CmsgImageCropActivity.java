/*
 * Lets the user rotate and crop an image read from an input URI, and writes the result to an
 * output URI with RESULT_OK. onCreate reads the intent extras and sets up the ImageCroppingView.
 * It then posts a decode of the source image while a waiting dialog is shown; the decode fills
 * original_bitmap, which the view displays and both save paths read later. The apply button starts
 * a worker thread: in noResize mode it may scale, rotate and re-encode the whole image or copy the
 * source bytes unchanged, otherwise it asks the view for a clipped image. Each save path dismisses
 * its dialog and finishes the activity.
 */
package jp.elbeza.ccnmsg.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.view.ImageCroppingView;
import jp.elbeza.pocketcolony.R;

public class CmsgImageCropActivity extends CmsgBaseClass.CocoBaseFragmentActivity
{
	/**
	 * Tag under which the load-time dialog is shown, so the decode callback can find it and
	 * dismiss it.
	 */
	private static final String WAITING_DIALOG_TAG = "waiting_dialog_tag";
	
	private Uri original_uri, output_uri;
	private Bitmap original_bitmap;
	/**
	 * When true, the whole image is kept and only rotated rather than cropped; set from the
	 * ba_no_resize extra.
	 */
	private boolean noResize;
	/**
	 * Target size in pixels, 0 when the extra is absent; both must be positive for the rotate path
	 * to scale the image down.
	 */
	private int output_width;
	private int output_height;
	private ImageCroppingView i_img_cropper;
	private WaitingDialog waiting_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CmsgBaseClass.removeTemporaryUnlock();
		
		noResize = getIntent().getBooleanExtra("ba_no_resize", false);
		output_uri = getIntent().getParcelableExtra("ba_out_uri");
		// Without an output destination there is nowhere to save, so the screen closes before any
		// layout is set.
		if (output_uri == null) {
			this.finish();
			return;
		}
		output_width = getIntent().getIntExtra("ba_out_width", 0);
		output_height = getIntent().getIntExtra("ba_out_height", 0);
		
		// ###########################
		// ### create instances
		// ###########################
		setContentView(R.layout.scr_n_image_cropper);
		i_img_cropper = (ImageCroppingView)findViewById(R.id.i_img_cropper);
		i_img_cropper.setNoResizeMode(noResize);
		i_img_cropper.setGuideRatio(output_width, output_height);
		
		String tmpStr = getIntent().getStringExtra("ba_edit_msg");
		if (tmpStr != null) {
			((Button)findViewById(R.id.i_btn_apply)).setText(tmpStr);
		}
		
		int tmpInt = getIntent().getIntExtra("ba_expire_time", 0);
		// A positive expire time is shown as a seconds label; 0 or an absent extra leaves the text
		// from the layout.
		if (tmpInt > 0) {
			((TextView)findViewById(R.id.i_txt_time)).setText(getString(R.string.f_etc_unit_seconds, tmpInt));
		}
		
		original_uri = getIntent().getParcelableExtra("ba_in_uri");
		// Posted to the view's queue, so this runs later on the UI thread, after onCreate has
		// shown the waiting dialog below; the noResize branch reads the view's measured size here.
		i_img_cropper.post(new Runnable()
		{
			public void run()
			{
				try
				{
					if (!noResize) {
						original_bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(original_uri));
					}
					else {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// The first pass reads only the image dimensions into opt, without
						// allocating pixels.
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(getContentResolver().openInputStream(original_uri), null, opt);
						float heightRatio = (float)opt.outHeight / (float)i_img_cropper.getMeasuredHeight();
						float widthRatio = (float)opt.outWidth / (float)i_img_cropper.getMeasuredWidth();
						heightRatio = heightRatio < 1 ? 1 : heightRatio;
						widthRatio = widthRatio < 1 ? 1 : widthRatio;
						// Each ratio is clamped to at least 1 and the smaller one is used. For
						// example, a 4000x3000 image in a 1000x1500 view gives widthRatio 4 and
						// heightRatio 2, so the sample size is 2.
						float ratio = heightRatio < widthRatio ? heightRatio : widthRatio;
						
						opt.inJustDecodeBounds = false;
						// The cast truncates, so a ratio of 2.7 becomes 2.
						opt.inSampleSize = (int)ratio;
						original_bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(original_uri), null, opt);
					}
				}
				catch (Exception e)
				{
					// Any failure, including a stream that cannot be opened, leaves
					// original_bitmap null; the view is still given that null and the dialog is
					// still dismissed.
					e.printStackTrace();
				}
				Bitmap bitmap = original_bitmap;
				i_img_cropper.setImageBitmap(original_bitmap);
				Fragment frag = getSupportFragmentManager().findFragmentByTag(WAITING_DIALOG_TAG);
				if (frag != null && frag instanceof WaitingDialog) {
					((WaitingDialog)frag).dismiss();
				}
			}
		});
		waiting_dialog = WaitingDialog.newInstance(getString(R.string.m_common_wait_for_load_image));
		waiting_dialog.show(getSupportFragmentManager(), WAITING_DIALOG_TAG);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released only when the screen goes away: the view shows it again after a pause, and a
		// save worker still reads it. The isRecycled check keeps this from recycling a bitmap twice.
		if (original_bitmap != null && !original_bitmap.isRecycled()) {
			original_bitmap.recycle();
		}
	}
	
	/**
	 * Apply takes the rotate-only path in noResize mode and the crop path otherwise. An image that
	 * could not be decoded takes the crop path, which reports it as low memory.
	 */
	public void handleButtons(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.i_btn_rotate:
				i_img_cropper.rotateImage();
				break;
				
			case R.id.i_btn_apply:
				// save the edited image
				if (noResize && original_bitmap != null) {
					doRotateAndSaveImage();
				}
				else {
					doCropAndSaveImage();
				}
				
				break;
		}
	}
	private void doRotateAndSaveImage()
	{
		waiting_dialog = WaitingDialog.newInstance(getString(R.string.m_common_wait_for_apply));
		waiting_dialog.show(getSupportFragmentManager(), null);
		
		new Thread(){
			public void run()
			{
				// Set to 1 once the image must be scaled down, which forces re-encoding instead of
				// a byte copy.
				int resize_mode = 0;
				if (output_width > 0 && output_height > 0) {
					int width = original_bitmap.getWidth();
					int height = original_bitmap.getHeight();
					// Landscape images are limited by output_width, portrait and square ones by
					// output_height, and the aspect ratio is kept. For example, 3000x2000 with a
					// 1000x1000 output gives 1000x666.
					if (width > height) {
						if (width > output_width) {
							height = (int)(height * ((float)output_width / (float)width));
							width = output_width;
							resize_mode = 1;
						}
					}
					else {
						if (height > output_height) {
							width = (int)(width * ((float)output_height / (float)height));
							height = output_height;
							resize_mode = 1;
						}
					}
					
					if (resize_mode != 0) {
						try {
							// If scaling runs out of memory, the unscaled bitmap is kept but
							// resize_mode stays 1, so it is still re-encoded as JPEG.
							Bitmap resized_bitmap = Bitmap.createScaledBitmap(original_bitmap, width, height, true);
							if (original_bitmap != null && !original_bitmap.isRecycled()) {
								original_bitmap.recycle();
							}
							// The scaled copy replaces the field, so onDestroy later recycles it
							// instead of the original.
							original_bitmap = resized_bitmap;
						}
						catch(OutOfMemoryError e) {}
					}
				}
				
				// Unrotated and unscaled: the source bytes are copied unchanged through the
				// content resolver, so the output keeps the source's format.
				if (i_img_cropper.getRotation() == 0) {
					if (resize_mode == 0) {
						InputStream ins = null;
						OutputStream outs = null;
						try {
							ins = getContentResolver().openInputStream(original_uri);
							outs = getContentResolver().openOutputStream(output_uri);
							// read may return fewer bytes than asked; only read_cnt bytes are
							// written, and -1 ends the copy.
							byte[] buf = new byte[2048];
							int read_cnt = 0;
							while(true) {
								read_cnt = ins.read(buf, 0, 2048);
								if (read_cnt == -1) {
									break;
								}
								else if (read_cnt == 0) {
									continue;
								}
								outs.write(buf, 0, read_cnt);
							}
						}
						catch (FileNotFoundException e) {
						} catch (IOException e) {
						}
						finally{
							if (ins != null) {
								try{
									ins.close();
								}
								catch(IOException e){}
							}
							if (outs != null) {
								try{
									outs.close();
								}
								catch(IOException e){}
							}
						}
					}
					else {
						// Scaled images are written as JPEG at quality 80 to the file at the
						// output URI's path, not through the content resolver.
						File output = new File(output_uri.getPath());
						OutputStream fio = null;
						try {
							fio = new FileOutputStream(output);
							original_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fio);
						} catch (FileNotFoundException e) {
						}
						finally {
							if (fio != null) {
								try {
									fio.close();
								}
								catch(IOException e){}
							}
						}
					}
				}
				else {
					// The cropper view's rotation value is applied to the full, possibly scaled,
					// bitmap with filtering on.
					Matrix matrix = new Matrix();
					matrix.setRotate(i_img_cropper.getRotation());
					Bitmap rotated_bmp = null;
					try {
						rotated_bmp = Bitmap.createBitmap(original_bitmap, 0, 0, original_bitmap.getWidth(), original_bitmap.getHeight(), matrix, true);
					}
					catch(OutOfMemoryError e)
					{
						// On out-of-memory the dialog is dismissed and the activity finishes
						// without setting RESULT_OK, then the low-memory toast is posted to the UI
						// thread, since this runs on a worker thread.
						if (waiting_dialog != null) {
							waiting_dialog.dismiss();
							waiting_dialog = null;
						}
						finish();
						runOnUiThread(new Runnable(){
							public void run()
							{
								Toast.makeText(getBaseContext(), R.string.e_E_low_memory, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					File output = new File(output_uri.getPath());
					OutputStream fio = null;
					try {
						fio = new FileOutputStream(output);
						rotated_bmp.compress(Bitmap.CompressFormat.JPEG, 80, fio);
						// Only the rotated copy is recycled here; original_bitmap is left for
						// onDestroy.
						rotated_bmp.recycle();
					} catch (FileNotFoundException e) {
					}
					finally {
						if (fio != null) {
							try {
								fio.close();
							}
							catch(IOException e){}
						}
					}
				}
				
				if (waiting_dialog != null) {
					waiting_dialog.dismiss();
					waiting_dialog = null;
				}
				// Reached after every branch above except out-of-memory, so the caller gets
				// RESULT_OK with no data intent.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}.start();
	}
	private void doCropAndSaveImage()
	{
		waiting_dialog = WaitingDialog.newInstance(getString(R.string.m_common_wait_for_apply));
		waiting_dialog.show(getSupportFragmentManager(), null);
		
		new Thread(){
			public void run()
			{
				// draw image to bitmap
				Bitmap bitmap = original_bitmap == null ? null : i_img_cropper.createClippedImage(output_width, output_height);
				
				// A null clip, from an undecoded image or from the view, is reported as low
				// memory, and the activity finishes without RESULT_OK.
				if (bitmap == null) {
					if (waiting_dialog != null) {
						waiting_dialog.dismiss();
						waiting_dialog = null;
					}
					finish();
					runOnUiThread(new Runnable(){
						public void run()
						{
							Toast.makeText(getBaseContext(), R.string.e_E_low_memory, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// The crop is written as JPEG at quality 80 to the file at the output URI's path;
				// a FileNotFoundException is ignored.
				File output = new File(output_uri.getPath());
				try
				{
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(output));
					bitmap.recycle();
				}
				catch (FileNotFoundException e) {}
				
				if (waiting_dialog != null) {
					waiting_dialog.dismiss();
					waiting_dialog = null;
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		}.start();
	}
}
