/*
 * Decrypts and encrypts small buffers with an RSA key pair held on a PKCS#11 token, using the
 * RSA_PKCS mechanism. Each call gets an InitializedPKCS11 handle from the library name, slot and
 * PIN given at construction. It then finds the key object by its label plus a trailing carriage
 * return. The operation runs in a session the method opens and closes itself. decrypt caches the
 * private key it finds in static fields, so later calls with the same label skip the search, for
 * every instance of the class.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Info;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.SessionInfo;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.SlotInfo;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.TokenInfo;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.PublicKey;

import java.io.Serializable;

/**
 * Token and session are transient, so a deserialized instance has neither until decrypt, encrypt
 * or loadKeyBlob assigns them again from the handle.
 */
public class ReadKeyBlob implements Serializable {

    private int slotNum;
    private String libName;    
    private String pinNum;
    
    private transient Token token;
    private transient Session session;

    private String label;
	
    /**
     * Shared by every instance and replaced only when decrypt finds it null or finds a different
     * label in findPrivKeyLabel, so instances with equal labels reuse one key object.
     */
    private static PrivateKey findPrivKey = null;
    private static String findPrivKeyLabel = null;
    /**
     * Upper bound passed to findObjects; each search uses only the first object returned.
     */
    private static final long FIND_OBJECT_MAX_COUNT = 50;
    /**
     * Starts true and is not changed in this class, so decrypt prints device, slot, token and
     * session details to standard output on every call.
     */
    private boolean verbose = true;

    /**
     * Copies of the constructor arguments; every call to InitializedPKCS11.getInstance passes
     * these three.
     */
    private int slotNum1;
    private String libName1;
    private String pinNum1;

    static {
    	// Logs once, when the class is loaded.
    	INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");	
    }
    
    /**
     * Passes the same default label that the no-argument loadKeyBlob searches for.
     */
    public ReadKeyBlob(int slotNum, String libName, String pinNum) throws Exception {
    	this(slotNum, libName, pinNum, "lordara");
    }
    
    /**
     * Only stores the arguments; no library loading, session or key search happens until decrypt,
     * encrypt or loadKeyBlob runs.
     */
    public ReadKeyBlob(int slotNum, String libName, String pinNum, String label) throws PKCS11Exception, Exception {
    	INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.constructor start : slotNum [" + slotNum + "], "
				+ ", libName [" + libName + "], " + ", pinNum [" + "****" + "], " + ", label [" + label + "]");
		
