/*
 * Response model for follow calls, extending ColonyBindResultModel with two nested holders: a
 * creation timestamp broken into separate fields, and a follow entry carrying only a mid. Both
 * nested classes are non-static, so creating either one needs an enclosing FollowM instance.
 */
package jp.elbeza.pocketcolony.service.follow;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FollowM extends ColonyBindResultModel
{

	private static final long serialVersionUID = -2795065689151433700L;

	public class CreateTime
	{
		public int	dayOfMonth;
		public String	dayOfWeek;
		public int	dayOfYear;
		public int	hour;
		public int	minute;
		public String	month;
		public int	monthValue;
		public long	nano;
		public int	second;
		public int	year;
	}
	
	public class Follow
	{
		public int mid;
	}

}
