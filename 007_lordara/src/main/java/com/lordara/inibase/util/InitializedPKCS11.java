/*
 * Opens one PKCS#11 device library per JVM and keeps a logged-in session ready for other code. The
 * first getInstance call builds the object: it sets a mutex method, loads and initializes the
 * library, lists the slots, takes the token of the chosen slot, opens a session and logs in with
 * the PIN. Every later call returns that same object, and callers reach the device, slots, token
 * and session through the getters.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InitializedPKCS11 {

	/**
	 * Process-wide singleton, set once under the class lock in getInstance and never cleared, so
	 * the object stays reachable for the life of the class.
	 */
	private static InitializedPKCS11 instance = null;
	
    private Device module = null;
    private Slot[] slots = null;
    private Token token = null;
    private Session session = null;
   
    public static final String DEFAULT_DEVICE_LIB = "/opt/nfast/toolkits/pkcs11/libcknfast.so";
    public static final int DEFAULT_SLOT_NUM = 1;
    public static final String DEFAULT_PIN_NUM = "<PIN>";
    
    private int slotNum = 0;
    private String pinNum = null;
    private String libName = null;

    /**
     * 기본 디바이스 라이브러리 path : /opt/nfast/toolkits/pkcs11/libcknfast.so
     * 기본 slot num	: 1
     * 기본 pin num		: DEFAULT_PIN_NUM
     */
    public static InitializedPKCS11 getInstance() throws PKCS11Exception {
    	return getInstance(DEFAULT_DEVICE_LIB, DEFAULT_SLOT_NUM, DEFAULT_PIN_NUM);
    }
    
    
    /**
     * Synchronized so that two first callers cannot both build a device. Only the first call's
     * arguments are used; later calls get the existing object even if they name another library,
     * slot or PIN.
     */
    public static synchronized InitializedPKCS11 getInstance(String libName, int slotNum, String pinNum) throws PKCS11Exception {
    	if (instance == null) {
    		instance = new InitializedPKCS11(libName, slotNum, pinNum);
    	}
    	return instance;
    }
    
    private InitializedPKCS11(String libName, int slotNum, String pinNum) throws PKCS11Exception {
    	String curCalendar = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new java.util.Date(System.currentTimeMillis()));
    	INISAFECore.CoreLogger(INISAFECore.DEBUG, "[InitializedPKCS11] Initializing PKCS11 Objects ... start" + " [" + curCalendar + "]");
    	
    	this.libName = libName;
    	this.slotNum = slotNum;
    	this.pinNum = pinNum;

        Device.setMutexMethod(new DefaultMutexMethod());

        module = Device.getInstance(libName);
                
        // A failing initialize is only logged, and setup goes on to list the slots of the module
        // as it is.
        try {
        	module.initialize( true );
        } catch (PKCS11Exception pe) {
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, "[InitializedPKCS11] Initializing PKCS11 Exception ... : "+pe.toString());
        }
        INISAFECore.CoreLogger(INISAFECore.DEBUG, "[InitializedPKCS11] module: "+module);        

        slots = module.getSlotList(true);
        for (int i=0; i<slots.length; i++) {
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, "[InitializedPKCS11] slots["+i+"]: "+slots[i]);
        }       

        // slotNum indexes the array returned by getSlotList, not a slot ID: with the default 1 the
        // second listed slot is used, so at least two slots must be listed or the index throws.
        token = slots[slotNum].getToken();
        INISAFECore.CoreLogger(INISAFECore.DEBUG, "[InitializedPKCS11] token: "+token);
       
        session = token.openSession(true, true);
        INISAFECore.CoreLogger(INISAFECore.DEBUG, "[InitializedPKCS11] session: "+session);
        
        // The PIN is turned into bytes with the platform default charset.
        session.login(1L, pinNum.getBytes());
        INISAFECore.CoreLogger(INISAFECore.DEBUG, "[InitializedPKCS11] Initializing PKCS11 Objects ... end");
    }
    
    /**
     * Closes the shared session, but the singleton keeps returning that closed session from
     * getSession, and nothing in this class opens a new one.
     */
    public void closeSession() throws PKCS11Exception {
    	session.close();
    }

    public void closeAllSession() throws PKCS11Exception {
    	token.closeAllSessions();
    }
    
    /**
     * Finalizes the device library when the garbage collector reclaims this object.
     */
    public void finalize() throws Throwable {
    	module.finalize();
    } 

    public Device getDevice() {
        return module;
    }

    public Slot[] getSlots() {
        return slots;
    }

    public Token getToken() {
        return token;
    }

    public Session getSession() {
        return session;
    }
    
    public String getLibName() {
    	return libName;
    }

    public String getPinNum() {
    	return pinNum;
    }
    
    public int getSlotNum() {
    	return slotNum;
    }   
}
