/*
 * Static helpers for stickers ("stamps"). They cache and unpack ranking lists from zip files,
 * download stamp images into a private folder, and save camera or gallery pictures as local
 * stickers. They also prepare the captured photo (rotation, square crop, mirroring) and send stamp
 * list and type-change requests through StampThread. Downloaded images are stored under the skey
 * part before the first comma. A single temporary image file is shared by the capture helpers, and
 * one static bitmap holds the sticker chosen for preview.
 */
package jp.elbeza.ccnmsg.service.stamp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.elbeza.ccnmsg.common.COCO_Variables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.pocketcolony.R;

public class StampUtility {

	/**
	 * Page size sent as rowNum by both paged list requests.
	 */
	public static final int STAMPS_PER_PAGE = 24;
	
	/**
	 * Shared by applyNewStickerBitmap, getAppliedNewStickerBitmap and
	 * clearAppliedNewStickerBitmap. Clearing recycles it but keeps the reference, so the getter
	 * can then return a recycled bitmap.
	 */
	private static Bitmap new_sticker = null;

	/**
	 * Returns the merged stamps from every .json entry of the ranking zip, or null when the zip
	 * can be neither opened from cache nor downloaded. The cache file is named from txtime and
	 * rankType; for example, txtime 1000 with rankType "D" gives "1000_D.szf".
	 */
	public static ArrayList<StampModel> saveAndExtractStampListZip(Context context, StampRankListModel rank_list)
	{
		final int BUF_LEN = 1024;
		byte[] buf = new byte[BUF_LEN];
		
		String	backup_file_name = rank_list.txtime + "_" + rank_list.rankType + ".szf";
		FileInputStream	backup_file = null;
		
		try{
			// A cache hit skips the network entirely.
			backup_file = context.openFileInput(backup_file_name);
		} catch (FileNotFoundException e) {
			
			try{
				String[]	files = context.fileList();
				String		postfix = rank_list.rankType + ".szf";
				
				// A newer txtime means a new file name, so older cached zips for the same rank
				// type are removed before downloading.
				for( String file : files ){
					if( file.endsWith(postfix) )
						context.deleteFile(file);
				}
			
				URL zip_url = new URL(rank_list.rankingzip.entryName);
				InputStream	url_stream = zip_url.openStream();
				FileOutputStream file_outs = context.openFileOutput(backup_file_name,Context.MODE_PRIVATE);
				int len = 0;
				while( (len=url_stream.read(buf, 0, BUF_LEN))!=-1 ){
					file_outs.write(buf, 0, len);
				}
				file_outs.close();
				
				backup_file = context.openFileInput(backup_file_name);
			} catch (Exception ee) {
				// Any download or write failure falls through to the null return below.
				backup_file = null;
			}
		}
	    
	    if( backup_file==null )
			return null;
	    
		ArrayList<StampModel>	stamps = new ArrayList<StampModel>();
		
	    StampDbManager stamp_db = new StampDbManager(context);
		
		ZipInputStream	zip_ins = null;
	    ZipEntry currentEntry = null;
	    
	    try{
	    	final String ext = ".json";
	    	// One buffer is reused for every entry; reset() empties it without giving up its
	    	// capacity.
	    	ByteArrayOutputStream	byte_arr_outs = new ByteArrayOutputStream(100000);
	    	int len;
	    	
	    	zip_ins = new ZipInputStream( backup_file );
	    	Gson		gson = new Gson();
	    	while( (currentEntry=zip_ins.getNextEntry())!=null){
	    		if(currentEntry.isDirectory())
	    			continue;
	    		
	    		String	entry_name = currentEntry.getName();
				
	    		if( !entry_name.endsWith(ext) )
	    			continue;
					
				byte_arr_outs.reset();
					
				// Reads only the current entry; getNextEntry then advances past it.
				while( (len=zip_ins.read(buf)) > 0 ){
					byte_arr_outs.write(buf, 0, len);
				}
					
				// Each JSON entry holds an array of StampModel, and the entries are appended in
				// zip order.
				ArrayList<StampModel>	partial_stamps = gson.fromJson(byte_arr_outs.toString(), new TypeToken<ArrayList<StampModel>>() {}.getType());

					
				// Marks each stamp with the local blocked and downloaded state from the database.
				for( StampModel stamp : partial_stamps){
					stamp.opt_r = stamp_db.isStampBlocked(stamp.skey);
					stamp.opt_d = stamp_db.isStampDownloaded(stamp.skey);
				}
					
			  	stamps.addAll(partial_stamps);
		      }
	    } catch( Exception e ){
	    	// A corrupt or unparsable zip is deleted so the next call downloads it again. The
	    	// stamps parsed before the failure are still returned.
	    	context.deleteFile(backup_file_name);
		}
	    stamp_db.close();

		return stamps;
	}

