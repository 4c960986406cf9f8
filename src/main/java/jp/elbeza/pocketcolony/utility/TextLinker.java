/*
 * Turns plain text into a SpannableString whose regex matches become clickable spans, each
 * reporting its pattern id and matched text to an OnLinkClickListener, and also strips in-app link
 * markup down to plain titles. Id 0 is handled specially: matches carrying "#linktext=" are
 * rewritten to their title, so their spans are collected with shifted offsets and applied after
 * the text is rebuilt. Patterns with other ids set spans directly on the current SpannableString.
 */
package jp.elbeza.pocketcolony.utility;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elbeza.pocketcolony.DebugManager;

public class TextLinker
{
	/**
	 * Matches http or https followed by a run of the listed characters; whitespace, quotes,
	 * parentheses and angle brackets end the link.
	 */
	public static final String REGEXP_URL_LINK = "(https?\\:([\\w|\\:\\!\\#\\$\\%\\=\\&\\-\\^\\`\\\\|\\@\\~\\[\\{\\]\\}\\;\\+\\*\\,\\.\\?\\/]+))";
	
	// アプリ内リンク
	public static final String REGEXP_INNER_LINK = " (pokecolo://\\S+) ";
	
	private static final String LINK_SPLITER = "#linktext=";

	public static SpannableString getLinkableText( String text, SparseArray<String> patterns, OnLinkClickListener listener )
	{
		SpannableString ss = new SpannableString( text );
		ArrayList<LinkTextInfo> linkTexts = new ArrayList<TextLinker.LinkTextInfo>();
		int subtract = 0;
		String content = text;
		// SparseArray iterates its keys in ascending order.
		for ( int i = 0, size = patterns.size(); i < size; i++ )
		{
			int id = patterns.keyAt( i );
			Pattern pattern = Pattern.compile( patterns.get( id ) );
			// The matcher keeps the string that content held at this point, so m.start() and
			// m.end() are offsets in the text before any replacement, which is why subtract is
			// applied.
			Matcher m = pattern.matcher(content);
			while ( m.find() )
			{
				// 링크 텍스트는 따로 표시한다.
				if ( id == 0 && m.group().contains( LINK_SPLITER ) )
				{
					try
					{
						String title = m.group().split( LINK_SPLITER )[1].replace( " ", "" ).replace( "_", " " );
						content = content.replace( m.group(), title );
						String linkStr = m.group().replace( " ", "" );
						linkTexts.add( new LinkTextInfo( m.start() - subtract, m.start() + title.length() - subtract, linkStr ) );
						subtract += ( m.end() - m.start() ) - title.length();
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
				else if ( id == 0 )
				{
					// Without a title the text stays as is, including the surrounding spaces, and
					// the listener receives the link with spaces removed.
					linkTexts.add( new LinkTextInfo( m.start() - subtract, m.end() - subtract, m.group().replace( " ", "" ) ) );
				}
				else
				{
					ss.setSpan( new TextClickSpan( id, listener, m.group() ), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				}
			}
			if ( id == 0 )
			{
				// The SpannableString is rebuilt from the rewritten content, and only then are the
				// collected id-0 spans applied to it.
				ss = new SpannableString( content );
				for ( int index = 0 ; index < linkTexts.size(); index++ )
				{
					LinkTextInfo linkTextInfo = linkTexts.get( index );
					try
					{
						ss.setSpan( new TextClickSpan( id, listener, linkTextInfo.str ), linkTextInfo.start, linkTextInfo.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
					}
					catch ( Exception e)
					{
						DebugManager.printError( "------ error -------", e );
					}
				}
				
			}
		}
		return ss;
	}
	
	public static String removeLinkText( String text )
	{

		SparseArray<String> patterns = new SparseArray<String>();
		patterns.append( 0, REGEXP_INNER_LINK );
		for ( int i = 0, size = patterns.size(); i < size; i++ )
		{
			int id = patterns.keyAt( i );
			Pattern pattern = Pattern.compile( patterns.get( id ) );
			Matcher m = pattern.matcher( text );
			while ( m.find() )
			{
				DebugManager.printLog( "------- m.group = " + m.group() + " --------" );
				if ( id == 0 && m.group().contains( LINK_SPLITER ) )
				{
					String title = m.group().split( LINK_SPLITER )[1].replace( "_", " " );
					text = text.replace( m.group(), title );
				}
			}
		}

		return text;
	}

	public interface OnLinkClickListener
	{

		void onLinkClick( int id, String linkText );
	}

	private static class TextClickSpan extends ClickableSpan
	{

		private int				mTextId;
		private OnLinkClickListener	mListener;
		private String mText;
		private String mUrl;

		public TextClickSpan( int id, OnLinkClickListener listener, String url )
		{
			this.mTextId = id;
			this.mListener = listener;
			this.mUrl = url;
		}

		@Override
		public void onClick( View widget )
		{
			// With a null listener the click does nothing.
			if ( mListener != null )
			{
				mListener.onLinkClick( mTextId, mUrl );
			}
		}
	}
	
	/**
	 * Span range in the rewritten text plus the string passed to the listener.
	 */
	public static class LinkTextInfo
	{
		int start;
		int end;
		String str;
		
		public LinkTextInfo( int start, int end, String str )
		{
			this.start = start;
			this.end = end;
			this.str = str;
		}
	}
}
