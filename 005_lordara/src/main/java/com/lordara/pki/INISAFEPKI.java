/*
 * Holds one eagerly created instance carrying a logging switch, read by callers such as the
 * provider's main, plus static version and product-name strings.
 */
package com.lordara.pki;

public class INISAFEPKI{
    public boolean isPrint = true;
    public static INISAFEPKI pki = new INISAFEPKI();

    private static String version = "1.1.14";
    private final static String PRODUCT_NAME = "INISAFEPKI for Java";

    private INISAFEPKI(){
    	// Only "off", in any case, turns logging off; a missing property or any other value leaves
    	// isPrint true.
    	String tmp = System.getProperty("com.lordara.pkcs.log", "on");
    	if(tmp.equalsIgnoreCase("on"))
    		isPrint = true;
    	else if(tmp.equalsIgnoreCase("off"))
    		isPrint = false;
    	else
    		isPrint = true;
    }

    public static INISAFEPKI getInstance(){
	return pki;
    }        

    public static String getVersion(){
        return version;
    }

    public static String getProductName(){
        return PRODUCT_NAME;
    }
}
