/*
 * Checks and matches wildcard patterns by first rewriting each '*' not preceded by '.' into the
 * regex ".*" and then passing the result to java.util.regex. Every other character, '.' included,
 * keeps its regex meaning.
 */
package com.lordara.license.textpattern;

import java.util.regex.Pattern;

public class PatternUtil {

  /**
   * Returns false, after printing the stack trace, when the rewritten pattern does not compile.
   */
  public synchronized static boolean isRightPattern(String _pattern){
		try{
			Pattern.compile(replace(_pattern));
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;		
	}
  
  public synchronized static boolean isPatternMatch(String _pattern, String _compstring){
    	return Pattern.matches(replace(_pattern),_compstring);
    
  }
    
  // 앞 글자가 '.'이 아닌 '*'를 ".*"로 바꾼다. (첫 글자의 '*'는 그대로 둔다)
  private static String replace(String _org){
  	StringBuffer tmpBuff =null;
  	int st_pos=0;
  	int ed_pos=st_pos;
  	// The search starts at index 1, so charAt(ed_pos-1) stays in range. In "127*.0.*", the '*' at
  	// index 3 gives "127.*", and the one at index 6 is copied as is.
  	while((ed_pos=_org.indexOf('*',ed_pos+1))!=-1){
  		if(tmpBuff==null) 
  			tmpBuff = new StringBuffer();
  		if(_org.charAt(ed_pos-1)!='.'){
  			tmpBuff.append(_org.substring(st_pos, ed_pos));
  			tmpBuff.append(".*");
  		}else{
  			if(tmpBuff==null)
  				tmpBuff = new StringBuffer();
  			tmpBuff.append(_org.substring(st_pos,ed_pos+1));
  		}
  		st_pos=ed_pos+1;
  	}
  	
  	if(tmpBuff!=null){
  		tmpBuff.append(_org.substring(st_pos, _org.length()));
  		_org=tmpBuff.toString();
  	}
  	
  	return _org;
  }
  
  
  public static void main(String args[]){
  	 System.out.println(PatternUtil.isPatternMatch("127.0.0.1*", "127.0.0.1"));
  	 System.out.println(PatternUtil.isPatternMatch("127.*.0.1", "127.0.0.1"));
  	 System.out.println(PatternUtil.isPatternMatch(".*", "all.127.0.0.1"));
  	 System.out.println(PatternUtil.isPatternMatch("com.lordara.ra.RASERVER.*", "com.lordara.ra.RASERVERTs"));
	  String str1=PatternUtil.replace("127.0.0.1*");	  
  	 System.out.println(str1);
  	 str1=PatternUtil.replace("127.0.0.1.*");	  
	 System.out.println(str1);
	 str1=PatternUtil.replace("127*.0.0.1.*tttttt*ffff.*");	  
	 System.out.println(str1);
  }
}
