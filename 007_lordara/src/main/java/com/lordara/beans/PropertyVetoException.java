package com.lordara.beans;

import java.beans.PropertyChangeEvent;

/**
 *
 * A PropertyVetoException is thrown when a proposed change to a
 * property represents an unacceptable value.
 *
 */

public
class PropertyVetoException extends Exception {

    /**
     * Constructs a <code>PropertyVetoException</code> with a
     * detailed message.
     * @param mess Descriptive message
     * @param evt A PropertyChangeEvent describing the vetoed change.
     */
    public PropertyVetoException(String mess, PropertyChangeEvent evt) {
	// The message becomes getMessage(); no cause is attached.
	super(mess);
	// The event is kept as passed, without a copy; it may be null, and getPropertyChangeEvent then
	// returns null.
	this.evt = evt;
    }

    /**
     * Gets the vetoed <code>PropertyChangeEvent</code>.
     * @return A PropertyChangeEvent describing the vetoed change.
     */
    public PropertyChangeEvent getPropertyChangeEvent() {
      return evt;
    }

    /**
     * A PropertyChangeEvent describing the vetoed change.
     */
    private PropertyChangeEvent evt;

}
