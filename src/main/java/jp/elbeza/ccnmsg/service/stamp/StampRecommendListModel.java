/*
 * Builds a recommendation entry from the current row of a database cursor. Each column is looked
 * up by name, and the JSON text in the slist column is turned into a list of StampModel with Gson.
 * The caller must position the cursor first, because fromCursor reads only the current row and
 * does not move it.
 */
package jp.elbeza.ccnmsg.service.stamp;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StampRecommendListModel {
	
	public long endTime;
	
	public long startTime;
	
	public String subject;
	
	public String title;
	
	public String info;
	
	public int recoId;
	
	public int alreadysRead;
	
	public List<StampModel> slist;
	
	/**
	 * alreadysRead starts at 0 for objects built directly; fromCursor overwrites it from the
	 * already_read column.
	 */
	public StampRecommendListModel() {
		alreadysRead = 0;
	}
	
	public static StampRecommendListModel fromCursor(Cursor c) {
		int endTimeIndex = c.getColumnIndex("endTime");
		int startTimeIndex = c.getColumnIndex("startTime");
		int subjectIndex = c.getColumnIndex("subject");
		int titleIndex = c.getColumnIndex("title");
		int infoIndex = c.getColumnIndex("info");
		int recoIdIndex = c.getColumnIndex("recoId");
		int slistIndex = c.getColumnIndex("slist");
		// Unlike the other columns, this column name differs from its field: already_read is
		// stored in alreadysRead.
		int alreadyReadIndex = c.getColumnIndex("already_read");
		
		long endTime = c.getLong(endTimeIndex);
		long startTime = c.getLong(startTimeIndex);
		String subject = c.getString(subjectIndex);
		String title = c.getString(titleIndex);
		String info = c.getString(infoIndex);
		int recoIdCursor = c.getInt(recoIdIndex);
		String slistCursor = c.getString(slistIndex);
		int alreadyReadCursor = c.getInt(alreadyReadIndex);
		
		Gson gson = new Gson();
		Type type = new TypeToken<List<StampModel>>(){}.getType();
		// Gson returns null for a null slist column, so slist can be null rather than an empty
		// list.
		List<StampModel> slistData = gson.fromJson(slistCursor, type);
		
		StampRecommendListModel retValue = new StampRecommendListModel();
		retValue.endTime = endTime;
		retValue.startTime = startTime;
		retValue.subject = subject;
		retValue.title = title;
		retValue.info = info;
		retValue.recoId = recoIdCursor;
		retValue.slist = slistData;
		retValue.alreadysRead = alreadyReadCursor;
		return retValue;
	}
}