	/**
	 * Downloads the image on a new background thread, skipping it when the file already exists.
	 * The listener only receives progress percentages, not completion.
	 */
	public static void downloadStampImage(final Context context, final StampModel stamp, final StampDownloadStatusListener listener) {

		final String stamp_uuid = extractStampUUID(stamp.skey);
		File stamp_folder = context.getDir("stamps", Context.MODE_PRIVATE);
		final File out_file = new File(stamp_folder, stamp_uuid);
		
		// Rejects an skey whose resolved path escapes the stamps folder.
		if( !isInsideFolder(stamp_folder, out_file) )
			return;
		
		if( out_file.exists() )
			return;
		
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(stamp.image);
					URLConnection conn = url.openConnection();
					conn.connect();
					// this will be useful so that you can show a tipical 0-100% progress bar
					int lenghtOfFile = conn.getContentLength();
	
					// download the file
					InputStream input = new URL(stamp.image).openStream();
					// Writes straight into the final file, so a failed download must delete it
					// (see catch); otherwise the exists() check would skip it later.
					FileOutputStream output = new FileOutputStream(out_file);
	
					byte data[] = new byte[2048];
					int write_byte_sum = 0;
					int count;
					while ((count = input.read(data, 0, 2048)) != -1) {
						output.write(data, 0, count);
						write_byte_sum += count;
						
						// progress is only known when the server reports the length
						if( listener != null && lenghtOfFile > 0 )
							listener.onDownloading( (write_byte_sum * 100) / lenghtOfFile );
					}
	
					output.close();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					out_file.delete();
				}
			}
		};
		t.start();
	}
	
	/**
	 * Same target file as downloadStampImage, but fetched with AsyncHttpClient. The listener is
	 * called at once if the file exists, or after a successful response.
	 */
	public static void downloadStampImageWithOnComplete(final Context context, final StampModel stamp,
			final StampDownloadCompleteListener listener) {
		
		final String stamp_uuid = extractStampUUID(stamp.skey);
		File stamp_folder = context.getDir("stamps", Context.MODE_PRIVATE);
		final File out_file = new File(stamp_folder, stamp_uuid);

		if ( !isInsideFolder(stamp_folder, out_file) )
			return;

		if ( out_file.exists() ) {
			if( listener!=null )
				listener.onDownLoadComplete();
		}
		else {
			
			String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
			AsyncHttpClient client = new AsyncHttpClient();
			// The handler accepts only PNG or JPEG responses. Only onSuccess is overridden, so the
			// listener is not called when the request fails.
			client.get(stamp.image, new BinaryHttpResponseHandler(allowedTypes) {
			    
				@Override
			    public void onSuccess(byte[] fileData) {
			        super.onSuccess(fileData);
			        
			        FileOutputStream outs = null;
			        
			        try {
			        	outs = new FileOutputStream( out_file );
						outs.write(fileData);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						
						if( outs!=null ){
							try {
								outs.close();
							} catch (IOException e) {}
						}
					}
					
			        // Called after the write attempt even if it threw, so the file may be missing
			        // here.
			        if( listener!=null )
			        	listener.onDownLoadComplete();
	    	    }

		    });
		}
	}

	/**
	 * Compares canonical paths after resolving "..", links and similar. The trailing separator
	 * keeps a sibling such as "stamps2" from matching "stamps". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the part before the first comma, or the whole skey if it has none; for example,
	 * "U1,x,K9" gives "U1".
	 */
	public static String extractStampUUID(String skey) {
		if (skey.contains(",")) {
			int com_idx = skey.indexOf(',');	
			return skey.substring(0, com_idx);
		}
		return skey;
	}

	/**
	 * Returns the part after the last comma, or null if there is none; for example, "U1,x,K9"
	 * gives "K9".
	 */
	public static String extractOwnerKey(String skey) {
		if (skey.contains(",")) {
			int com_idx = skey.lastIndexOf(',');
			return skey.substring(com_idx + 1);
		}
		return null;
	}
	
	/**
	 * Saves the bitmap as a 300x300 JPEG at quality 80, named by an uppercase random UUID. It then
	 * records the stamp in "my stamps" with the current time, under the user's key and pen name.
	 */
	public static StampModel saveLocalSticker(Context context, Bitmap bm) {

		String stamp_uuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
		final int save_size = 300;
		Bitmap stamp_img = Bitmap.createScaledBitmap(bm, save_size, save_size, true);
		
		CocoDirector coco_director = CocoDirector.getInstance();
		final File stamp_folder = coco_director.getStampFolder();
		final File save_out = new File(stamp_folder, stamp_uuid);
		
		FileOutputStream lclout = null;
		try{
			lclout = new FileOutputStream(save_out);
			stamp_img.compress(Bitmap.CompressFormat.JPEG, 80, lclout);
		} catch (FileNotFoundException e) {  
		    e.printStackTrace();  
		}finally{
			if( lclout!=null ){
				try {
					lclout.close();
				} catch (IOException e) {}
			}
		}
		
		// Only the scaled copy is recycled; the caller still owns bm.
		stamp_img.recycle();

		CocoDirector cocoDirector = CocoDirector.getInstance();
		
		final StampModel local_stamp = new StampModel();
		
		local_stamp.midpub = cocoDirector.getMyUserkey();
		local_stamp.skey = stamp_uuid;
		
		ProfileData	my_profile = cocoDirector.getProfileData();
		
		if( my_profile.penName!=null )
			local_stamp.penName = my_profile.penName;
		
		StampDbManager	stamp_db = new StampDbManager(context);
		stamp_db.addToMyStamp(local_stamp, System.currentTimeMillis());
		stamp_db.close();
		
		return local_stamp;
	}

	/**
	 * Sends the type change for the selected stamps. Only after the server reports success are the
	 * local copies updated and the listener notified; on failure nothing is changed or called.
	 */
	public static void requestToChangeStampType(
			final Context context,
			final ArrayList<StampModel> selected,
			final boolean isPublic,
			final CmsgCompleteListener listener) {

		final String params = createParamsString(selected, isPublic);
		// The server code "A" is sent for public, but the local type is then stored as "E" (see
		// below).
		final String tp = isPublic ? "A" : "P";
		
		StampThread thread = new StampThread("/rpc/stamp/changetype"); {
			thread.addParam("tp", tp);
			thread.addParam("params", params);
			thread.setCompleteListener(new CmsgCompleteListener() {
				
				@Override
				public void onComplete(CocoResultModel result_model, Object extra) {
	
					if ( !result_model.isSuccess() )
						return;
					
					StampDbManager	stamp_db = new StampDbManager(context);
					
					for (StampModel st : selected) {
						st.tp = (isPublic ? "E" : "P");
						stamp_db.addToMyStamp(st, 0);
					}
					stamp_db.close();
						
					
					if (listener != null)
						listener.onCompleteAction(result_model, extra);
				}
			}); 
			thread.start();
		}
	}

	/**
	 * Builds the JSON "params" value. Going public sends the uuid (skey before the first comma)
	 * with image and thumb URLs; going private sends only the full skey.
	 */
	private static String createParamsString(ArrayList<StampModel> selected, boolean isPublic) {
		
		ArrayList<StampChangeModel.StampUploadModel> upload_list = new ArrayList<StampChangeModel.StampUploadModel>();
	
		for (StampModel st : selected) {
			
			StampChangeModel.StampUploadModel stamp_req = new StampChangeModel.StampUploadModel();  
			
			if (isPublic) {
				// P -> E로 바꿀 때
				int com_idx = st.skey.indexOf(',');
				if (com_idx > 0) {
					stamp_req.uuid = st.skey.substring(0, com_idx);
				} else {
					stamp_req.uuid = st.skey;
				}
				stamp_req.image = st.image;
				stamp_req.thumb = st.thumb;
				
			} else {
				// E -> P로 바꿀 때
				stamp_req.skey = st.skey;
			}
			
			upload_list.add(stamp_req);
		}
		
		Gson gson = new Gson();
		return gson.toJson(upload_list); 
	}
	
	public static Uri getTempPictureUri() {
		return Uri.fromFile(getTemporaryImageFile());
	}
	
	public static void clearTempFile() {
		File temp = getTemporaryImageFile();
		temp.delete();
	}	
	
	/**
	 * One fixed file name, so each new capture overwrites the previous one. writeImageData,
	 * getPictureBitmap, getTempPictureUri and clearTempFile all share it.
	 */
	public static File getTemporaryImageFile() {
		return new File(COCO_Variables.getTemporaryFolder(), "sampler.raw");
	}
	
	public static boolean writeImageData(byte[] imagedata) {
		FileOutputStream outs;
		try {
			outs = new FileOutputStream(getTemporaryImageFile());
			outs.write(imagedata);
			outs.flush();
			outs.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Decodes the temporary file. Without cropping it applies the EXIF rotation and returns the
	 * original when none is needed. With cropping it always rotates 90 degrees (or -90 plus a
	 * mirror) and cuts a centered square.
	 */
	public static Bitmap getPictureBitmap(Activity activity, boolean square_cropped, boolean horiz_flip) {
		String path = getTemporaryImageFile().getPath();
		
		Bitmap bitmap;
		
		try {
			InputStream instream = new FileInputStream(getTemporaryImageFile());
			bitmap = BitmapFactory.decodeStream(instream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} 
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int degree = 0;
		int offset = 0;
		
		if (!square_cropped) {
			try {
				ExifInterface exif = new ExifInterface(path);
				int exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				
				switch(exif_orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (degree == 0)
				return bitmap;
			
		} else {
			// 갤러리/카메라를 이용한 사각형 스티커 생성
			degree = horiz_flip ? -90 : 90;
			
			// 가로를 잘라서 사각형으로 만듬(중간값 영역을 사용)
			offset = (width - height) / 2;
			// For example, 1920x1080 gives offset 420 and a 1080x1080 crop.
			width = height;
		}
		
		Matrix mat = new Matrix();
		mat.setRotate(degree);
		if (degree < 0) {
			// Mirror horizontally
			mat.postScale(-1, 1);
		}
		
		if (square_cropped) {
			// Rotate 된 후에 추가로 아래쪽 영역을 잘라내야 한다.
			Rect rect = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			
			// Maps the on-screen bar height into bitmap pixels. For example, with height 1080, a
			// 1920px visible frame and a 150px bar, delta is 84, so offset becomes 336, or 504
			// when mirrored.
			float scaling_factor = (float)height / rect.height();
			
			int delta = (int) (activity.getResources().getDimension(R.dimen.cv_camera_bottom_bar_height) * scaling_factor);
			offset -= (degree < 0 ? -1 : 1) * delta;
		}
		
		// The crop rectangle is taken before the matrix is applied. The source bitmap is recycled
		// afterwards, so callers must use only the returned one.
		Bitmap rotate = Bitmap.createBitmap(bitmap, offset, 0, width, height, mat, true);
		bitmap.recycle();
		
		return rotate;
	}
	
	
	/**
	 * Replaces the static sticker with a width-by-width square of origin. For example, 1080x1920
	 * with a 1920px frame and a 150px bar gives offset 75 and a top edge at 420-75=345.
	 */
	public static void applyNewStickerBitmap(Activity activity, Bitmap origin) {
		clearAppliedNewStickerBitmap();
		
		int width = origin.getWidth();
		int height = origin.getHeight();
		
		// Crop a centered square, shifted up by half the scaled bottom bar height
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		
		float scaling_factor = (float)height / rect.height();
		
		int offset = (int) (activity.getResources().getDimension(R.dimen.cv_camera_bottom_bar_height) * scaling_factor / 2);
		
		new_sticker = Bitmap.createBitmap(origin, 0, (height - width) / 2- offset, width, width, null, false);
	}

	public static Bitmap getAppliedNewStickerBitmap() {
		return new_sticker;
	}

	public static void clearAppliedNewStickerBitmap() {
		if (new_sticker == null || new_sticker.isRecycled())
			return;
		
		new_sticker.recycle();
	}

	/**
	 * Requests one page of a friend's stamps and forwards the result unchanged. txid is sent only
	 * when userkey is non-null.
	 */
	public static void getFriendStampList(String userkey, int page, final CmsgCompleteListener listener) {
		
		StampThread thread = new StampThread("/rpc/stamp/frstamplist"); 
		{
			if (userkey!=null) thread.addParam("txid", userkey);
			thread.addParam("page", page);
			thread.addParam("rowNum", STAMPS_PER_PAGE);
			
			thread.setCompleteListener(new CmsgCompleteListener() {
				
				@Override
				public void onComplete(CocoResultModel result_model, Object extra) {
					
					if (listener != null) {
						listener.onComplete(result_model, extra);
					}
					
				}
			});
			
			thread.start();
		}
	}
	
	
	/**
	 * Tag search with the same paging and the same optional txid as getFriendStampList.
	 */
	public static void getTaggedStickers(String search, String userkey, int page, final CmsgCompleteListener listener) {
		
		StampThread thread = new StampThread("/rpc/stamp/findtags"); 
		{
			thread.addParam("search", search);
			if (userkey!=null) thread.addParam("txid", userkey);
			thread.addParam("page", page);
			thread.addParam("rowNum", STAMPS_PER_PAGE);
			
			thread.setCompleteListener(new CmsgCompleteListener() {
				
				@Override
				public void onComplete(CocoResultModel result_model, Object extra) {
					
					if (listener != null) {
						listener.onComplete(result_model, extra);
					}
					
				}
			});
			
			thread.start();
		}
		
	}


	/**
	 * Completion callback for downloadStampImageWithOnComplete.
	 */
	public interface StampDownloadCompleteListener {
		void onDownLoadComplete();
	}
	
	/**
	 * Progress callback for downloadStampImage, sent only when the content length is known.
	 */
	public interface StampDownloadStatusListener {
		void onDownloading(int percent);
	}
}
