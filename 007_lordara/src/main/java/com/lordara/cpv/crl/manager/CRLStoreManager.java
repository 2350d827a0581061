/*
 * Singleton that fetches CRLs for a distribution point entry, writes them to a disk store and
 * optionally keeps them in a memory Hashtable, then serves them back. getInstance loads a
 * properties file once and runs init, which resolves the store path, hash algorithm, cache flag,
 * auto-clear and debug switch that every later method reads. loadCRL turns the distribution point
 * into candidate names with getKeyUrl, and checkOutCRL reads each one from the cache, calling
 * storeCRL to refetch all names when the entry is absent or its nextUpdate has passed. On disk a
 * CRL sits in a directory named by the hex digest of its key, as cert.crl or cert_delta.crl. In
 * memory, delta CRLs use the key with "_DELTA" appended.
 */
package com.lordara.cpv.crl.manager;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.Hex;
import com.lordara.cpv.crl.CRLAutoClear;
import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.cpv.crl.fetcher.CRLFetcher;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.DistPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CRLStoreManager {

	/**
	 * The dotted keys are consulted first; the capitalised keys below are the fallbacks used in
	 * init and when resolving the store directory.
	 */
	public static final String PATH_CRL_STORE = "crl.store.path";
	public static final String USE_MEMORY_CACHE = "memory.cache.use";
	public static final String HASH_ALGORITHM = "default.hashAlg";

	public static final String PATH_CRL_STORE_SF = "CRLStorePath";
	public static final String USE_MEMORY_CACHE_SF = "MemoryCacheUse";
	public static final String CRL_ERROR_DEBUG = "CRLErrorDebug";
	public static final String CRL_AUTO_CLEAR = "CRLAutoClear";

	public static final String DEFAULT_PATH_CRL_STORE_SF = "lordara_crl";
	public static final String HASH_ALGORITHM_SF = "HashAlgorithm";

	/**
	 * Relative path; init prefixes it with user.home when no store path is configured.
	 */
	public static final String DEFAULT_PATH_CRL_STORE = "lordara" + System.getProperty("file.separator") + "crls";

	private static CRLStoreManager instance;
	/**
	 * Maps a location string (plus "_DELTA" for delta CRLs) to its X509CRL; it is only written
	 * when useMemoryCache is true.
	 */
	private Hashtable crlTable = new Hashtable();
	private boolean useMemoryCache;
	private String configPath;

	private Properties conf = new Properties();

	private String hashAlg;

	private CRLStoreManager() {
		this(false);
	}

	private CRLStoreManager(final boolean useMemoryCache) {
		this.useMemoryCache = useMemoryCache;
	}

	/**
	 * If the file cannot be read, the error is logged and conf stays empty, so init falls back to
	 * its defaults.
	 */
	private CRLStoreManager(final String configPath) {
		this();
		this.configPath = configPath;
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(this.configPath);
			conf.load(fis);
		}catch(Exception e){
			Debug.handleException(e);
		}finally{
			if(fis != null ){
				try{ fis.close(); }catch(Exception ex){}
			}
		}

	}

	private void init() {
		// The dotted boolean wins when true; otherwise a nonzero MemoryCacheUse turns the cache
		// on, e.g. memory.cache.use absent and MemoryCacheUse=1 gives true.
		useMemoryCache = PropertyUtil.getBoolean(conf, USE_MEMORY_CACHE, false);

		if(useMemoryCache == false) {
			if(PropertyUtil.getInt(conf, USE_MEMORY_CACHE_SF, 0) == 0) {
				useMemoryCache = false;
			} else {
				useMemoryCache = true;
			}
		}

		String strCRLClear = "";
		// The default is applied only when neither path key is set, so the store directory lookups
		// later always find one of the two.
		if(conf.getProperty(PATH_CRL_STORE) == null && conf.getProperty(PATH_CRL_STORE_SF) == null) {
			conf.setProperty(PATH_CRL_STORE, System.getProperty("user.home")+System.getProperty("file.separator")+DEFAULT_PATH_CRL_STORE);
		}

		String strCRLPath = conf.getProperty(PATH_CRL_STORE_SF);
		if(strCRLPath != null) {
			// A CRLStorePath containing the placeholder is replaced by tmpdir/lordara/crls, and
			// that path is what auto-clear receives; otherwise strCRLClear stays empty.
			int nCount = strCRLPath.indexOf("{$LordaraSHTTPRootPath}");
			if(nCount >= 0) {
				strCRLClear = System.getProperty("java.io.tmpdir")+System.getProperty("file.separator")+DEFAULT_PATH_CRL_STORE;
				conf.setProperty(PATH_CRL_STORE_SF, strCRLClear);
			}
		}


		// The capitalised key is read only when the dotted value is SHA1 or absent, e.g.
		// default.hashAlg unset and HashAlgorithm=SHA256 gives SHA256.
		hashAlg = conf.getProperty(HASH_ALGORITHM, "SHA1");
		if(hashAlg.equals("SHA1")) {
			hashAlg = conf.getProperty(HASH_ALGORITHM_SF, "SHA1");
		}

		if(conf.getProperty(CRL_AUTO_CLEAR, "0").trim().equals("1")) {
			CRLAutoClear.startClear(strCRLClear);
		}

		// Debug.debug is a shared flag, set here in both directions on the single init.
		if(conf.getProperty(CRL_ERROR_DEBUG, "0").trim().equals("1")) {
			Debug.debug = true;
		} else {
			Debug.debug = false;
		}
	}

	/**
	 * Only the first call builds the instance and runs init; later configPath arguments are
	 * ignored.
	 */
	public static synchronized CRLStoreManager getInstance(String configPath) {
		if (instance == null) {
			if (configPath != null) {
				instance = new CRLStoreManager(configPath);
			} else {
				instance = new CRLStoreManager();
			}
			instance.init();
		}
		return instance;
	}

	/**
	 * Every candidate name is fetched and cached under its own string, rather than stopping at the
	 * first success.
	 */
	protected void storeCRL(final CRLDPEntry cdpe) throws CRLManagerException {
		X509CRL crl = null;
		String strURL = null;
	    GeneralName[] gna = getKeyUrl(cdpe.getDp(), cdpe.getIssuerName());

		for(int i = 0; i < gna.length; i++) {
			GeneralName gn = gna[i];
			try {
				if(gn.toString().toLowerCase().startsWith("ldap")) {
					strURL = gn.toString(true);
				}
				strURL = gn.toString();

				// type 4: directoryName
				if(gn.getType() == GeneralName.directoryName){
					crl = CRLFetcher.getCRLByDirectoryName(strURL, cdpe.getDefaultDirectoryServer(), cdpe.isForDeltaCRL());
				}else{
					crl = CRLFetcher.getCRL(strURL, cdpe.isForDeltaCRL());
				}
				// The cache key is the name string itself, the same string checkOutCRL later looks
				// up.
				if (strURL != null && crl != null) {
					storeCRLCache(strURL, crl, cdpe.isForDeltaCRL());
				}
			}catch (TransportException e) {
				// A transport failure is logged and the loop moves on, leaving crl as set by the
				// last fetch that returned.
				Debug.handleException(e);
			}
		}
		// Uses the values left after the last iteration, so an empty name list or a null final
		// fetch ends in this exception.
		if (strURL == null || crl == null) {
			throw new CRLManagerException("Available CRL cannot be found.");
		}
	}

	/**
	 * In memory mode the keys are table keys; otherwise they are store subdirectory names. Each
	 * one is loaded as a non-delta key.
	 */
	protected CRLs loadCachedCRLs() throws CRLManagerException{
		CRLs crls = new CRLs();
        for (Enumeration e = getKeys(); e.hasMoreElements();) {
        	crls.add(loadCRLCache((String)e.nextElement(), false));
        }

		return crls;
	}

	protected CRLs loadCachedCRLs(Name issuer) throws CRLManagerException{
		// Matches only keys equal to the decimal hashCode, e.g. hashCode 12345 selects key
		// "12345".
		String strHashValue = Integer.toString(issuer.hashCode());
		CRLs crls = new CRLs();
        for (Enumeration e = getKeys(); e.hasMoreElements();) {
        	String key = (String)e.nextElement();
        	if(key.equals(strHashValue)) {
        		crls.add(loadCRLCache(key, false));
        	}
        }
		return crls;
	}

	protected X509CRL loadCRL(CRLDPEntry cdpe) throws CRLManagerException {
		X509CRL crl = null;
		String strKey = null;
		// Names are tried in order and the loop stops at the first CRL found. A
		// CRLManagerException from a refetch propagates out immediately.
		GeneralName[] gna = getKeyUrl(cdpe.getDp(), cdpe.getIssuerName());
		for (int i = 0; i < gna.length; i++) {
			strKey = null;
			if(gna[i].toString().toLowerCase().startsWith("ldap")) {
				strKey = gna[i].toString(true);
			}
			crl = checkOutCRL(gna[i].toString(), cdpe);
			if (crl != null) {
				break;
			}
		}

		if (crl == null) {
			throw new CRLManagerException("Available CRL cannot be found.");
		}
		return crl;
	}

	private GeneralName[] getKeyUrl(DistPoint dp, Name issuerName) throws CRLManagerException{
		ArrayList al = new ArrayList();
		// fullName names are taken as they are; an RDN without fullName is combined with a
		// directory name; with neither, the cRLIssuer names are used directly.
		if(dp.containsFullName() == true || dp.getRDN() != null ) {
			GeneralNames gns = dp.getFullName();
			if(gns != null && gns.size() > 0) {
				for(Enumeration e = gns.elements(); e.hasMoreElements();) {
					al.add((GeneralName)e.nextElement());
				}
			} else if(dp.getRDN() == null) {
				throw new CRLManagerException("nameRelativeToCRLIssuer field cannot be found. It must be present when fullName field omited.");
			} else {
				RDN rdn = dp.getRDN();
				GeneralNames issuerGNs = dp.getIssuer();
				// With an RDN, cRLIssuer must hold exactly one non-null directory name for the RDN
				// to be added to.
				if(issuerGNs != null && issuerGNs.size() > 0) {
					if(issuerGNs.size() == 1) {
						GeneralName cRLIssuer = issuerGNs.elementAt(0);
						if (cRLIssuer.isNullName()) {
							throw new CRLManagerException("cRLIssuer contains only one distinguished name when use nameRelativeToCRLIssuer.");
						} else {
							// type 4: directoryName
							if(cRLIssuer.getType() != GeneralName.directoryName) {
								throw new CRLManagerException("cRLIssuer must be a directory name when use nameRelativeToCRLIssuer.");
							} else {
								if(rdn.isNull()) {
									throw new CRLManagerException("nameRelativeToCRLIssuer is null.");
								} else {
									// The cloned name receives the RDN, so the distribution
									// point's own cRLIssuer name is left as it was.
									Name cName = (Name)((Name)cRLIssuer.getGeneralNameInterface()).clone();
									cName.add(rdn);
									al.add(new GeneralName(cName));
								}
							}
						}
					} else {
						throw new CRLManagerException("cRLIssuer contains only one distinguished name when use nameRelativeToCRLIssuer.");
					}
				} else if(issuerName == null || issuerName.isNullDN()) {
					throw new CRLManagerException("Certificate issuer name is null.");
				} else {
					Name cName = (Name)issuerName.clone();
					cName.add(rdn);
					al.add(new GeneralName(cName));
				}
			}
		} else {
			GeneralNames gns = dp.getIssuer();
			if(gns != null && gns.size() > 0) {
				for(Enumeration e = gns.elements(); e.hasMoreElements();) {
					al.add((GeneralName)e.nextElement());
				}
			} else {
				throw new CRLManagerException("cRLIssuer is null.");
			}
		}

		return (GeneralName[]) al.toArray(new GeneralName[0]);
	}

    private X509CRL checkOutCRL(String crlKey, CRLDPEntry cdpe) throws CRLManagerException{
        X509CRL crl = null;

        crl = loadCRLCache(crlKey, cdpe.isForDeltaCRL());
        // A missing or expired CRL triggers storeCRL for the whole entry, then a reread. The
        // reread may still return null, which loadCRL treats as "try the next name".
        if (crl == null || crl.getNextUpdate().before(new Date())) {
            storeCRL(cdpe);
            crl = loadCRLCache(crlKey, cdpe.isForDeltaCRL());
        }

        return crl;
    }


    private void storeCRLCache(String strKey,
    						  X509CRL crl,
    						  boolean forDeltaCRLIndicator) throws CRLManagerException {

    	// The memory table is filled first, but the file is written whether or not the memory
    	// cache is on.
    	if (useMemoryCache) {
    		String key;
    		if(forDeltaCRLIndicator) {
    			key = strKey + "_DELTA";
    		} else {
    			key = strKey;
    		}
    	    crlTable.put(key, crl);
        }

        File dirStorePath;

        // The dotted path wins; init guarantees at least one of the two keys is set.
        if(conf.getProperty(PATH_CRL_STORE) != null) {
        	dirStorePath = new File(conf.getProperty(PATH_CRL_STORE));
        } else {
        	dirStorePath = new File(conf.getProperty(PATH_CRL_STORE_SF));
        }

		FileOutputStream fos = null;
		MessageDigest md;
        String StringCacheName;

		try {
			// The directory name is the hex of the configured digest of the key's UTF-8 bytes,
			// e.g. a 20-byte SHA1 digest. An unknown algorithm or provider becomes a
			// CRLManagerException.
			md = MessageDigest.getInstance (hashAlg, "Lordara");
			md.update(strKey.getBytes("UTF8"));
            StringCacheName = Hex.dumpHex(md.digest());
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		}

		String strFileName;
		// Base and delta CRLs for one key share a directory and differ only by file name.
		if(forDeltaCRLIndicator) {
			strFileName = "cert_delta.crl";
		} else {
			strFileName = "cert.crl";
		}

        File targetDir = new File(dirStorePath, StringCacheName);
        File targetFile = new File(targetDir, strFileName);

        // If the directory cannot be created, opening the file below fails and is wrapped in
        // CRLManagerException.
        if(targetDir.exists() == false) {
        	targetDir.mkdirs();
        }

		try {
			// Opening truncates any earlier CRL stored for this key, so the newest fetch replaces
			// it.
			fos = new FileOutputStream(targetFile);
			fos.write(crl.getEncoded());
            fos.flush();
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		} finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
        }
    }

    private Enumeration getKeys() {
        // In memory mode only the table's keys are returned, even if the disk store holds more.
        if (useMemoryCache && crlTable.keys() != null) {
            return crlTable.keys();
        } else {
        	Vector keys = new Vector();

        	File storePath;
            if(conf.getProperty(PATH_CRL_STORE) != null) {
            	storePath = new File(conf.getProperty(PATH_CRL_STORE));
            } else {
            	storePath = new File(conf.getProperty(PATH_CRL_STORE_SF));
            }

            // listFiles returns null for a missing or unreadable store, which gives an empty
            // enumeration; plain files are skipped.
            File[] flist = storePath.listFiles();
            if(flist != null) {
    	        for(int i=0; i<flist.length; i++) {
    	        	if(flist[i].isDirectory()) {
    	        		keys.add(flist[i].getName());
    	        	}
    	        }
            }

            return keys.elements();
        }
    }

    private X509CRL loadCRLCache(String strKey, boolean forDeltaCRL) throws CRLManagerException {

        if (useMemoryCache) {
            String key;
    		if(forDeltaCRL) {
    			key = strKey + "_DELTA";
    		} else {
    			key = strKey;
    		}

        	// A memory hit returns at once without touching the disk.
        	if(crlTable.containsKey(key)) {
        		X509CRL crl = (X509CRL) crlTable.get(key);
                if (crl != null) {
                    return crl;
                }
        	}
        }

    	File storePath;
        if(conf.getProperty(PATH_CRL_STORE) != null) {
        	storePath = new File(conf.getProperty(PATH_CRL_STORE));
        } else {
        	storePath = new File(conf.getProperty(PATH_CRL_STORE_SF));
        }

        FileInputStream fis = null;
        MessageDigest md;
        String StringCacheName;

		try {
			md = MessageDigest.getInstance (hashAlg, "Lordara");
			md.update(strKey.getBytes("UTF8"));
            StringCacheName = Hex.dumpHex(md.digest());
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		}

		String strFileName;
		if(forDeltaCRL) {
			strFileName = "cert_delta.crl";
		} else {
			strFileName = "cert.crl";
		}

		// The path is built exactly as in storeCRLCache, so a key finds the file written for it.
		File targetDir = new File(storePath, StringCacheName);
        File targetFile = new File(targetDir, strFileName);

        // A missing directory or file returns null, which checkOutCRL takes as a signal to fetch.
        if(targetDir.exists() == false || targetFile.exists() == false) {
        	return null;
        }

		try {
			fis = new FileInputStream(targetFile);
			X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509", "Lordara").generateCRL(fis);

	        // A CRL read from disk is put in the table so the next lookup for the key skips the
	        // file.
	        if (useMemoryCache) {
		    	crlTable.put(forDeltaCRL ? strKey + "_DELTA" : strKey, crl);
		    }

			return crl;
		} catch (Exception e) {
			Debug.handleException(e);
			return null;
		} finally {
			try {
				if(fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
        }
    }
}
