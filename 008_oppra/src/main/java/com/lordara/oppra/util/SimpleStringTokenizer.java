/*
 * Splits a string on a possibly multi-character delimiter, using a cursor that nextToken advances,
 * so two delimiters in a row give an empty token. hasMoreTokens turns false once the cursor
 * reaches the end, so no empty token is returned after a trailing delimiter: "a$$b$" gives "a",
 * "", "b". countToken and hasTokenth always scan from the start and ignore the cursor.
 */
package com.lordara.oppra.util;

/**
 * 구분자 문자열 기준으로 토큰 분리
 *
 */
public class SimpleStringTokenizer {
	private String delim = null;
	private int delimLen = 0;
	private String data = null;
	private int dataLen = 0;
	
	/**
	 * Position just past the last delimiter consumed; it equals dataLen once the last piece has
	 * been returned.
	 */
	private int index = 0; 
	private boolean end = false;
	
	/**
	 * Both arguments must be non-null because their lengths are read here; with an empty delim,
	 * nextToken keeps returning "" without moving the cursor.
	 */
	public SimpleStringTokenizer(String data, String delim) 
	{
		this.data = data;
		this.dataLen = data.length();
		this.delim = delim;
		this.delimLen = delim.length();
	}
	
	public String nextToken() 
	{
		String rslt = null;
		int ll = this.data.indexOf(this.delim, this.index);
				
		// A delimiter right at the cursor marks an empty field, and stepping past it lines the
		// next call up on the following field.
		if (this.index == ll)
		{
			index += delimLen;
			return new String("");
		}
		
        if (ll == -1) {
            // no delimiter
            rslt = this.data.substring(this.index,this.dataLen);
            // Setting the cursor to dataLen makes hasMoreTokens return false from now on.
            this.index = this.dataLen;
        } else {
            rslt = this.data.substring(this.index,ll);
            this.index = ll+delimLen;
        }
        
        return rslt;
	}

	/**
	 * The given delimiter applies to this call only, while hasMoreTokens still checks the
	 * constructor's delimiter.
	 */
	public String nextToken(String delim) 
	{
        String rslt = null;
        int delimLen = delim.length();
        int ll = this.data.indexOf(delim, this.index);
        
		if (this.index == ll)
		{
			index += delimLen;
			return new String("");
		}
        
        if (ll == -1) {
            // no delimiter
            rslt = this.data.substring(this.index,this.dataLen);
            this.index = this.dataLen;
        } else {
            rslt = this.data.substring(this.index,ll);
            this.index = ll+delimLen;
        }
				        
        return rslt;
    }
	
	public boolean hasMoreTokens() 
	{
		if ( this.data.indexOf(this.delim, this.index) > -1 )
			return true;
		
		if ( this.index < this.dataLen )
			return true;
		
    	return false;
	}
	
	public boolean hasMoreTokensX() 
	{
		if ( this.data.indexOf(this.delim, this.index) > -1 )
			return true;
		
		if ( this.index < this.dataLen )
			return true;
		
    	return false;
	}

	public boolean hasMoreElements() 
	{
    	return hasMoreTokens();
    }
	
	/**
	 * Returns the zero-based count-th field by skipping count delimiters from the start, without
	 * touching the cursor; for "a$b$" count 1 gives "b", count 2 gives "", and count 3 throws.
	 */
	public String hasTokenth(int count) throws Exception
	{
		int index = 0;
		int ll = -1;
		
		for ( int i=0; i<count; i++)
		{
			ll = this.data.indexOf(this.delim, index);
			if ( ll == -1 )
				throw new Exception("count out of bound");
				
			index = ll+this.delimLen;
		}
		
		ll = this.data.indexOf(this.delim, index);
		if ( ll == -1 )
			return this.data.substring(index, this.dataLen);
		if ( ll == index )
			return "";
		else
			return this.data.substring(index, ll);
	}
	
	public String hasTokenth(int count, String delim) throws Exception
	{
		int index = 0;
		int ll = -1;
		
		int delimLen = delim.length();

		for ( int i=0; i<count; i++)
		{
			ll = this.data.indexOf(delim, index);
			if ( ll == -1 )
				throw new Exception("count out of bound");
				
			index = ll+delimLen;
		}
		
		ll = this.data.indexOf(delim, index);
		if ( ll == -1 )
			return this.data.substring(index, this.dataLen);
		if ( ll == index )
			return "";
		else
			return this.data.substring(index, ll);
		
		
	}
	
	/**
	 * Counts delimiter occurrences, which matches the number of tokens nextToken yields only when
	 * data ends with the delimiter; "a$b" gives 1 although two tokens come out.
	 */
	public int countToken() 
	{
		int index = 0;
		int ll = -1;
		int delimLen = this.delim.length();
		int count = 0;
		
		while ( true )
		{
			ll = this.data.indexOf(this.delim, index);
			if ( ll == -1 )
				break;
				
			index = ll+delimLen;
			count++;
		}

		return count;
	}
	
	/**
	 * Demo that prints the delimiter count and then every token with its position.
	 */
	public static void main(String[] args) throws Exception
	{
		int i=0;
		String x = "0181927$서울$0039$demoUser$20040522201207$000036$$998$에러$10149474$5070928709212614031$";
		SimpleStringTokenizer sstk = new SimpleStringTokenizer(x, "$");

		System.out.println("countTokens:["+sstk.countToken()+"]");

		while ( sstk.hasMoreTokensX() ) {
			System.out.println("["+i+"]["+sstk.nextToken()+"]");
			i++;
		}
	}
}
