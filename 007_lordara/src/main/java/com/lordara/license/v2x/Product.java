/*
 * Holds the license settings for one product: name, issue and last-update dates, grant text
 * fields, a check period code, four check levels, and the address, date-range and access rules
 * they govern. Setters and list editors fill it, toString writes it out as a "[name]" header
 * followed by "key = value" lines, and commonWrap fills any unset field from a shared product.
 * Unset means null for objects and CHECK_LEVEL_NULL for levels. A list becomes null again when its
 * last entry is removed, so toString and commonWrap both treat an emptied list as absent. equals,
 * copyClone and set each cover every field.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Product {
  /**
   * NULL marks a level as unset and differs from NONE: toString omits an unset level, and
   * commonWrap replaces only unset levels, so an explicit none is kept.
   */
  final static int CHECK_LEVEL_NULL  = -1;
  final static int CHECK_LEVEL_NONE  = 0;
  final static int CHECK_LEVEL_ALERT = 1;
  final static int CHECK_LEVEL_BLOCK = 2;

  private String productName  = null;
  private Date   creationDate = null;
  private Date   lastUpdate   = null;
  private String grantDomain  = null;
  private String grantService = null;
  private String grantText    = null;
  private String grantInfo    = null;
  private String period       = null;
  private int    IP_CHECK_LEVEL        = CHECK_LEVEL_NULL;
  private int    VALIDDATE_CHECK_LEVEL = CHECK_LEVEL_NULL;
  private int    ACCESS_CHECK_LEVEL    = CHECK_LEVEL_NULL;
  private int    BLOCK_CHECK_LEVEL     = CHECK_LEVEL_NULL;
  private ArrayList grantIPs       = null;
  private Date   grantBeforeDate = null;
  private Date   grantAfterDate  = null;
  private ArrayList grantAccess    = null;
  private ArrayList blockAccess    = null;

  Product(String name) { setName(name); }

  void setName(String name)
  {
    productName = name;
  }

  /**
   * Writes the same field as setGrantInfo; getInfo and getGrantInfo both read it back.
   */
  void setInfo(String info) {
    grantInfo = info;
  }

  void setIssueDate(Date dt) {
    creationDate = dt;
  }
  
  void setLastUpdate(Date dt) {
    lastUpdate = dt;
  }

  void setGrantDomain(String domain)
  {
    grantDomain = domain;
  }

  void setGrantService(String service)
  {
    grantService = service;
  }

  void setGrantText(String text)
  {
    grantText = text;
  }

  void setGrantInfo(String info)
  {
    grantInfo = info;
  }
  
  void setPeriod(String timing)
  {
    period = timing;
  }

  void setIpCheckLevel(int check)
  {
    IP_CHECK_LEVEL = check;
  }

  void setValidDateCheckLevel(int check)
  {
    VALIDDATE_CHECK_LEVEL = check;
  }

  void setAccessCheckLevel(int check)
  {
    ACCESS_CHECK_LEVEL = check;
  }

  void setBlockCheckLevel(int check)
  {
    BLOCK_CHECK_LEVEL = check;
  }
  
  void setGrantIPs(ArrayList ipPatterns)
  {
    // The list is copied, so later changes to the caller's list don't reach this product, though
    // the elements are shared; a null argument throws NullPointerException, and an empty list is
    // stored as given rather than as null.
    grantIPs = (ArrayList) ipPatterns.clone();
  }

  void addGrantIP(String ipPattern) {
    // The list is created on first use, and duplicates are allowed, so a pattern added twice is
    // also printed twice.
    if (grantIPs == null)
      grantIPs = new ArrayList();
    grantIPs.add(ipPattern);
  }
  
  void modifyGrantIP(String origIp, String newIp) {
    if (grantIPs == null)
      return;
    // If origIp is absent, indexOf gives -1 and set throws IndexOutOfBoundsException; only the
    // first equal entry is replaced.
    int idx = grantIPs.indexOf(origIp);
    grantIPs.set(idx, newIp);
  }
  
  void removeGrantIP(String ip) {
    if (grantIPs != null) {
      // Removes only the first equal entry; an emptied list is reset to null so it counts as
      // unset, which lets commonWrap fill it again from the shared product.
      grantIPs.remove(ip);
      if (grantIPs.size() == 0)
        grantIPs = null;
    }
  }
  
  void removeGrantIP() {
    grantIPs = null;
  }

  
  void setBeforeDate(Date beforeDate)
  {
    grantBeforeDate = beforeDate;
  }

  void setAfterDate(Date afterDate)
  {
    grantAfterDate = afterDate;
  }


  void setGrantAccess(ArrayList access)
  {
    grantAccess = (ArrayList) access.clone();
  }

  void addGrantAccess(String access)
  {
    if (grantAccess == null)
      grantAccess = new ArrayList();
    grantAccess.add(access);
  }
  
  void modifyGrantAccess(String origAccess, String newAccess)
  {
    if (grantAccess == null)
      return;
    
    // Same rule as modifyGrantIP: an entry that is not present makes set throw
    // IndexOutOfBoundsException.
    int idx = grantAccess.indexOf(origAccess);
    grantAccess.set(idx, newAccess);
  }
  
  void removeGrantAccess(String access) {
    if (grantAccess != null) {
      grantAccess.remove(access);
      if (grantAccess.size() == 0)
        grantAccess = null;
    }
  }
  
  void removeGrantAccess() {
    grantAccess = null;
  }

  
  void setBlockAccess(ArrayList access)
  {
    blockAccess = (ArrayList) access.clone();
  }

  void addBlockAccess(String access)
  {
    if (blockAccess == null)
      blockAccess = new ArrayList();
    blockAccess.add(access);
  }
  
  void modifyBlockAccess(String origAccess, String newAccess)
  {
    if (blockAccess == null)
      return;
    
    int idx = blockAccess.indexOf(origAccess);
    blockAccess.set(idx, newAccess);
  }
  
  void removeBlockAccess(String access)
  {
    if (blockAccess != null) {
      blockAccess.remove(access);
      if (blockAccess.size() == 0)
        blockAccess = null;
    }
  }

  void removeBlockAccess()
  {
    blockAccess = null;
  }

  
  String getName()
  {
    return productName;
  }

  String getInfo()
  {
    return grantInfo;
  }
  
  Date getIssueDate() {
    return creationDate;
  }
  
  Date getLastUpdate() {
    return lastUpdate;
  }
  
  String getGrantDomain()
  {
    return grantDomain;
  }

  String getGrantService()
  {
    return grantService;
  }

  String getGrantText()
  {
    return grantText;
  }

  String getGrantInfo()
  {
    return grantInfo;
  }

  String getPeriod()
  {
    return period;
  }

  int getIpCheckLevel()
  {
    return IP_CHECK_LEVEL;
  }

  int getValidDateCheckLevel()
  {
    return VALIDDATE_CHECK_LEVEL;
  }

  int getAccessCheckLevel()
  {
    return ACCESS_CHECK_LEVEL;
  }

  int getBlockCheckLevel()
  {
    return BLOCK_CHECK_LEVEL;
  }
  
  /**
   * Returns the internal list itself, so changes made through it alter this product and skip the
   * empty-to-null rule of the remove methods.
   */
  List getGrantIPs()
  {
    return grantIPs;
  }

  Date getBeforeDate()
  {
    return grantBeforeDate;
  }

  Date getAfterDate()
  {
    return grantAfterDate;
  }

  List getGrantAccess()
  {
    return grantAccess;
  }

  List getBlockAccess()
  {
    return blockAccess;
  }

  /**
   * Matching is exact and case-sensitive, so "Block" or any other unknown text maps to
   * CHECK_LEVEL_NULL, just as null does.
   */
  static int toLevel(String level)
  {
    if (level == null)
      return CHECK_LEVEL_NULL;
    else if (level.equals("none"))
      return CHECK_LEVEL_NONE;
    else if (level.equals("alert"))
      return CHECK_LEVEL_ALERT;
    else if (level.equals("block"))
      return CHECK_LEVEL_BLOCK;
    
    return CHECK_LEVEL_NULL;
  }

  protected static String levelString(int level) {
    // An out-of-range level keeps this default and prints as "none", while CHECK_LEVEL_NULL gives
    // null; for the values -1 to 2 this is the inverse of toLevel.
    String levelStr = "none";
    switch (level) {
    case CHECK_LEVEL_NULL:
      levelStr = null;
      break;
    case CHECK_LEVEL_NONE:
      levelStr = "none";
      break;
      
    case CHECK_LEVEL_ALERT:
      levelStr = "alert";
      break;
      
    case CHECK_LEVEL_BLOCK:
      levelStr = "block";
      break;
      
    default:
      break;   
    }
    
    return levelStr;    
  }
  
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("[" + getName() + "]\n");

    // A date line is written only when an issue date exists, as "issue|update" in
    // yyyy.MM.dd_HH:mm:ss form; a last update without an issue date is not written at all.
    if (getIssueDate() != null) {
      KSDateFormat ksdt = new KSDateFormat("yyyy.MM.dd_HH:mm:ss");
      String dateStr = ksdt.format(getIssueDate());
      if (getLastUpdate() != null)
    	  dateStr = dateStr + "|" + ksdt.format(getLastUpdate());
      result.append("issue.date = " + dateStr);
      result.append("\n");      
    }
    if (getGrantDomain() != null) {
      result.append("grant.domain = " + getGrantDomain());
      result.append("\n");      
    }
    if (getGrantService() != null) {
      result.append("grant.service = " + getGrantService());
      result.append("\n");      
    }
    if (getGrantText() != null) {
      result.append("grant.text = " + getGrantText());
      result.append("\n");      
    }
    // getInfo reads grantInfo, so this line is grant.info whichever of the two setters filled it.
    if (getInfo() != null) {
      result.append("grant.info = " + getInfo());
      result.append("\n");      
    }

    if (getPeriod() != null) {
      result.append("check.period = "+getPeriod());
      result.append("\n");
    }

    if (getIpCheckLevel() != CHECK_LEVEL_NULL) {
      result.append("check.ip.level = " + levelString(getIpCheckLevel()));
      result.append("\n");
    }
    // Each pattern gets its own repeated grant.ipaddress line, in list order; an empty list writes
    // nothing.
    if (getGrantIPs() != null && getGrantIPs().size() > 0) {
      String[] ips = new String[getGrantIPs().size()];          
      getGrantIPs().toArray(ips);          
      for (int i = 0; i < ips.length; i++) {
        result.append("grant.ipaddress = " + ips[i]);
        result.append("\n");
      }
    }

    if (getValidDateCheckLevel() != CHECK_LEVEL_NULL) {
      result.append("check.validdate.level = " + levelString(getValidDateCheckLevel()));
      result.append("\n");
    }
    // The before date is written under validdate.begin and the after date under validdate.end,
    // both as yyyy-MM-dd, so the time of day is dropped.
    if (getBeforeDate() != null) {
      KSDateFormat ksdt = new KSDateFormat("yyyy-MM-dd");
      String dateStr = ksdt.format(getBeforeDate());
      result.append("validdate.begin = " + dateStr);
      result.append("\n");
    }
    if (getAfterDate() != null) {
      KSDateFormat ksdt = new KSDateFormat("yyyy-MM-dd");
      String dateStr = ksdt.format(getAfterDate());
      result.append("validdate.end = " + dateStr);
      result.append("\n");
    }

    if (getAccessCheckLevel() != CHECK_LEVEL_NULL) {
      result.append("check.access.level = " + levelString(getAccessCheckLevel()));
      result.append("\n");
    }
    if (getGrantAccess() != null && getGrantAccess().size() > 0) {
      String [] access = new String[getGrantAccess().size()];
      getGrantAccess().toArray(access);          
      for (int i = 0; i < access.length; i++) {
        result.append("grant.access = " + access[i]);
        result.append("\n");
      }
    }

    if (getBlockCheckLevel() != CHECK_LEVEL_NULL) {
      result.append("block.access.level = " + levelString(getBlockCheckLevel()));
      result.append("\n");
    }
    
    if (getBlockAccess() != null && getBlockAccess().size() > 0) {
      String [] access = new String[getBlockAccess().size()];
      getBlockAccess().toArray(access);          
      for (int i = 0; i < access.length; i++) {
        result.append("block.access = " + access[i]);
        result.append("\n");
      }
    }
    return result.toString();
  }

  // wrap if field value is empty
  public void commonWrap(Product allProduct)
  {
    // change field none value to all value
    if (grantDomain == null && allProduct.grantDomain != null)
      grantDomain = allProduct.grantDomain;

    // productName, creationDate and lastUpdate are never taken from the shared product; every
    // other field is inherited only while it is still unset here.
    if (grantService == null && allProduct.grantService != null)
      grantService = allProduct.grantService;

    if (grantText == null && allProduct.grantText != null)
      grantText = allProduct.grantText;

    if (grantInfo == null && allProduct.grantInfo != null)
      grantInfo = allProduct.grantInfo;

    if (period == null && allProduct.period != null)
      period    = allProduct.period;

    // Only CHECK_LEVEL_NULL is replaced, so a product that states none keeps none even when the
    // shared product says block.
    if (IP_CHECK_LEVEL == CHECK_LEVEL_NULL &&
        allProduct.IP_CHECK_LEVEL != CHECK_LEVEL_NULL)
      IP_CHECK_LEVEL = allProduct.IP_CHECK_LEVEL;

    if (VALIDDATE_CHECK_LEVEL == CHECK_LEVEL_NULL && 
        allProduct.VALIDDATE_CHECK_LEVEL != CHECK_LEVEL_NULL)
      VALIDDATE_CHECK_LEVEL = allProduct.VALIDDATE_CHECK_LEVEL;

    if (ACCESS_CHECK_LEVEL == CHECK_LEVEL_NULL && 
        allProduct.ACCESS_CHECK_LEVEL != CHECK_LEVEL_NULL)
      ACCESS_CHECK_LEVEL = allProduct.ACCESS_CHECK_LEVEL;

    if (BLOCK_CHECK_LEVEL == CHECK_LEVEL_NULL && 
        allProduct.BLOCK_CHECK_LEVEL != CHECK_LEVEL_NULL)
      BLOCK_CHECK_LEVEL = allProduct.BLOCK_CHECK_LEVEL;


    // Lists are copied, so adding to or removing from either product's list later leaves the other
    // unchanged; a list set to empty is non-null and is therefore kept, not inherited.
    if (grantIPs == null && allProduct.grantIPs != null)
      grantIPs = (ArrayList)allProduct.grantIPs.clone();

    if (grantAccess == null && allProduct.grantAccess != null)
      grantAccess = (ArrayList)allProduct.grantAccess.clone();

    if (blockAccess == null && allProduct.blockAccess != null)
      blockAccess = (ArrayList)allProduct.blockAccess.clone();


    // Dates are cloned because Date is mutable; sharing one instance would let setTime on either
    // product change both.
    if (grantBeforeDate == null && allProduct.grantBeforeDate != null)
      grantBeforeDate = (Date)allProduct.grantBeforeDate.clone();

    if (grantAfterDate == null && allProduct.grantAfterDate != null)
      grantAfterDate  = (Date)allProduct.grantAfterDate.clone();
  }

   
  public boolean equals(Object o) {
	  if (o instanceof Product) {  
		  Product p = (Product)o;
		  
		  // All seventeen fields must match, name and dates included, so two products that differ
		  // only in last update are unequal.
		  if (!isEqual(p.productName, productName) )
			  return false;
  	  if (!isEqual(p.creationDate, creationDate) )
  		  return false;
  	  if (!isEqual(p.lastUpdate, lastUpdate) )
  		  return false;
		  if (!isEqual(p.grantDomain, grantDomain) )
			  return false;
      if (!isEqual(p.grantService, grantService) )
    	  return false;
      if (!isEqual(p.grantText, grantText) )
    	  return false;
      if (!isEqual(p.grantInfo, grantInfo) )
    	  return false;
      if (!isEqual(p.period, period) )
    	  return false;
      if (!isEqual(p.grantIPs, grantIPs) )
    	  return false;
      if (!isEqual(p.grantBeforeDate, grantBeforeDate) )
    	  return false;
      if (!isEqual(p.grantAfterDate, grantAfterDate) )
    	  return false;
      if (!isEqual(p.grantAccess, grantAccess) )
    	  return false;
      if (!isEqual(p.blockAccess, blockAccess) )
    	  return false;
      if (p.IP_CHECK_LEVEL != IP_CHECK_LEVEL)
    	  return false;
      if (p.VALIDDATE_CHECK_LEVEL != VALIDDATE_CHECK_LEVEL)
    	  return false;
      if (p.ACCESS_CHECK_LEVEL != ACCESS_CHECK_LEVEL)
    	  return false;
      if (p.BLOCK_CHECK_LEVEL != BLOCK_CHECK_LEVEL)
    	  return false;
      
      return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Both null counts as equal and exactly one null as unequal; past this point both values are
   * non-null.
   */
  private boolean isEqual(Object o1, Object o2) {
  	if (o1 == null && o2 != null) {
  		return false;
  	} else if (o1 != null && o2 == null) {
  		return false;
  	} else if (o1 == null && o2 == null) {
  		return true;
  	}
  	
  	// Dates compare by instant through compareTo, so two distinct Date objects for the same
  	// millisecond are equal.
  	if (o1 instanceof Date) {
  		if (((Date)o1).compareTo((Date)o2) == 0)
  			return true;
  		
  		return false;
  	} else if (o1 instanceof ArrayList) {
  		ArrayList l1 = (ArrayList)o1;
  		ArrayList l2 = (ArrayList)o2;
  		
  		// Lists must match in size and then element by element in order, so [a, b] and [b, a]
  		// differ.
  		if (l1.size() != l2.size())
  			return false;
  		
  		for (int inx = 0;inx < l1.size();inx++) {
  			Object ll1 = l1.get(inx);
  			Object ll2 = l2.get(inx);
  			
  			if (!ll1.equals(ll2))
  				return false;
  		}
  		
  		return true;
  	} else {
  		if (o1 != null) {
    		if (o1.equals(o2))
        	return true;
  		}
  		return false;
  	}
  }
  
  // Make exact copy
  public Product copyClone() {
	  // Lists and dates get new copies while strings and list elements are shared; the copy's
	  // lists and dates can be edited without touching the source.
	  Product p = new Product(getName());
	  p.productName = productName;
	  p.creationDate = (creationDate != null) ? (Date)creationDate.clone() : null;
	  p.lastUpdate   = (lastUpdate != null) ? (Date)lastUpdate.clone() : null;
	  p.grantDomain = grantDomain;
	  p.grantService = grantService;
	  p.grantText = grantText;
	  p.grantInfo = grantInfo;
	  p.period = period;
	  p.IP_CHECK_LEVEL = IP_CHECK_LEVEL;
	  p.VALIDDATE_CHECK_LEVEL = VALIDDATE_CHECK_LEVEL;
	  p.ACCESS_CHECK_LEVEL = ACCESS_CHECK_LEVEL;
	  p.BLOCK_CHECK_LEVEL = BLOCK_CHECK_LEVEL;
	  p.grantIPs = (grantIPs != null) ? (ArrayList)grantIPs.clone() : null;
	  p.grantBeforeDate = (grantBeforeDate != null) ? (Date)grantBeforeDate.clone() : null;
	  p.grantAfterDate  = (grantAfterDate != null) ? (Date)grantAfterDate.clone() : null;
	  p.grantAccess = (grantAccess != null) ? (ArrayList)grantAccess.clone() : null;
	  p.blockAccess = (blockAccess != null) ? (ArrayList)blockAccess.clone() : null;
		return p;	  
  }
  
  
  // Make exact copy
  public void set(Product p) {
	  // Overwrites every field with p's values, nulls included, so anything set here but unset in
	  // p is cleared; unlike commonWrap it also takes p's name and dates.
	  productName = p.productName;
	  creationDate = (p.creationDate != null) ? (Date)p.creationDate.clone() : null;
	  lastUpdate   = (p.lastUpdate != null) ? (Date)p.lastUpdate.clone() : null;
	  grantDomain = p.grantDomain;
	  grantService = p.grantService;
	  grantText = p.grantText;
	  grantInfo = p.grantInfo;
	  period = p.period;
	  IP_CHECK_LEVEL = p.IP_CHECK_LEVEL;
	  VALIDDATE_CHECK_LEVEL = p.VALIDDATE_CHECK_LEVEL;
	  ACCESS_CHECK_LEVEL = p.ACCESS_CHECK_LEVEL;
	  BLOCK_CHECK_LEVEL = p.BLOCK_CHECK_LEVEL;
	  grantIPs = (p.grantIPs != null) ? (ArrayList)p.grantIPs.clone() : null;
	  grantBeforeDate = (p.grantBeforeDate != null) ? (Date)p.grantBeforeDate.clone() : null;
	  grantAfterDate  = (p.grantAfterDate != null) ? (Date)p.grantAfterDate.clone() : null;
	  grantAccess = (p.grantAccess != null) ? (ArrayList)p.grantAccess.clone() : null;
	  blockAccess = (p.blockAccess != null) ? (ArrayList)p.blockAccess.clone() : null;
  }
}
