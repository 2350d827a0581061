package com.lordara.cpv.crl.fetcher;

/**
 *  This class represents any error while fetching CRL from repository.
 *  
 *  @see java.lang.Exception
 */
public class TransportException extends java.lang.Exception {
    /**
     * This is set only by the Exception constructor. The cause is not passed to super, so
     * getCause() returns null.
     */
    Exception causeException;
    
    /**
     *  Default constructor
     */ 
    public TransportException() { }

    /**
     *  Custom message can be included.
     */
    public TransportException(String msg) {
        super(msg);
    }
    
    /**
     *  Parent exception can be included.
     */
    public TransportException(Exception ce) {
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
