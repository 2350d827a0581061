/*
 * Retrieves a CRL stored as an attribute of an LDAP directory entry and parses it into an X509CRL.
 * getCRL() splits the stored cdpUrl with LdapURL, obtains an LdapContext by looking up a
 * host-and-port URL, searches from the DN with scope, filter and attribute name taken from the URL
 * or from defaults, and decodes the matching attribute's bytes with the "Lordara" X.509 factory.
 * Checked failures are logged and wrapped in TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.LdapURL;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class LdapTransporter extends AbstractCRLDataTransporter
{
    public LdapTransporter(String cdpUrl)
    {
        super(cdpUrl);
    }

    public LdapTransporter(URL url)
    {
        throw new UnsupportedOperationException("Not supported");
    }

    public X509CRL getCRL() throws TransportException
    {
        DirContext dc = null;
        LdapContext lc = null;
        ByteArrayInputStream bais = null;
        try
        {
            //Get CertificateRevocationList
            LdapURL ldapUrl = new LdapURL(this.cdpUrl);
            String host = ldapUrl.getHost();
            int port = ldapUrl.getPort();
            String dn = ldapUrl.getDN();
            String scope = ldapUrl.getScope();
            String filter = ldapUrl.getFilter();
            ldapUrl.getExtensions();
            String attributes = ldapUrl.getAttributes();
            
            // When LdapURL yields no host the search goes to the local loopback address.
            if (host == null) host = "127.0.0.1";

            try
            {
                // Exceptions from creating or looking up the context are printed and not rethrown;
                // dc is closed as soon as the lookup is done, and only lc is used for the search.
                dc = new InitialDirContext();
                // The lookup name is built from host and port only, with null as the third
                // argument; the DN is applied later as the search base.
                String fullPath = LdapURL.toUrlString(host,port,null);
                lc = (LdapContext) dc.lookup(fullPath);
            }
            catch (Exception ignored)
            {
            	ignored.printStackTrace();
            }
            finally
            {
                try
                {
                    if (dc != null) dc.close();
                }
                catch (Exception ignored)
                {
                }
            }
            

            // Search the directory
            SearchControls ctls = new SearchControls();
            // Scope mapping: null or "base" searches only the entry named by the DN, "one" its
            // direct children, and any other value, such as "sub", the whole subtree.
            if (scope == null) {
            	ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
            }
            else if(scope.equalsIgnoreCase("base"))
            	ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
            else if(scope.equalsIgnoreCase("one"))
            	ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            else 
            	ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			if (filter == null) filter = "(|(objectclass=top)(objectclass=certificateRevocationList))";
        	
			// Without an explicit attribute in the URL the name depends on isForDeltaCrl from the
			// superclass: deltaRevocationList for a delta CRL, certificateRevocationList
			// otherwise.
			if(attributes == null){
				if(isForDeltaCrl()) 
					attributes = "deltaRevocationList";
				else 
					attributes = "certificateRevocationList";
			}

        	NamingEnumeration ne = lc.search(dn, filter, ctls);
            Attribute targetAttribute = null;
            // Every result and every attribute is scanned, and a later match overwrites an earlier
            // one, so the last entry carrying the attribute wins.
            while(ne!=null && ne.hasMore()) {
                Object o = ne.next();
                SearchResult sr = (SearchResult) o;
                Attributes as = sr.getAttributes();
                if (as == null) {
                    System.out.println("No attributes");
                } else {
                    for (NamingEnumeration n = as.getAll(); n.hasMoreElements();) {
                        Attribute at = (Attribute) n.next();
                        
                        String id = at.getID();
                        // The bare name matches case-insensitively but the ";binary" form only
                        // with exact case: with "certificateRevocationList", the ids
                        // "CERTIFICATEREVOCATIONLIST" and "certificateRevocationList;binary"
                        // match, while "CERTIFICATEREVOCATIONLIST;BINARY" does not.
                        if (id.equalsIgnoreCase(attributes) || id.equals(attributes+";binary")) {
                            targetAttribute = at;
                        }
                    }
                }
            }

            if (targetAttribute == null) throw new TransportException("certificateRevocationList attribute cannot be found.");

            // Only the first value of the attribute is read, and the cast expects the directory to
            // have returned it as raw bytes.
            byte[] b = (byte[]) targetAttribute.get();

            bais = new ByteArrayInputStream(b);
            CertificateFactory cf2 = CertificateFactory.getInstance("X.509", "Lordara");

            return (X509CRL) cf2.generateCRL(bais);
        }
        catch (NamingException e)
        {
            Debug.handleException(e);
            throw new TransportException(e);
        }
        catch (CertificateException e)
        {
            Debug.handleException(e);
            throw new TransportException(e);
        }
        catch (NoSuchProviderException e)
        {
            Debug.handleException(e);
            throw new TransportException(e);
        }
        catch (CRLException e)
        {
            Debug.handleException(e);
            throw new TransportException(e);
        }
        finally
        {
            // Each close has its own try, so a failure closing one resource still lets the others
            // close.
            try
            {
                if (bais != null) bais.close();
            }
            catch (Exception ignored)
            {
            }
            try
            {
                if (lc != null) lc.close();
            }
            catch (Exception ignored)
            {
            }
            try
            {
                if (dc != null) dc.close();
            }
            catch (Exception ignored)
            {
            }
        }
    }
    
    public static void main(String[] args)
    {
        try
        {
            Security.addProvider(new LordaraProvider());
            // This URL carries only host, port and DN, so the defaults apply: base scope, the
            // default filter and the attribute name chosen by isForDeltaCrl.
            CRLDataTransporter fetcher =
                new LdapTransporter("ldap://203.0.113.35:389/ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr");
            System.out.println(fetcher.getCRL().toString());
        }
        catch (Exception ignored)
        {
        	ignored.printStackTrace();
        }
    }
}
