/*
 * Caches parsed configuration files and the CPVWrapper objects built from them, so one file can
 * back many wrappers that differ in their parameter string. getCPVWrapper first calls init, which
 * loads a file on first use. After that, init reloads the file only when its modification time
 * differs from the recorded one. A reload refills the existing Properties object and calls reInit
 * on the wrappers built from that file. The one shared instance holds three Hashtables: properties
 * and modification times keyed by file name, and wrappers keyed by file name plus separator plus
 * parameters.
 */
package com.lordara.cpv.wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class CPVWrapperManager {
    
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static CPVWrapperManager manager = new CPVWrapperManager();

    private Hashtable wrapperCache; 
    private Hashtable propsCache;
    
    private Hashtable fileTimeCache = null;
    
    private CPVWrapperManager() {
    	wrapperCache = new Hashtable();
    	propsCache = new Hashtable();
    	fileTimeCache = new Hashtable();
    }

    
    public static CPVWrapperManager getInstance() {
        return manager;
    }

    
    synchronized void addCPVWrapper(String key, CPVWrapper wrapper) throws Exception {
    	if (key == null || wrapper == null) {
    		throw new Exception("Key or CPVWrapper is NULL");
    	}
        wrapperCache.put(key, wrapper);                
    }

    
    synchronized void addProperties(String key, Properties properties) throws Exception {
    	if (key == null || properties == null) {
    		throw new Exception("Key or CPVWrapper is NULL");
    	}
    	propsCache.put(key, properties);                
    }
    
    
    synchronized void addFileAccessTime(String key, long fileTime) throws Exception {
    	if (key == null || fileTime == 0) {
    		throw new Exception("Key is NULL or File Access Time have not value");
    	}
    	fileTimeCache.put(key, new Long(fileTime));                
    }

    
    synchronized Properties getProperties(String key){
    	return (Properties) propsCache.get(key);
    }
    
    
    synchronized long getAccessTime(String key){
    	// Stays -1 when no time was recorded for the key, which never equals a real modification
    	// time in init's comparison.
    	long fileTime = -1;
    	try {
    		if (fileTimeCache != null) {
    			Object lon = fileTimeCache.get(key);
        		if (lon != null) {
        			Long tmp = (Long)lon;
        			if (tmp != null) {
        				fileTime = tmp.longValue();
        			}
        		}
    		}
    		
    	} catch (Exception e) {
    		
    	}
    	return fileTime;
    }
    
    
    /**
     * Only the properties table is emptied; the recorded file times stay in place.
     */
    void propsClear(){
    	propsCache.clear();
    }

    
    void wrapperClear(){
    	wrapperCache.clear();
    }
    
    
    synchronized void init(String configFileName) throws Exception {
    	
    	File file = new File(configFileName);
    	
    	if (!file.exists()) {
    		throw new Exception("Config File is not exist");
    	}
    	
    	FileInputStream fis = null;
    	
    	// File.lastModified reports 0 on an I/O error, and addFileAccessTime rejects 0. Such a
    	// file makes init throw after its properties step has run.
    	long modeFileTime = file.lastModified();
    	
    	if (fileTimeCache.containsKey(configFileName)) {
    		
    		// reload only when the file changed since the last load
    		if (getAccessTime(configFileName) != modeFileTime) {
    			
    			try {
    		    	
    		    	fis = new FileInputStream(file);

					Properties props = getProperties(configFileName);
					if (props == null) {
						throw new IOException("an error occurred during reading Properties."); 
					}
			        
					// The cached object is cleared and refilled instead of being replaced, so it
					// stays the same Properties instance that getCPVWrapper passed to wrapper
					// constructors.
					props.clear();
			        
					props.load(fis);
					
					setAgainProps(configFileName);
			        
			    } catch(IOException e) {
			    	e.printStackTrace();
			    	// On a read failure the time is not recorded, so the next init call tries
			    	// again.
			    	return;
			    } finally {
			    	if(fis != null) {
			    		 try { fis.close(); } catch (Exception ig) { }
			    	}
			    }
    			
    			addFileAccessTime(configFileName, modeFileTime);
    		}
    	} else {
    		try {
		    	
		    	fis = new FileInputStream(file);
		        
		    	Properties props = new Properties();
		        
		    	props.load(fis);
		        
		    	addProperties(configFileName, props);
		        
		    } catch(IOException e) {
		    	e.printStackTrace();
		    	// On a first load that fails, no properties are stored, and getCPVWrapper then
		    	// throws its loading error.
		    	return;
		    } finally {
		    	if(fis != null) {
		    		 try { fis.close(); } catch (Exception ig) { }
		    	}
		    }
			
			addFileAccessTime(configFileName, modeFileTime);
    	}
    }
    
    
    private void setAgainProps(String configFile) {
    	
    	// Wrapper keys are the file name plus separator plus params, so a prefix match selects
    	// every wrapper created from this file. A reInit failure is printed and the loop continues
    	// with the remaining wrappers.
    	Enumeration enums = wrapperCache.keys();
    	String key = null;
    	CPVWrapper cpvw = null;
    	
    	while (enums.hasMoreElements()) {
    		key = (String)enums.nextElement();
    		if (key.startsWith(configFile)) {
    			cpvw = (CPVWrapper)wrapperCache.get(key);
    			
    			try {
    				cpvw.reInit();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		} 
    	}
    }

    
    
    CPVWrapper getCPVWrapper(String configFileName, String params) throws Exception {
    	
        CPVWrapper cpvw = null;

        init(configFileName);
        
        // For example, file "app.conf" and params "x" give "app.conf/x" where the separator is
        // "/".
        String key = configFileName + File.separator + params;
        
        cpvw = (CPVWrapper) wrapperCache.get(key);
        if (cpvw == null) {
        	
        	Properties cpvProps = getProperties(configFileName);
        	if (cpvProps == null) {
        		throw new Exception("an error occurred during loading config file.");
        	}
        	
            cpvw = new CPVWrapper(cpvProps, params);
            addCPVWrapper(key, cpvw);
        }
        
        return cpvw;
    }

}
