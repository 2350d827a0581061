package com.lordara.cpv.crl;

/**
 *  This class represents any error while verifing given CRL and message must include 
 *  the reason of exception.
 *  
 *  @see java.lang.Exception
 */
public class CRLVerifyException extends java.lang.Exception {    
    /**
     * This is set only by the Exception constructor and is null otherwise.
     */
    Exception causeException;
    
    /**
     *  Default constructor
     */
    public CRLVerifyException() {}

    /**
     *  Custom message can be included.
     */
    public CRLVerifyException(String msg) {
        super(msg);
    }
    
    /**
     *  Parent exception can be included.
     */
    public CRLVerifyException(Exception ce) {
        // The message is copied from the wrapped exception. The cause is not passed to super, so
        // getCause() returns null; use getCauseException().
        super(ce.getMessage());
        causeException = ce;
    }
    
    /**
     * retrieves parnent exception.
     */
    public Exception getCauseException() {
        return causeException;
    }
}
