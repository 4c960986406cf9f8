/*
 * Value model for a report holding a type string, parent and child ids and a member id; childid is
 * a long, and the other ids are int.
 */
package jp.elbeza.pocketcolony.service.block;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class ReportM extends ColonyBindResultModel {
	private static final long serialVersionUID = 8754519507700919471L;
	
	public String type;
	public int parentid;
	public long childid;
	public int mid;
	
	public ReportM(String inType, int inParentId, long inChildId, int inMid) {
		
		type = inType;
		parentid = inParentId;
		childid = inChildId;
		mid = inMid;
		
	}

}
