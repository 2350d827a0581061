package com.lordara.pkcs.pkcs11;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * PKCS11Exceptions are thrown by PKCS11 methods when a PKCS11 return
 * code other than CKR_OK is returned.
 */
public class PKCS11Exception
    extends Exception
{
	/**
	 * -1 marks an exception built from a message rather than a return code; getMessage relies on
	 * this value.
	 */
	private long code = -1;
    private static ResourceBundle bundle = 
	    ResourceBundle.getBundle("com.lordara.i18n.pkcs.pkcs11.PKCS11Exception_Text");

    /**
     * Creates an exception for the given PKCS11 return code.
     */
    public PKCS11Exception(long errorCode)
	{
        super(); 
		this.code = errorCode; 
	}
	
    /**
     * Creates an exception with the given message.
     */
    public PKCS11Exception(String s)
	{ super(s); }
	
    /**
     * Returns the error code for this exception
     */
    public long getErrorCode() { return code; }
	
    /**
     * Returns the error message from the current locale.
     */
    public String getMessage()
    {
        // Any negative code takes this path and returns the plain message.
        if (code < 0) return super.getMessage();
		
		// Only the low 32 bits form the bundle key, in the same hex form the bundle's keys must
		// use.
		String defaultErrorCode = new StringBuffer("0x").append(Misc.toFullHexString((int)code)).toString();
		
		if (bundle == null)
		{
			return new StringBuffer("PKCS11 Return : ").append(defaultErrorCode).toString();
		}
		try
		{
			String msg = bundle.getString(defaultErrorCode);
			if (msg == null)
			{
				return new StringBuffer("PKCS11 Return : ")
				.append(defaultErrorCode)
				.append(" : No text available")
				.toString();
			}
			return msg;
		}
		catch(MissingResourceException mre)
		{
			// Unknown codes return just the hex string, without the "PKCS11 Return" prefix used
			// above.
			return defaultErrorCode;
		}
	}
}
