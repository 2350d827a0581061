/*
 * Exception carrying an optional cause, error code and message, whose getErrorMessage looks the
 * code up in a shared message bundle. Setters fill in the code and message after construction.
 * Without a code, the set message is returned, or else the exception's own message.
 */
package com.lordara.inibase.config;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JengaException extends Exception {
	
	private String errorCode = null;
	private String errorMessage = null;
	
	private Throwable exception = null;
	
	private String errorType = null;
	
	private String programID = null;
	
	/**
	 * Loaded once when the class initializes, for the default locale.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.lordara.jenga.Message", Locale.getDefault());
	
	public JengaException() {
		super();
	}
	
	public JengaException(String message) {
		super(message);
	}
	
	public JengaException(Exception e) {
		this(e.getMessage());
		this.exception = e;
	}
	
	public JengaException(String message, Exception e) {
		this(message);
		this.exception = e;
	}
	
	public Throwable causeException () {
		return exception;
	}
	
	public String causeExceptionInfo() {
		return null;
	}
	
	public void setErrorCode(String code) {
		this.errorCode = code;
	}
	
	public String getErrorCode() {
		return this.errorCode;
	}
	
	public void setErrorMessage(String msg) {
		this.errorMessage = msg;
	}
	
	public String getErrorMessage() {
		if (this.bundle == null) {
			return "Jenga Message is empty";
		} else if (this.getErrorCode() == null) {
			// With no code, an explicitly set message takes precedence over the text passed to the
			// constructor.
			return this.errorMessage == null ? this.getMessage() : this.errorMessage;
		} else {
			
			try {
				String msg = this.bundle.getString(this.getErrorCode());
				if (msg != null) {
					return msg;
				} else {
					
					if (this.getErrorMessage() == null || this.getErrorMessage().equals("")) {
						return "JengaException : " +this.getErrorCode()+ " : No text available";
					} else {
						return this.getErrorMessage();
					}
				}
			} catch (MissingResourceException mre) {
				// A code absent from the bundle makes getString throw, and the code itself is then
				// returned as the message.
				mre.printStackTrace();
				return this.getErrorCode();
			}
		}
	}
}
