/*
 * Keeps a registry that maps an interface class and a name to an implementing class, and creates
 * instances by reflection, optionally caching one instance per class. Both tables are static, so
 * every ASN1Register instance shares them.
 */
package com.lordara.license.crypto.asn1;

import java.util.Hashtable;


final class ASN1Register {
	private static Hashtable interfaces = new Hashtable();
	private static Hashtable singletons = new Hashtable();

	public ASN1Register() {
	}

	/**
	 * Failures are printed, and the method returns null instead of throwing.
	 */
	public Object create( Class classObj ) throws InstantiationException, IllegalAccessException {
		try {
			return classObj.newInstance();
		} catch( InstantiationException ie ) {
			ie.printStackTrace();
		} catch( IllegalAccessException iae ) {
			iae.printStackTrace();
		}
		return null;
	}
	
	/**
	 * With singleton set, an instance already cached for the resolved class is returned without
	 * creating a new one.
	 */
	public Object create( Class interfaceDenoter, Object interfaceName, boolean singleton ) throws InstantiationException {
		Object obj;
		Hashtable intfs = (Hashtable)interfaces.get( interfaceDenoter );
		if( intfs == null )
			throw new InstantiationException( interfaceDenoter.getName() + "." );
		Class classObj = (Class)intfs.get( interfaceName );
		if( classObj == null )
			throw new InstantiationException( interfaceName + "에 대한 구현을 알 수 없습니다." );

		if( singleton ) {
			obj = singletons.get(classObj);
			if( obj != null )
				return obj;
		}

		try {
			obj = create( classObj );
		} catch( IllegalAccessException iae ) {
			throw new InstantiationException("클래스 " + classObj + "를 사용하여 " + interfaceName + 
					"의 인스턴스를 생성중 오류 발생 : " + iae.getMessage() );
		}

		if( singleton )
			singletons.put( classObj, obj );

		return obj;
	}

	/**
	 * Registering a name again replaces its earlier class.
	 */
	public void register(Class interfaceDenoter, Object interfaceName, Class classObj) {
		Hashtable temp = (Hashtable)interfaces.get(interfaceDenoter);
		if( temp == null ) {
			temp = new Hashtable();
			interfaces.put(interfaceDenoter, temp);
		}
		temp.put( interfaceName, classObj );
	}
}
