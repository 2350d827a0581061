/*
 * Converts objects into counterparts from a cryptox package and tells whether an object already
 * belongs to one, judging only by the object's package name. isJCEX tests that name for the
 * substring cryptox. toJCEX returns such objects unchanged. For any other object it builds a class
 * name under com.lordara.cryptox.spec and reflectively calls that class's constructor taking the
 * object's own type. Diagnostics print only when LordaraProvider.isPrint is set, but caught
 * reflection exceptions always print.
 */
package com.lordara.provider;

import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Constructor;

/**
 * JCE 객체와 JCEX 객체 사이의 변환을 그리고 JCEX 판별하는 클래스이다.
 * <ul>
 *     <li> JCE 객체를 JCEX 객체로 변환
 *     <li> 객체가 JCEX인지 판별
 * </ul>
 */
public class AutoJCE {
    /**
     * 객체가 JCEX에 속한 클래스인지 여부를 판단한다.
     *
     * @param o - 비교할 객체
     * @return boolean - 비교할 객체가 JCEX이면 true
     */
    public static boolean isJCEX (Object o) {
        String pname = o.getClass().getPackage().getName();
        // This is a substring test, so a package name containing cryptox anywhere counts.
        if (pname.indexOf("cryptox") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * JCE 객체로 부터 JCEX 객체를 얻는다.
     *
     * @param o - JCE 객체
     * @return Object - 변환된 JCEX 객체
     */
    public static Object toJCEX (Object o) {
        if (o == null) {
            return null;
        }
        String pname = null;
        try {
            pname = o.getClass().getPackage().getName();
        } catch (Exception e) {}
        try {
            if (pname == null) {
                // If getPackage() yields null, the getName call above throws and is swallowed, so
                // pname falls back to the class's toString text, such as "class Foo".
                pname = o.getClass().toString();
            }
        } catch (Exception e) {}

        // Each diagnostic print has its own try, so one failing call does not stop the rest before
        // null is returned.
        if (pname == null) {
            if ( LordaraProvider.isPrint) {
                System.out.println ("JCE 에서 JCEX 로 변환도중 오류 발생!");
            }
            try {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("o = " + o.toString());
                }
            } catch (Exception e) {}
            try {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("o.getClass() = " + o.getClass().toString());
                }
            } catch (Exception e) {}
            try {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("o.getClass().getName = " + o.getClass().getName());
                }
            } catch (Exception e) {}
            try {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("o.getClass().getPackage() = " + o.getClass().getPackage().toString());
                }
            } catch (Exception e) {}
            try {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("o.getClass().getPackage().getName() = " + o.getClass().getPackage().getName());
                }
            } catch (Exception e) {}
            return null;
        }
        if (pname.indexOf("cryptox") >= 0) {
            return o;
        } else {
            // This drops the first 18 characters of the fully qualified name and keeps the
            // remainder. A name shorter than 18 characters throws StringIndexOutOfBoundsException,
            // which this method does not catch.
            String jcexClass = "com.lordara.cryptox.spec." + o.getClass().getName().substring(18);

            try {
                Class c = Class.forName(jcexClass);
                Class  pType = Class.forName(o.getClass().getName());
                Class  ps[] = {pType};
                // The target class must declare a constructor whose parameter is exactly this
                // class, not a supertype of it.
                Constructor con = c.getDeclaredConstructor(ps);
                Object  p[] = {o};

                return con.newInstance(p);
            } catch (ClassNotFoundException ce) {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("JCEX Error : Lordara JCEX 가 존재하지 않습니다. com.lordara.cryptox 가 존재하는지 조사하십시오.");
                }
                System.out.println (ce);
            } catch (NoSuchMethodException ne) {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("JCEX Error : Lordara JCEX 에 JCE 로 변환하는 루틴이 없습니다. com.lordara.cryptox 버전을 조사하십시오.");
                }
                System.out.println (ne);
            } catch (Exception e) {
                if ( LordaraProvider.isPrint) {
                    System.out.println ("JCEX Error : JCE 클래스를 JCEX 클래스로 변환하는 도중 오류가 발생했습니다.");
                }
                System.out.println (e);

            }
        }
        // Reached only after one of the caught failures above.
        return null;
    }
}
