/*
 * Subclass of JohoeiValidResFieldType that adds nothing beyond its constructor; main is empty.
 */
package com.lordara.oppra.util;

public class RegistValidResFieldType extends JohoeiValidResFieldType{
    public RegistValidResFieldType(){
      }
    public static void main(String args[]){
    }
}
