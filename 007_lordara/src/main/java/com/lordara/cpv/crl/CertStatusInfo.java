package com.lordara.cpv.crl;

import java.util.Date;

/**
 *  This class represents a status of the certificate
 */
public class CertStatusInfo {    
    /**
     * Status codes are unrevoked -1, revoked 0 and undetermined 255.
     */
    public static final int CERT_STATUS_UNREVOKED = -1;
    public static final int CERT_STATUS_REVOKED = 0;
    public static final int CERT_STATUS_UNDETERMINED = 0xFF;
    
    /**
     * The default is unrevoked, so the no-argument constructor reports the certificate as not
     * revoked.
     */
    private int status = CERT_STATUS_UNREVOKED;

    /**
     * This is null unless it is given at construction or set later.
     */
    private Date revokeDate;

    /**
     * CertStatusInfo constructor
     * 
     */
    public CertStatusInfo() { }
    
    /**
     * CertStatusInfo constructor
     * 
     */
	public CertStatusInfo(int status, int reason, Date revokeDate)
	{
        this.status = status;
        this.revokeDate = revokeDate;
    }
    
    /**
     * Returns the revoke date.
     * <p>
     * 
     * @return Date the date when the certificate was revoked by the CA.
     */
    public Date getRevokeDate()
    {
        return revokeDate;
    }

    /**
     * Returns the status of the certificate. 
     * 
     * <p><table border="2"><caption>table status code.</caption>
     * <tr><td align=left>* Revoked</td> <td align=center>0</td></tr>
     * <tr><td align=left>* Unrevoked </td> <td align=center>-1</td></tr>
     * <tr><td align=left>* Unknown status</td> <td align=center>255</td></tr>
     * </table>
     * <p>
     * 
     * @return integer the status of the certificate.
     */
	public int getStatus() {
		return status;
    }
    
    /**
     * Checks the status of the cert. whether it's been revoked, and returns a boolean result.
     * <p>
     * 
     * @return boolean if the cert. has been revoked or not.
     */
	public boolean isRevoked()
	{
		// Any status other than unrevoked or undetermined counts as revoked, including codes not
		// defined above.
		return !(status == CERT_STATUS_UNREVOKED || status == CERT_STATUS_UNDETERMINED);
    }
    
    protected void setRevokeDate(Date date) {
        revokeDate = date;
    }
    
    protected void setStatus(int status) {
        this.status = status; 
    }
}
