/*
 * Provides static text helpers: Hangul final-consonant detection, email and emptiness checks, MD5
 * digests, relative "time ago" labels from a formatted date string, random alphanumeric strings,
 * and Android InputFilters that block line feeds or limit input length. The relative-time method
 * reads localized templates through ServiceLocator's application resources, so that application
 * must be available when it runs. The line-feed filter is one lazily created shared instance,
 * while the length filters are new objects per call. LimitLengthFilter counts bytes in Shift-JIS
 * and toggles the soft keyboard when the limit is reached.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.ServiceLocator;

public class StringUtil
{
	public static boolean checkKoreanHasTail( String str )
	{
    	// An empty string makes codePointAt(-1) throw, so callers must pass at least one
    	// character.
    	int codePoint = str.codePointAt(str.length()-1);

    	// Hangul syllables fill U+AC00–U+D7A3 and each initial/vowel pair has 28 forms, form 0
    	// having no final consonant; e.g. U+AC00 leaves remainder 0 (false) and U+AC01 leaves
    	// remainder 1 (true). Characters outside the block return false.
    	if( codePoint >= 0xAC00 && 
    			codePoint <= 0xD7A3 &&
    			( codePoint-0xAC00 ) % 28 != 0 )
    	{
    		return true;
    	}
    	
    	return false;
	}
	
	/**
	 * The 62-character alphabet that generateRandomStringWithLenth draws from.
	 */
	public static final String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
		    + "0123456789";
	
	private static InputFilter	lineFeedDisableFilter		= null;
	/**
	 * Encoding in which LimitLengthFilter measures byte length.
	 */
	private final static String	checkCharSet				= "Shift-JIS";

	private static final String	EMAIL_PATTERN				= "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

	public static boolean isEmailValidator( String email )
	{
		// A new Pattern is compiled on every call; matches() requires the whole string to fit, not
		// just a substring.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	
	
	public static boolean isEmptyString( String value )
	{
		// Only null and zero length count as empty; a string of spaces is not empty.
		if ( value == null || value.length() < 1 )
		{
			return true;
		}
		
		return false;
	}

	
	public static byte[] createChecksum(byte[] bytes) throws Exception 
	{
	       // Produces the 16-byte MD5 digest of the whole array.
	       MessageDigest complete = MessageDigest.getInstance("MD5");
	       complete.update(bytes);
	       return complete.digest();
	 }
	
	/***********************
	
	 *xx分前                60分未満
	 *xx時間前              24時間未満
	 *昨日                  1日超2日未満
	 *一昨日                2日超3日未満
	 *xx日前                30日未満
	 *それ以外              yyyy.MM.dd
	 ************************/
	public static String getTimeStringWithResistTime(String strDate) 
	{
		// The localized templates come from the application held by ServiceLocator.
		Resources resource = ServiceLocator.getInstance().getApplication().getResources();
		String strReallyTime = "";
		long minute = 1000 * 60;
		long hour = minute * 60;
		long day = hour * 24;		
		
		try 
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
			Date targetDate = simpleDateFormat.parse(strDate);
			Calendar currentTime = Calendar.getInstance();
			Calendar targetTime = Calendar.getInstance();
			targetTime.setTime(targetDate);

			long diff = currentTime.getTimeInMillis() - targetTime.getTimeInMillis();		
			
			// A target time in the future is treated as zero elapsed, giving the minutes label
			// with 0.
			if(diff < 0)
			{
				diff = 0;
			}				
			// 60分未満
			if(diff < hour)
			{					 
				// Truncates toward zero: 150000 ms / 60000 = 2.5, shown as 2 minutes.
				strReallyTime = resource.getString(R.string.f_ago_minites, (int)(diff / (float)minute));					
			}
			// 24時間未満
			else if(diff < day  )
			{ 		
				strReallyTime = resource.getString(R.string.f_ago_hours, (int)(diff / (float)hour));				
			}
			else
			{
			   // 時刻をリセット
			   currentTime.set(Calendar.HOUR, 0);
			   currentTime.set(Calendar.MINUTE, 0);
			   currentTime.set(Calendar.SECOND, 0);
			   currentTime.set(Calendar.MILLISECOND, 0);
			   
			   targetTime.set(Calendar.HOUR, 0);
			   targetTime.set(Calendar.MINUTE, 0);
			   targetTime.set(Calendar.SECOND, 0);
			   targetTime.set(Calendar.MILLISECOND, 0);
			   
			   // 一日以上の差分を計算
			   if( day < diff && diff < (day * 2) )
			   {
				   strReallyTime = resource.getString(R.string.f_ago_yesterday); 
			   }
			   else if( day * 2 < diff && diff < day * 3 )
			   {
				   strReallyTime = resource.getString(R.string.f_ago_beforeyesterday);
			   }
			   else if(day * 2 < diff && diff < day * 30)
			   {   
				   
				   // Whole days are truncated, so 5.9 days shows as 5.
				   int nTemp = (int)(diff / (double)day);

				   strReallyTime = resource.getString(R.string.f_ago_days, nTemp);				   
			   }
			   else
			   {
					//yyyy.MM.dd
					simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
					strReallyTime = simpleDateFormat.format(targetDate);
			   }
			}
		} 
		catch (ParseException e) 
		{
			// On a string not in "yyyy.MM.dd HH:mm" form the input is logged and "" is returned.
			DebugManager.printLog(strDate);
		}

		return strReallyTime;
	}
	
	public static String generateRandomStringWithLenth( int length )
	{
		StringBuffer sb = new StringBuffer();

		char[] chars = letters.toCharArray();
		
		int charsLength = chars.length;
		
		Random r = new Random();
		
		// Each character is an independent uniform pick from the 62 letters; a length of zero or
		// less yields "".
		for ( int i = 0; i < length; i++ )
		{
			char c = chars[ r.nextInt( charsLength ) ];
			sb.append( c );
		}
		
		return sb.toString();
	}
	public static InputFilter getTextViewLineFeedDisableFilter()
	{
		// Created once and then shared by every caller.
		if ( lineFeedDisableFilter == null )
		{
			lineFeedDisableFilter = new InputFilter() {
				@Override
				public CharSequence filter( CharSequence source, int begin, int end, Spanned dest, int dstart, int dend )
				{
					// An empty source (a deletion) returns null, which keeps the proposed edit
					// unchanged.
					if ( !( source.length() > 0 ) )
					{
						return null;
					}

					// Only the last inserted character is examined: if it is a line feed (code
					// point 10) the whole insertion is dropped, while a newline in the middle of
					// pasted text passes.
					int value = Character.codePointAt( source, end - 1 );

					if ( value == 10 )
					{
						return "";
					}

					return null;
				}

			};
		}

		return lineFeedDisableFilter;
	}
	
	public static boolean isValidHalfWidthWord(  String value, int length )
	{
		if ( isEmptyString( value ) )
		{
			return false;
		}
		
		// getBytes() uses the platform default charset, so the byte counts below depend on it.
		byte[] bytes = value.getBytes();
		
		if ( bytes == null || bytes.length < 1 )
			return false;
		
	       // The counter starts at 1 and rises once per byte, so at most length−1 bytes pass: with
	       // length 3, "ab" returns true and "abc" returns false at its third byte.
	       int textLength = 1;
	       for (int i = 0; i < bytes.length; i++) 
	       {
	           // 2バイト文字の先頭バイトに達したら判定を終える
	           if ((bytes[i] >= (byte)0x81 && bytes[i] <= (byte)0x9F)
	               || (bytes[i] >= (byte)0xE0 && bytes[i] <= (byte)0xEF)) 
	           {
	               if (bytes[i] >= 0x40 && bytes[i] <= 0x7E
	                   || (bytes[i] >= (byte)0x80 && bytes[i] <= (byte)0xFC))
	               {
	                   return true;
	               }
	           }

	           if(++textLength > length)
	           {
	        	   return false;
	           }
	       }
		
		return true;
	}
	
	public static InputFilter getTextViewCheckLengthFilter( final Activity act, int nLength )
	{
		return new InputFilter() 
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
			{
				// The check runs on the text already in the field (dest) before the edit; an empty
				// field always accepts input.
				if ( !( dest.length() > 0 ) )
				{
					return null;
				}		
				String compareString = dest.toString();
			
				// Returning "" discards the incoming text when the existing text fails the
				// half-width length check.
				if(!StringUtil.isValidHalfWidthWord(compareString, nLength))
				{		
					return "";
				}
				
				return null;
			}
		};
	}
	
	public static String trimOnlySpace( String input )
	{
		int len = input.length();
		char[] val = input.toCharArray();
		int st = 0;
		
		// Skips leading characters up to U+0020 and the ideographic space U+3000; only when every
		// character is such a space is "" returned, otherwise the input comes back unchanged with
		// its spaces kept.
		while ( ( st < len ) && ( val[ st ] <= ' ' || val[ st ] == 0x3000 ) )
		{
			st++;
		}

		if ( st == len )
			return "";

		return input;
	}
	
	/**
	 * InputFilter that keeps text within mMaxByte Shift-JIS bytes by trimming each insertion to
	 * the characters that still fit.
	 */
	public static class LimitLengthFilter implements InputFilter
	{
		protected int		mMaxByte;
		protected View		view;
		protected Context	context;

		public LimitLengthFilter( int maxByte, View v, Context context )
		{
			this.mMaxByte = maxByte;
			this.view = v;
			this.context = context;
		}

		@Override
		public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
		{
			// Builds the text as it would read after the edit: dest with the range dstart–dend
			// replaced by source start–end.
			String keepOriginal = new String();
			keepOriginal += dest.subSequence( 0, dstart );
			keepOriginal += source.subSequence( start, end );
			keepOriginal += dest.subSequence( dend, dest.length() );

			String sBefore = dest.toString();

			// Once the budget is reached before or after the edit, the keyboard is hidden and
			// shown again.
			if ( getByteLength( sBefore ) >= mMaxByte || getByteLength( keepOriginal ) >= mMaxByte )
			{
				forceEnter();
			}

			// Example: mMaxByte 10, result "あab" is 4 bytes and 3 chars, so the cap is 9 chars;
			// with dest "あa" and nothing replaced, keep = 9 − 2 = 7, so a one-char insert is
			// accepted whole.
			int keep = calculateMaxLength( keepOriginal ) - ( dest.length() - ( dend - dstart ) );

			if ( keep <= 0 )
			{
				return "";
			}
			else if ( keep >= end - start )
			{
				return null;
			}
			else
			{
				// Only the first keep characters of the insertion are kept.
				return source.subSequence( start, start + keep );
			}
		}

		protected int calculateMaxLength( String string )
		{
			// Each extra byte of a multi-byte character lowers the character cap by one.
			return mMaxByte - ( getByteLength( string ) - string.length() );
		}

		private int getByteLength( String string )
		{
			try
			{
				return string.getBytes( StringUtil.checkCharSet ).length;
			}
			catch ( UnsupportedEncodingException e )
			{
			}

			// An unsupported charset yields 0 instead of throwing.
			return 0;
		}

		private void forceEnter()
		{
			// Requires the context and view given to the constructor to be non-null.
			InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			imm.showSoftInput( view, 0 );
		}
	}
}
