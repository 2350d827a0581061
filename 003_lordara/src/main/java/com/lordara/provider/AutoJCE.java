/*
 * Turns standard JCE objects into their counterparts under com.lordara.cryptox.spec by reflection.
 * A same-named class is looked up in that package and built through its one-argument constructor
 * that takes the original type. Objects whose package name already contains "cryptox" are left as
 * they are, and that substring test is also what isJCEX checks. On any failure, a message is
 * printed and null is returned.
 */
package com.lordara.provider;

import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Constructor;

public class AutoJCE
{
	
	public static boolean isJCEX(Object o){
		String pkg = null;
		
		pkg = o.getClass().getPackage().getName();
		
		if(pkg.indexOf("cryptox") >= 0){
			return true;
		}
		return false;
	}

	public static Object toJCEX(Object o){

		  if(o == null)
		      return null;
		 
		  String pkg = null;
		 
		  try{
		      // getPackage can be null for some classes, and the resulting exception is swallowed
		      // so the class's toString can serve as a fallback.
		      pkg = o.getClass().getPackage().getName();
	     }catch(Exception E_p){
	     }
	     try{
	         if(pkg == null)
	             pkg = o.getClass().toString();
	     }catch(Exception E_s){
	     }
	  
	  // pkg stays null only if both lookups failed; the diagnostics print only when
	  // LordaraProvider.isPrint is set.
	  if(pkg == null){
	     if(LordaraProvider.isPrint){
	     	System.out.println("JCE 에서 JCEX 로 변환도중 오류 발생!");
		 	try{
                if(LordaraProvider.isPrint) System.out.println("o = " + o.toString());
		 	}catch(Exception E) { }
		 	try{
                if(LordaraProvider.isPrint) System.out.println("o.getClass() = " + o.getClass().toString());
		 	}catch(Exception E) { }
		 	try{
                if(LordaraProvider.isPrint) System.out.println("o.getClass().getName = " + o.getClass().getName());
		 	}catch(Exception E) { }
		 	try{
                if(LordaraProvider.isPrint) System.out.println("o.getClass().getPackage() = " + o.getClass().getPackage().toString());
		 	}catch(Exception E) { }
		 	try{
                if(LordaraProvider.isPrint) System.out.println("o.getClass().getPackage().getName() = " + o.getClass().getPackage().getName());
		 	}catch(Exception E) { }
		}
        return null;
	  }

      if(pkg.indexOf("cryptox") >= 0)
          return o;

	  String ni_pkg = "com.lordara.cryptox.spec.";
	  // Dropping the first 18 characters strips a package prefix of that length. For example,
	  // "javax.crypto.spec.PBEKeySpec" gives "PBEKeySpec" and so
	  // "com.lordara.cryptox.spec.PBEKeySpec".
	  String ni_name = ni_pkg + o.getClass().getName().substring(18);
	  try{

		  Class ni_Class = Class.forName(ni_name);
		  // The parameter type is the object's exact runtime class, so the target class must
		  // declare a constructor for exactly that type.
		  Class parm_Class = Class.forName(o.getClass().getName());
		  Class[] p_c = new Class[1];
		  p_c[0] = parm_Class;
          Constructor p_C = ni_Class.getDeclaredConstructor(p_c);

          Object pa[] = new Object[1];
          pa[0] = o;

          Object rO = (Object)p_C.newInstance(pa);

          return rO;

      }catch(java.lang.ClassNotFoundException C_E){
		  if(LordaraProvider.isPrint) System.out.println("JCEX Error : Lordara JCEX 가 존재하지 않습니다. com.lordara.cryptox 가 존재하는지 조사하십시오.");
		  System.out.println( C_E );
	  }catch(java.lang.NoSuchMethodException M_E){
		  if(LordaraProvider.isPrint) System.out.println("JCEX Error : Lordara JCEX 에 JCE 로 변환하는 루틴이 없습니다. com.lordara.cryptox 버전을 조사하십시오.");
		  System.out.println( M_E );
	  }catch(Exception E){
	  	  if(LordaraProvider.isPrint) System.out.println("JCEX Error : JCE 클래스를 JCEX 클래스로 변환하는 도중 오류가 발생했습니다.");
		  System.out.println( E );
	  }
	  return null;
  }

}//Class : AutoJCE
