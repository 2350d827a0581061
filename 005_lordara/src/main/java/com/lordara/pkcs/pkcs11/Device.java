/*
 * Opens a PKCS#11 module by path and wraps it with calls for initialization, slot listing and
 * library info. getInstance chooses the backend by file suffix: a path ending in ".xml" gets a
 * JCE-backed module, and any other path first loads the native "jpkcs11" wrapper and then gets a
 * JNI-backed module. The wrapper is loaded through one synchronized static flag that
 * setMutexMethod also uses, since its native call needs the library loaded first.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.jce.PKCS11JCEImpl;
import com.lordara.pkcs.pkcs11.jni.PKCS11JNIImpl;

public class Device
{
	protected String    libPath;
	protected PKCS11    module;

	private static boolean wrapperLoaded = false;

	public Device(String path, PKCS11 pkcs11)
	{
		libPath = path;
		module = pkcs11;
	}

	private synchronized static void loadWrapper()    throws PKCS11Exception
	{
		// The flag is set only after a successful load, so a failed load is tried again on the
		// next call.
		if (!wrapperLoaded)
		{
			try
			{
				System.loadLibrary("jpkcs11");
				wrapperLoaded = true;
			}
			catch (SecurityException ex)
			{
				throw new PKCS11Exception("Security Violation : " 
					+ ex.getMessage());
			}
			catch (UnsatisfiedLinkError ex)
			{
				throw new PKCS11Exception("Failed to link PKCS#11 wrapper : "
					+ ex.getMessage());
			}
		}
	}

	private static native void setMutexMethod0(MutexMethod mm)
		throws PKCS11Exception;

	public static void setMutexMethod(MutexMethod mm)
		throws PKCS11Exception
	{
		loadWrapper();
		setMutexMethod0(mm);
	}

	public static Device getInstance(String path) throws PKCS11Exception
	{
		final  String jceModulePostfix = ".xml";
		// Takes the last four characters; a path shorter than ".xml" makes substring throw
		// StringIndexOutOfBoundsException.
		String postfix = path.substring(path.length() - jceModulePostfix.length(), path.length());
		
		if( postfix.equals(jceModulePostfix) )
		{
			PKCS11JCEImpl module = new PKCS11JCEImpl(path);
			return new Device(path, module);
		}
		else
		{
			loadWrapper();
			
			PKCS11JNIImpl module = new PKCS11JNIImpl(path);
			return new Device(path, module);
		}
		
	}

	/**
	 * Passes mtsafe straight to the module's C_Initialize.
	 */
	public void initialize(boolean mtsafe) throws PKCS11Exception
	{
		module.C_Initialize(mtsafe);
	}

	public void finalize() throws Throwable
	{
		libPath = null;
		module = null;
	}

	public PKCS11 getModule()
	{
	    return module;
	}

	/**
	 * Each slot handle returned by the module becomes a Slot bound to this module; present is
	 * passed through unchanged.
	 */
	public Slot[]   getSlotList(boolean present) throws PKCS11Exception
	{
		long[] list = module.C_GetSlotList(present);
		Slot[] slots = new Slot[list.length];
		for (int i = 0; i < list.length; i++)
			slots[i] = new Slot(module, list[i]);
		return slots;
	}

	public Info getInfo() throws PKCS11Exception
	{
		return new Info(module.C_GetInfo());
	}

	private static String pathSeparator = System.getProperty("file.separator", "/");

	public String toString()
	{
		return null;
	}

}
