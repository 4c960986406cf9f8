/*
 * Uploads stamp images one after another. Each image is read from the app's private stamps
 * directory and sent by starting a StampThread upload. run() walks the list and retries an item
 * when reading its file throws. Each upload callback stores the returned paths and key in the
 * local database, or resends the request when the RPC fails. markDone is shared by the loop and
 * the callbacks: it counts finished items and reports the failed ones once the count reaches the
 * list size.
 */
package jp.elbeza.ccnmsg.service.stamp;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

public class StampUploaderThread extends Thread {
	public static interface OnUploadCompleteListener {
		/**
		 * failed_list is null when no stamp has failed.
		 */
		public void onComplete(ArrayList<StampModel> failed_list);
	}
	
	private Context context;
	private ArrayList<StampModel> upload_list;
	private ArrayList<StampModel> failed_list;
	/**
	 * Counts stamps that have finished, whether they succeeded or failed; it changes only inside
	 * the synchronized block in markDone.
	 */
	private int uploaded_count;
	
	private OnUploadCompleteListener listener;
	
	public StampUploaderThread(Context p_context, StampModel p_stamp, OnUploadCompleteListener p_listener) {
		context = p_context;
		upload_list = new ArrayList<StampModel>();
		upload_list.add(p_stamp);
		uploaded_count = 0;
		listener = p_listener;
	}
	
	/**
	 * The caller's list is used as given, and its entries are updated in place after a successful
	 * upload.
	 */
	public StampUploaderThread(Context p_context, ArrayList<StampModel> p_list, OnUploadCompleteListener p_listener) {
		context = p_context;
		upload_list = p_list;
		uploaded_count = 0;
		listener = p_listener;
	}

	@Override
	public void run() {
		int i = 0;
		int retryCount = 0;
		// The retry count is reset after each stamp; once it passes 3,
		// the current stamp is counted as failed.
		while(i < upload_list.size()) {
			StampModel stampModel = upload_list.get(i);

			// A stamp is given up after four failed attempts in this loop: retryCount goes 1, 2,
			// 3, 4, and the next pass sees 4 > 3.
			if(retryCount > 3) {
				i++;
				retryCount = 0;
				markDone(stampModel);
				continue;
			}

			try {
				// uploadStamp returns as soon as the request thread starts, so moving on means
				// only that the file was read, not that the upload succeeded.
				uploadStamp(stampModel, i);
				i++;
				retryCount = 0;
			} catch (Exception e) {
				retryCount++;
			}
		}
	}
	
	private void addToFailedList(StampModel p_stamp) {
		if(failed_list == null) {
			failed_list = new ArrayList<StampModel>();
		}
		failed_list.add(p_stamp);
	}
	
	private void markDone(StampModel p_failed) {
		// Callbacks run on the upload threads and can overlap with each other and with run(), so
		// the count and list are updated under a lock.
		synchronized (this) {
			if(p_failed != null) addToFailedList(p_failed);
			uploaded_count++;
			// With an empty list nothing ever reaches this point, so the listener is not called.
			if((uploaded_count == upload_list.size()) && (listener != null)) {
				listener.onComplete(failed_list);
			}
		}
	}
	
	private void uploadStamp(StampModel p_stamp, int p_executeid) throws IOException {
		String fileName = StampUtility.extractStampUUID(p_stamp.skey);
		File srcFile = new File(context.getDir("stamps", Context.MODE_PRIVATE), fileName);
		FileInputStream fis = new FileInputStream(srcFile);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[2048];
		int amount = 0;
		while((amount = fis.read(buffer, 0, buffer.length)) != -1) {
			if(amount == 0) continue;
			else {
				baos.write(buffer, 0, amount);
			}
		}
		
		// The loop index i travels as executeid and comes back in the result, which is how the
		// callback finds the stamp to update.
		requestUploadStamp(fileName, p_executeid, baos.toByteArray(), 0);
		baos.close();
		fis.close();
	}
	
	private void requestUploadStamp(final String fileName, final int executeid, final byte[] multipart, final int retryCount) {
		StampThread thread = new StampThread(StampThread.MODULE_UPLOADSTAMP);
		thread.addParam(StampThread.PARAM_EXECUTEID, executeid);
		thread.addParam(StampThread.PARAM_UUID, fileName);
		thread.addParam(StampThread.PARAM_IMAGES, multipart);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel p_crm, Object p_result) {
				if(p_crm.isSuccess()) {
					StampUploadResultModel model = (StampUploadResultModel) p_result;
					
					// A success whose executeid is out of range saves nothing, yet it still counts
					// as done and is not listed as failed.
					if(model.executeid >= 0 && model.executeid < upload_list.size()) {
						StampModel selectedstamp = upload_list.get(model.executeid);
						
						selectedstamp.ud = p_crm.getServertime();
						selectedstamp.image = model.ORGIMG_PATH;
						selectedstamp.thumb = model.THUMB_PATH;
						selectedstamp.skey = model.STAMP_KEY;
						
						StampDbManager manager = new StampDbManager(context);
						manager.addToMyStamp(selectedstamp, 0L);
						manager.close();
					}
					
					markDone(null);
				} else {
					// Each retry resends the same bytes. retryCount starts at 0, so up to four
					// requests go out before the stamp is marked failed.
					if(retryCount<3) {
						requestUploadStamp(fileName, executeid, multipart, retryCount+1);
					} else {
						StampModel stamp = upload_list.get(executeid);
						markDone(stamp);
					}
				}
				
			}
		});
		thread.start();
	}
}
