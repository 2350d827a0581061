/*
 * Subclass of JohoeiDataParser that adds nothing beyond its constructor; main is empty.
 */
package com.lordara.oppra.util;

public class RegistDataParser extends JohoeiDataParser{
    public RegistDataParser(){
        super();
    }
    public static void main(String args[]){
    }
}
