/*
 * Subclass of JohoeiInvalidResFieldType that adds nothing beyond its constructor; main is empty.
 */
package com.lordara.oppra.util;


public class RegistInvalidResFieldType extends JohoeiInvalidResFieldType{    
    public RegistInvalidResFieldType(){
	}
    public static void main(String args[]){
    }
}