		try {	
	    	this.slotNum = slotNum;
	    	this.libName = libName;
	    	this.pinNum = pinNum;
	    	this.label = label;
	    	
	    	this.slotNum1 = slotNum;
	    	this.libName1 = libName;
	    	this.pinNum1 = pinNum;	    	
		} catch(Exception e) {
			e.printStackTrace();
			throw e;	
		}
    }
    
    
    /**
     * Decrypts one RSA_PKCS block with the private key for this instance's label and returns the
     * plaintext. A PKCS11Exception is printed and rethrown, and the session opened here is closed
     * whether or not decryption succeeds.
     */
    public byte[] decrypt(byte[] encBuffer) throws PKCS11Exception, Exception {
    	INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.decrypt start_____!!");

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] encrypt session-key parameter [" + new String(Base64Util.encode(encBuffer)) + "]");
    	
        // The library, slot and PIN captured at construction select the handle that supplies the
        // device, slots, token and session below.
        InitializedPKCS11 pkcs11 = InitializedPKCS11.getInstance(this.libName1, this.slotNum1, this.pinNum1);
        Device module = pkcs11.getDevice();
        
        if(verbose) {
            Info di = module.getInfo();
            System.out.println("\tDeviceInfo ManufacturerID=" + di.getManufacturerID() + ", Description=" + di.getDescription()
                    + ", toString=[" + di.toString() + "]");
        }
        
        Slot[] slots = pkcs11.getSlots();
        if(verbose) {
        	for (int i=0; i<slots.length; i++) {
        		SlotInfo si = slots[i].getSlotInfo();

        		System.out.println("\tSlotInfo SlotID=" + slots[i].getSlotID() + ", Flags=" + si.getFlags() + ", ManufacturerID=" + si.getManufacturerID() +
        				", Description=" + si.getSlotDescription() + ", isHardwareSlot=" + si.isHardwareSlot() + ", isTokenPresent=" + si.isRemovable() +
        				si.isTokenPresent() + ", toString=" + si.toString());
        	}
        }
        
        // Stored in the field because the decryption session below is opened from this token.
        token = pkcs11.getToken();
        if(verbose) {
            TokenInfo tki = token.getTokenInfo();
            System.out.println("\tTokenInfo Label=" + tki.getLabel() + ", ManufacturerID=" + tki.getManufacturerID() + ", MaxPINLen=" + tki.getMaxPINLen() +
            		", MaxRWSessionCount=" + tki.getMaxRWSessionCount() + ", MaxSessionCount=" + tki.getMaxSessionCount() + ", MinPINLen=" + tki.getMinPINLen() +
            		", Model=" + tki.getModel() + ", RWSessionCount=" + tki.getRWSessionCount() + ", SerialNumber=" + tki.getSerialNumber() + ", SessionCount=" + tki.getSessionCount() +
            		", UTCTime=" + tki.getUTCTime());
        }
        
        // Assigned to the field, but decryption later runs in a separately opened local session;
        // loadKeyBlob reassigns this field when it searches.
        this.session = pkcs11.getSession();
        if(verbose) {
            SessionInfo sessionInfo = this.session.getSessionInfo();
            System.out.println("\tSessionInfo DeviceError=" + sessionInfo.getDeviceError() + ", Flags=" + sessionInfo.getFlags() +
            		", SlotID=" + sessionInfo.getSlotID() + ", State=" + sessionInfo.getState());
        }

        /* PrivateKey 객체 생성 */                
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tFindPrivateKey loadKeyBlob ... ");
		// Example: a first call with label "A" loads and caches A's key, and a second "A" call
		// reuses it. A call with "B" searches again and replaces the cache, so a later "A" call
		// searches once more.
		if (ReadKeyBlob.findPrivKey == null || !label.equals(ReadKeyBlob.findPrivKeyLabel)) {
			ReadKeyBlob.findPrivKey = loadKeyBlob(label);
			ReadKeyBlob.findPrivKeyLabel = label;
		}

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.constructor end\n");

		/* 암호문 decrypt 수행 */
		byte[] pBuffer = null;
		// Shadows the session field, so the finally block closes only this session and leaves the
		// field's session untouched.
		Session session = null;
		try {
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, "\ttoken.opendSession ... start");
			session = token.openSession(true, true);
			
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tsession.decryptInit ... start");
			// The key object was found through the handle's session, while decryption runs in this
			// new session from the same token.
			session.decryptInit(Mechanism.RSA_PKCS, ReadKeyBlob.findPrivKey);
			
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tsession.decrypt ... start");
			pBuffer = session.decrypt(encBuffer);
			
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.decrypt end");
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] decSessionKey :: " + pBuffer);
			
			return pBuffer;
		} catch (PKCS11Exception pe) {
			pe.printStackTrace();
			throw pe;
		} finally {
			try {
				// Close failures are only printed, so they cannot replace the returned result or
				// the exception already thrown.
				if(session != null) session.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Encrypts with the public key labelled with this instance's label plus a carriage return, the
     * counterpart of the private key decrypt uses. Nothing is cached, so each call searches the
     * token again.
     */
    public byte[] encrypt(byte[] data) throws PKCS11Exception {
    	Session session = null;
    	try {
    		// the token as decrypt takes it, and the public key of the label's key pair
    		token = InitializedPKCS11.getInstance(this.libName1, this.slotNum1, this.pinNum1).getToken();
    		session = token.openSession(true, true);
    		PublicKey pubKey = new PublicKey();
    		pubKey.setLabel(label + '\r');
    		session.findObjectsInit(pubKey);
    		PKCS11Object[] a_publicKey = session.findObjects(FIND_OBJECT_MAX_COUNT);
    		session.findObjectsFinal();
    		// Uses the first of up to 50 matches, in the order findObjects returns them.
    		session.encryptInit(Mechanism.RSA_PKCS, (PublicKey) a_publicKey[0]);
            return session.encrypt(data);
    	} catch (PKCS11Exception pe) {
    		pe.printStackTrace();
    		throw pe;
    	} finally {
    		try {
    			if(session != null) session.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    
    /**
     * Searches with the default label and does not update the static cache that decrypt reads.
     */
    public com.lordara.pkcs.pkcs11.objects.PrivateKey loadKeyBlob() throws Exception {
    	return loadKeyBlob("lordara");
    }
        

    /**
     * Returns the first private key whose label matches, found through the handle's session, which
     * is kept in the session field. Only PKCS11Exception is printed and rethrown; any other
     * exception propagates unlogged.
     */
    public com.lordara.pkcs.pkcs11.objects.PrivateKey loadKeyBlob(String label) throws PKCS11Exception {
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob start");
		// the key is looked up by its label followed by a carriage return
		label = label +'\r';
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob label: " + label);

		try {
		    session = InitializedPKCS11.getInstance(this.libName1, this.slotNum1, this.pinNum1).getSession(); // as decrypt takes it
		    PrivateKey priv_lock = new PrivateKey(); //Private   lock key 
		    priv_lock.setLabel(label);
		    // Limits the search to private objects, which the PKCS#11 standard exposes only in a
		    // logged-in session.
		    priv_lock.setPrivateObject(true);
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tReadKeyBlob.loadKeyBlob :: PrivateKey create ok");	
		    
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tReadKeyBlob.loadKeyBlob :: Session finding start");		    
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tsession :: " + session);
		    session.findObjectsInit(priv_lock);
		    PKCS11Object[] a_privateKey = session.findObjects(FIND_OBJECT_MAX_COUNT);
		    session.findObjectsFinal();
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tReadKeyBlob.loadKeyBlob :: Session finding end");
		    
		    com.lordara.pkcs.pkcs11.objects.PrivateKey privKey = (com.lordara.pkcs.pkcs11.objects.PrivateKey) a_privateKey[0];
		    
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, "PrivateKey : " + privKey);		   
		    
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob end\n");
		    
		    return privKey;	
		} catch (PKCS11Exception pe) {
			pe.printStackTrace();
			throw pe;
		}
    }    
}
