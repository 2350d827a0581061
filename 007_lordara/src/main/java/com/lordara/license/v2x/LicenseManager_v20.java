/*
 * Turns a license string into the products this host may use and creates a verifier for each
 * product on request. The constructor parses the text, applies the section named COMMON to every
 * other product, and keeps per name only the products that pass the host check. createVerifier
 * looks up one of those products, creates or reuses a PeriodChecker kept per product name, and
 * returns a LicenseVerifier_v203 built from both. The grant text of the product last passed to
 * createVerifier is kept in a static field shared by all instances.
 */
package com.lordara.license.v2x;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class LicenseManager_v20 extends LicenseManager {
    /**
     * Version text that LicenseDataWriter writes into the <version> block of every license it
     * produces.
     */
    static final String detailVersion = "2.0.6";
    Hashtable localProductList = null;
    Hashtable periodCheckers = null;
    static String grantText = null;

    public LicenseManager_v20(String licenseString) throws LicenseException {
        LicenseDataParser_v20 parser = new LicenseDataParser_v20();
        ArrayList prdList = parser.parseProductList(licenseString);
        commonWrap(prdList);
        localProductList = new Hashtable();
        hostFilter(prdList, localProductList);
        periodCheckers = new Hashtable();
    }

    /**
     * Requires a product named exactly "COMMON", or a LicenseException is thrown; if several
     * exist, the first is used. Every other product then calls its own commonWrap with that
     * section, so this must run before hostFilter.
     */
    void commonWrap(ArrayList prdList) throws LicenseException {
        Product common = null;
        for (int i = 0; i < prdList.size(); i++) {
            Product prod = (Product) prdList.get(i);
            if (prod.getName().equals("COMMON")) {
                common = prod;
                break;
            }
        }
        if (common == null) {
            throw new LicenseException(LicenseException.
                    INVALID_LICENSEFILE, "공통부가 없습니다");
        }
        Product prod;
        for (int i = 0; i < prdList.size(); i++) {
            prod = (Product) prdList.get(i);
            if (prod.getName().equals("COMMON")) {
                continue;
            }
            prod.commonWrap(common);
        }
    }

    void hostFilter(ArrayList prdList, Hashtable localProductList) throws
            LicenseException {
        for (int i = 0; i < prdList.size(); i++) {
            Product p = (Product) prdList.get(i);
            {
                if (p.getName().equals("COMMON")) {
                    continue;
                }
            }
            boolean nameOk = false;
            {
                List list = p.getGrantIPs();
                // A product with an IP check level other than 2 is kept without an address check.
                // Its first occurrence by name wins and later duplicates are skipped.
                if (p.getIpCheckLevel() != 2) {
                    if (localProductList.get(p.getName()) == null) {
                        localProductList.put(p.getName(), p);
                        nameOk = true;
                    }
                    continue;
                }
                if (list != null) {
                    for (Iterator it = list.iterator(); it.hasNext(); ) {
                        String ipstring = (String) it.next();
                        // One grant entry may list several addresses joined by '|', each with an
                        // optional '#' suffix that is cut off. For example "hostA#note|hostB"
                        // checks "hostA" and then "hostB".
                        StringTokenizer stok = new StringTokenizer(ipstring, "|");
                        while (stok.hasMoreTokens()) {
                            String ip = stok.nextToken();
                            int index = ip.indexOf("#");
                            if (index != -1) {
                                ip = ip.substring(0, index);
                            }
                            if (LocalSystem.isLocalHostAddress(ip)) {
                                // A product that matches this host replaces any earlier product
                                // with the same name, and the rest of its entries are not checked.
                                localProductList.put(p.getName(), p);
                                nameOk = true;
                                break;
                            }
                        }
                        if (nameOk) {
                            break;
                        }
                    }
                    if (!nameOk && p.getIpCheckLevel() != 2) {
                        localProductList.put(p.getName(), p);
                        nameOk = true;
                    }
                }
                else {
                    // A level-2 product with no grant list is kept if no product with its name is
                    // stored yet. One whose entries match no local address is not stored, so
                    // createVerifier rejects its name.
                    if (localProductList.get(p.getName()) == null) {
                        localProductList.put(p.getName(), p);
                        nameOk = true;
                    }
                }
            }
        }
    }

    /**
     * Synchronized because the shared period-checker map and the static grant text change on each
     * call. Only names that survived hostFilter are accepted.
     */
    protected synchronized LicenseVerifier createVerifier(String productName) throws
            LicenseException {
        Product p = (Product) localProductList.get(productName);
        if (p == null) {
            throw new LicenseException(LicenseException.INVALID_PRODUCT,
                    productName + " (은)는 본 호스트에 허용된 라이센스 제품이 아닙니다.");
        }
        PeriodChecker periodChecker = (PeriodChecker) periodCheckers.get(
                productName);
        // Each product name gets one PeriodChecker, made from its period text or default
        // arguments, and every later verifier for that name shares it.
        if (periodChecker == null) {
            String periodStr = p.getPeriod();
            if (periodStr == null) {
                periodChecker = new PeriodChecker(1, -1);
            }
            else {
                periodChecker = new PeriodChecker(periodStr);
            }
            periodCheckers.put(productName, periodChecker);
        }
        // Overwrites the static text for every instance, so getGrantText reports the product of
        // the most recent call on any manager.
        grantText = p.getGrantText();
        LicenseVerifier verifier = new LicenseVerifier_v203(p, periodChecker);
        return verifier;
    }

    public static String getGrantText() {
        return grantText;
    }
}
