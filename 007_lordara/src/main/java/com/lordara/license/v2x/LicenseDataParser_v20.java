/*
 * Parses license text in an INI-like layout into a list of Product objects. A line starting with
 * "[" opens a product whose name is that line without its first and last characters. The lines
 * after it are name=value parameters until a line "!" or the end of input, and lines outside any
 * section are skipped. Each parameter goes to addProductParam, which matches the trimmed key
 * exactly. It sets or adds the matching Product field and ignores unknown keys. Malformed
 * parameter lines and unparseable dates raise LicenseException with INVALID_LICENSEFILE.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

class LicenseDataParser_v20 {
    public LicenseDataParser_v20() {}

    ArrayList parseProductList(String licensestring) throws LicenseException {
        ArrayList prdList = new ArrayList();
        LineNumberReader lnr =
                new LineNumberReader(new StringReader(licensestring));
        try {
            while (true) {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
                if (line.startsWith("[")) {
                    // Cuts the first and last character whatever they are, so "[COMMON]" gives
                    // "COMMON".
                    String productName = line.substring(1,
                            line.length() - 1);
                    Product product = new Product(productName);
                    while (true) {
                        String paramLine = lnr.readLine();
                        if (paramLine == null) {
                            break;
                        }
                        // A "!" line closes the section. Reaching end of input also closes it, and
                        // the product is still added.
                        if (paramLine.equals("!")) {
                            break;
                        }
                        // Splits at the first '=', so "grant.text=a=b" gives name "grant.text" and
                        // value "a=b". A line with no '=', including a blank line inside a
                        // section, makes the whole parse fail.
                        int sep = paramLine.indexOf("=");
                        if (sep == -1) {
                            throw new LicenseException(LicenseException.
                                    INVALID_LICENSEFILE, paramLine);
                        }
                        String name = paramLine.substring(0, sep);
                        String value = paramLine.substring(sep + 1,
                                paramLine.length());
                        addProductParam(product, name, value);
                    }
                    prdList.add(product);
                }
            }
        } catch (IOException e) {
            // A read failure is reported as the same invalid-file error as a malformed line.
            throw new LicenseException(LicenseException.
                    INVALID_LICENSEFILE, "정상적인 v20 라이센스 파일이 아닙니다");
        }
        return prdList;
    }
    private void addProductParam(Product product, String name, String value) throws
            LicenseException {
        // Both sides are trimmed, so " check.period = x " is read as key "check.period" and value
        // "x".
        final String namestr = name.trim();
        final String valuestr = value.trim();
        // issue.date
        if (namestr.equals("issue.date")) {
            KSDateFormat df = new KSDateFormat(
                    "yyyy.MM.dd_HH:mm:ss");
            // The value is either one timestamp in the pattern "yyyy.MM.dd_HH:mm:ss" or two joined
            // by '|'. The part before the first '|' becomes the issue date and the part after it
            // the last update.
            int sep = valuestr.indexOf("|");
            if (sep == -1) {
                try {
                    java.util.Date d = df.parse(valuestr);
                    product.setIssueDate(d);
                } catch (Exception e) {
                    throw new LicenseException(LicenseException.
                            INVALID_LICENSEFILE,
                            product.getName() + ".issue.date" +
                            "의 포맷이 잘못되었습니다.");
                }
            }
            else {
                try {
                    java.util.Date d = df.parse(valuestr.substring(0, sep));
                    product.setIssueDate(d);
                    d = df.parse(valuestr.substring(sep + 1,
                                                    valuestr.length()));
                    product.setLastUpdate(d);
                } catch (java.lang.Exception e) {
                    throw new LicenseException(LicenseException.
                            INVALID_LICENSEFILE,
                            product.getName() + ".issue.date" +
                            "의 포맷이 잘못되었습니다." +
                            e.getMessage());
                }
            }
        }
        else if (namestr.equals("grant.domain")) {
            // Single-valued keys like this overwrite, so when a key repeats, its last value wins.
            product.setGrantDomain(valuestr);
        }
        else if (namestr.equals("grant.service")) {
            product.setGrantService(valuestr);
        }
        else if (namestr.equals("grant.text")) {
            product.setGrantText(valuestr);
        }
        else if (namestr.equals("grant.info")) {
            product.setGrantInfo(valuestr);
        }
        else if (namestr.equals("check.period")) {
            product.setPeriod(valuestr);
        }
        else if (namestr.equals("check.ip.level")) {
            product.setIpCheckLevel(Product.toLevel(valuestr));
        }
        else if (namestr.equals("check.validdate.level")) {
            product.setValidDateCheckLevel(Product.toLevel(valuestr));
        }
        else if (namestr.equals("check.access.level")) {
            product.setAccessCheckLevel(Product.toLevel(valuestr));
        }
        else if (namestr.equals("block.access.level")) {
            product.setBlockCheckLevel(Product.toLevel(valuestr));
        }
        else if (namestr.equals("grant.ipaddress")) {
            // Unlike the setters, the grant and block list keys append, so a key may appear on
            // several lines.
            product.addGrantIP(valuestr);
        }
        else if (namestr.equals("grant.access")) {
            product.addGrantAccess(valuestr);
        }
        else if (namestr.equals("block.access")) {
            product.addBlockAccess(valuestr);
        }
        else if (namestr.equals("validdate.begin")) {
            // The begin date is stored with setBeforeDate and the end date below with
            // setAfterDate; both use the pattern "yyyy-MM-dd".
            KSDateFormat df = new KSDateFormat("yyyy-MM-dd");
            try {
                java.util.Date d = df.parse(valuestr);
                product.setBeforeDate(d);
            } catch (java.lang.Exception e) {
                throw new LicenseException(LicenseException.
                        INVALID_LICENSEFILE,
                        product.getName() + ".validdate.begin의 포맷이 잘못되었습니다.");
            }
        }
        else if (namestr.equals("validdate.end")) {
            KSDateFormat df = new KSDateFormat("yyyy-MM-dd");
            try {
                java.util.Date d = df.parse(valuestr);
                product.setAfterDate(d);
            } catch (java.lang.Exception e) {
                throw new LicenseException(LicenseException.
                        INVALID_LICENSEFILE,
                        product.getName() + ".validdate.end의 포맷이 잘못되었습니다.");
            }
        }
    }
}
