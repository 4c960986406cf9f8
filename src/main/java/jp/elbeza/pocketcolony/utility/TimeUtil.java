/*
 * Converts timestamps into relative-age descriptions and other date strings. getTimeAgo buckets an
 * elapsed interval into a TimeAgo (a unit and a count) that getDateStr(TimeAgo) turns into a
 * localized template. The other two getDateStr overloads instead pass through the "yyyy.MM.dd
 * HH:mm" format to StringUtil.getTimeStringWithResistTime. Resources are looked up through
 * ServiceLocator's application; the class also formats dates in the locale's long style and
 * derives an age from a birthday.
 */
package jp.elbeza.pocketcolony.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.util.DateUtil;

public class TimeUtil
{

	public static TimeAgo getTimeAgo( long now, long created )
	{
		// Convert elapsed milliseconds to seconds
		long createdSeconds = ( now - created ) / 1000;
		// A creation time later than now counts as zero elapsed.
		if(createdSeconds < 0)
		{
			createdSeconds = 0;
		}
		long createdMinutes = createdSeconds / 60;
		long createdHours = createdMinutes / 60;
		long createdDays = createdHours / 24;

		// Each unit is truncated: 90 minutes gives HOURS 1, exactly 30 days stays DAYS 30, and 31
		// days becomes FAR.
		if ( createdDays > 30 )
		{
			return new TimeAgo( TimeAgo.TimeAgoType.FAR, createdDays );
		}
		else if ( createdDays > 0 )
		{
			return new TimeAgo( TimeAgo.TimeAgoType.DAYS, createdDays );
		}
		else if ( createdHours > 0 )
		{
			return new TimeAgo( TimeAgo.TimeAgoType.HOURS, createdHours );
		}
		else if ( createdMinutes > 0 )
		{
			return new TimeAgo( TimeAgo.TimeAgoType.MINUTES, createdMinutes);
		}
		else
		{
			// Here createdSeconds is under 60, so the modulo leaves it unchanged.
			return new TimeAgo( TimeAgo.TimeAgoType.SECONDS, createdSeconds % 60 );
		}
	}
	
	public static String getDateStr( long now, String dateStr )
	{
		SimpleDateFormat simpleDataFormat = new SimpleDateFormat( "yyyy.MM.dd HH:mm",
				Locale.getDefault() );
		Date registed = null;
		try
		{
			registed = simpleDataFormat.parse( dateStr );
		}
		catch ( Exception e )
		{
			// 登録日付の解析に失敗
			DebugManager.printLog( dateStr );
			// An unparseable date string yields "" after being logged.
			return "";
		}

		Calendar time = Calendar.getInstance();
		time.setTime( registed );

		long value = time.getTimeInMillis();

		return getDateStr( now, value );
	}

	public static String getDateStr( long now, long date )
	{
		SimpleDateFormat simpleDataFormat = new SimpleDateFormat( "yyyy.MM.dd HH:mm" ,
				Locale.getDefault() );
		Date registed = new Date( date );
		// Formatting to minute precision drops seconds before StringUtil works out the elapsed
		// time.
		String strReallyTime = simpleDataFormat.format( registed );
		strReallyTime = StringUtil.getTimeStringWithResistTime( strReallyTime );

		return strReallyTime;
	}

	public static String getDateStr( TimeAgo timeAgo )
	{
		String strDate = "";
		// A null type makes the enum switch throw NullPointerException.
		switch ( timeAgo.type )
		{
			case FAR:
				strDate = ServiceLocator.getInstance().getApplication().getResources().getString( R.string.l_ago_old );
				break;
			case DAYS:
				strDate = ServiceLocator.getInstance().getApplication().getResources()
						.getString( R.string.f_ago_days, timeAgo.value );
				break;
			case HOURS:
				strDate = ServiceLocator.getInstance().getApplication().getResources()
						.getString( R.string.f_ago_hours, timeAgo.value );
				break;
			case MINUTES:
				strDate = ServiceLocator.getInstance().getApplication().getResources()
						.getString( R.string.f_ago_minites, timeAgo.value );
				break;
			case SECONDS:
				strDate = ServiceLocator.getInstance().getApplication().getResources()
						.getString( R.string.f_ago_seconds, timeAgo.value );
				break;
		}
		return strDate;
	}
	
	public static String dateToLocalizedString( Date date )
	{
		String localizedDate = null;
		try
		{
			localizedDate = DateFormat.getDateInstance( DateFormat.LONG, Locale.getDefault() ).format( date );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		// Stays null when formatting fails, for example for a null date.
		return localizedDate;
	}

	/***
	 * 生年月日から現在の年齢を出す
	 * 
	 * @param birthday 生年月日
	 * @return 年齢
	 */
	public static int getAgeFromDate( Date birthday )
	{
		// If DateUtil.dateToString gives yyyyMMdd digits, dividing the difference by 10000 counts
		// whole years: 20240315 − 19900316 = 339999, giving 33 because the birthday is not yet
		// reached.
		int currentDate = Integer.parseInt( DateUtil.dateToString( Calendar.getInstance().getTime() ) );
		int birthDate = Integer.parseInt( DateUtil.dateToString( birthday ) );
		return ( currentDate - birthDate ) / 10000;
	}

	/**
	 * Pairs a unit with its count; value is in the unit named by type.
	 */
	public static class TimeAgo
	{
		public enum TimeAgoType
		{
			FAR, DAYS, HOURS, MINUTES, SECONDS;
		}

		public TimeAgo( TimeAgoType type, long value )
		{
			this.type = type;
			this.value = value;
		}

		public TimeAgoType	type;
		public long			value;
	}
}
