package com.lordara.cryptox;

/**
 * This class defines the Service Provider Interface (<b>SPI</b>) for the
 * <code>javax.crypto.KeyAgreement</code> class, as the base of the
 * provider's key agreements; they implement the engine methods themselves.
 */

public abstract class KeyAgreementSpi extends javax.crypto.KeyAgreementSpi {
}
