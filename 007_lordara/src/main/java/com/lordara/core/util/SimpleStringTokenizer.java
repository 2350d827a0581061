/*
 * Splits a string on a separator of any length, moving a cursor (index) forward with each
 * nextToken call, so adjacent separators yield empty tokens. hasMoreTokens and its aliases test
 * that same cursor. hasTokenth and countToken ignore the cursor and rescan from the start, so they
 * can be called at any point without disturbing iteration.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;

public class SimpleStringTokenizer
{
	private String SEPARATOR_01 = null;
	private int    SEPARATOR_01_LEN  = 0;

	private String data  = null;
	private int    dataLen = 0;

	/**
	 * Position of the first unread character; after a token it sits just past the separator that
	 * ended it, and it reaches dataLen once the final token is returned.
	 */
	private int    index = 0;

	private boolean  end = false;

	/**
	 * Both arguments must be non-null because their lengths are read here; the separator length is
	 * cached for advancing the cursor.
	 */
	public SimpleStringTokenizer(String data, String sep) {
		this.data = data;
		dataLen = data.length();
		this.SEPARATOR_01 = sep;
		SEPARATOR_01_LEN = sep.length();
	}

	public String nextToken()
	{
	    // For "a$$b" with "$", successive calls return "a", "", "b": the second call finds the
	    // separator right at the cursor, returns an empty string and steps over the separator.
	    int c = data.indexOf( SEPARATOR_01 , index );

	//	---------------연속되는 SEPARATOR이 있을경우
		// 구분자가 연속되어있으므로 빈 문자열을 반환한다
		// 버그가 아니다...잘 기억해두자
		if ( index == c ) {
			index += SEPARATOR_01_LEN;
			return new String("");
		}
	//	---------------


	    if ( c == -1 ) {
		// No separator remains, so the rest of the text is the last token and the cursor moves to
		// the end.
		String rstr = data.substring( index, dataLen );
		index = dataLen;
	        return rstr;
	    }
	    else {
			String rstr = data.substring( index, c );
			index = c + SEPARATOR_01_LEN;
	        return rstr;
	    }
	}

	/**
	 * Same as nextToken but splits on the given separator for this call only; the stored separator
	 * is unchanged, so separators can be mixed while walking one string.
	 */
	public String nextToken( String _sep_ ) {
		int _sep_len_ = _sep_.length();
	    int c = data.indexOf( _sep_ , index );

	//	---------------연속되는 SEPARATOR이 있을경우
		// 구분자가 연속되어있으므로 빈 문자열을 반환한다
		// 버그가 아니다...잘 기억해두자.
		if ( index == c ) {
			index += _sep_len_;
			return new String("");
		}
	//	---------------


	    if ( c == -1 ) {
				String rstr = data.substring( index, dataLen );
		index = dataLen;
	        return rstr;
	    }
	    else {
			String rstr = data.substring( index, c );
			index = c + _sep_len_;
	        return rstr;
	    }
	}

	/**
	 * True while a separator lies at or after the cursor or unread text remains; for "a$" it turns
	 * false after "a", so no empty token is reported after a trailing separator.
	 */
	public boolean hasMoreTokens() {
		if (data.indexOf(SEPARATOR_01, index) > -1 ) return true;
		if (index < dataLen) return true;
		return false;
	}

	public boolean hasMoreTokensX() {
		if (data.indexOf(SEPARATOR_01, index) > -1 ) return true;
		if (index < dataLen) return true;
		return false;
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	// 0 이 기준
	public String hasTokenth( int count ) throws Exception {

		// Skips count separators from the start of the text, then returns the text up to the next
		// separator or the end; for "a$b$c", count 1 gives "b", and count 3 throws because only
		// two separators exist.
		int startIndex = 0;
		int stopIndex = -1;

		for (int i=0; i < count; i++) {
			stopIndex = data.indexOf(SEPARATOR_01, startIndex);
			if (stopIndex == -1) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,"count out of bound");
				throw new Exception("count out of bound");
			}
			startIndex = stopIndex + SEPARATOR_01_LEN;
		}

		stopIndex = data.indexOf(SEPARATOR_01, startIndex);
		if ( stopIndex == -1 ) {
			return data.substring( startIndex, dataLen );
		}
		else {
			if ( stopIndex == startIndex ) {
				return "";
			}
			return data.substring( startIndex, stopIndex );
		}
	}

	// 0 이 기준
	public String hasTokenth( int count , String _sep_ ) throws Exception {

		int startIndex = 0;
		int stopIndex = -1;
		int _sep_Len_ = _sep_.length();

		for (int i=0; i < count; i++) {
			stopIndex = data.indexOf(_sep_, startIndex);
			if (stopIndex == -1) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,"count out of bound");
				throw new Exception("count out of bound");
			}
			startIndex = stopIndex + _sep_Len_;
		}

		stopIndex = data.indexOf(_sep_, startIndex);
		if ( stopIndex == -1 ) {
			return data.substring( startIndex, dataLen );
		}
		else {
			if ( stopIndex == startIndex ) {
				return "";
			}
			return data.substring( startIndex, stopIndex );
		}
	}

	/**
	 * Counts separators, then adds one if text follows the last one: "a$b" gives 2, "a$b$" gives
	 * 2, "a$$b" gives 3 and "" gives 0, matching how many tokens the cursor methods return.
	 */
	public int countToken() {
		int startIndex = 0;
		int stopIndex = -1;

		int SEPARATOR_LEN = SEPARATOR_01.length();

		int count = 0;
		while( true ) {
			stopIndex = data.indexOf(SEPARATOR_01, startIndex);
			if (stopIndex == -1) {
				break;
			}
			startIndex = stopIndex + SEPARATOR_LEN;
			count++;
		}
		return (startIndex < dataLen) ? count + 1 : count;
	}


	public static void main ( String args[] ) throws Exception
	{
		String  raw_sbi = "0181927$서울$0039$sampleOperator$20040522201207$000036$$998$에러$10149474$5070928709212614031";
		int index01 = 0;
	    //nextToken

		SimpleStringTokenizer sbiTokenizer = new SimpleStringTokenizer (raw_sbi, "$");
		// The empty field between the two adjacent separators is counted as well, so index01 ends
		// at 11.
		while( sbiTokenizer.hasMoreTokensX() ) {
			sbiTokenizer.nextToken();
			index01++;
		}
    }
}
