/*
 * Turns a '$'-separated response text into a table of field values keyed by position, and resolves
 * field names to those positions through name arrays chosen per request code. A parser built with
 * response text parses it at once. A parser built with only a request code is first given a common
 * part and a looped data part through setLoopData, which splits the data into length-prefixed
 * records; each record is then parsed by setRecord before values are read. Name lookup depends on
 * state set while parsing: the result code, the request code given to the constructor and, for
 * request code 52, an inquiry type code. The version in IniOPPRA chooses between older and newer
 * name layouts, and its bundle settings can replace message fields with resource bundle text.
 */
package com.lordara.oppra.util;

import com.lordara.inibase.logger.Logger;
import com.lordara.oppra.IniOPPRA;
import com.lordara.oppra.IniOPPRAInfo;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.MissingResourceException;

/**
 * Int constructors pair with getIndex and getCodeData, which switch on ReqCode. String
 * constructors pair with getStrIndex and getStrCodeData, which call methods on ReqCodestr and so
 * need it set. The String-plus-data constructor fixes ReqCode at 20, so the int lookups on such a
 * parser always use the 20/25/28 layouts.
 */
public class OppraMessageDataParser {

    /**
     * Maps an Integer field position to its String value: position 0 is the first four characters,
     * 1 is the result code, and each later '$' token takes the next position. Only the data
     * constructors and setRecord create it, so it stays null until one of them runs.
     */
    public Hashtable hMsgData = null;
    /**
     * Text being parsed. setCodeData rereads characters 4 to 7 of it when filling position 2, so
     * it must hold the same text that is passed to parse.
     */
    public String msg = null;
    public int type = 0;
    public String commonPart = "";
    public String dataPart = "";

    /**
     * Numeric request code that getIndex and the int lookups switch on; parse also compares it
     * with 52 to capture the inquiry type.
     */
    int ReqCode;
    /**
     * Request code as text. It also covers codes with letters, such as A2, B0 and C5, which only
     * the String lookup methods map.
     */
    String ReqCodestr = null;
    /**
     * Three characters taken from characters 4 to 7 of the first token. "000" selects the normal
     * layout, "999" the shared MSG999 layout, and any other value the per-code error layout. Null
     * until parse runs.
     */
    String ResCode = null;

    /**
     * Records cut from dataPart by getRecords. Each still starts with its four-character length,
     * so parse can split it exactly like a full response.
     */
    public String[] loops = null;

    Logger logger = Logger.getLogger(this.getClass().getName());

    // 요청코드 52 응답의 조회구분코드 (MSG53_1_V / MSG53_2_V 선택)
    private String inquiryTypeCode = "1";

    /**
     * Each array lists field names in the order the values arrive, so a name's array position is
     * its key in hMsgData. RESLEN and RESCODE both come from the first token, so an array has one
     * more entry than the message has tokens. Arrays ending in _V serve result "000", _I serve the
     * other results, and _old arrays apply when the version is below 5.
     */
    public final static String[] MSG21_V = { "RESLEN", "RESCODE", "RESMSG", "REFNUM", "APPCODE", "REGDATE", "REGNO" };
    /**
     * Most _I layouts, MSG53_I excepted, put the detail code at position 3 and its message at 4;
     * these are the two slots that parse for version 5 and above treats specially.
     */
    public final static String[] MSG21_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };
    /**
     * Like MSG91_V_old, this ends with a code and a message followed by two more fields. Parse for
     * versions below 5 finds the code as the fourth field from the end and the message as the
     * third, counting from the end rather than the front.
     */
    public final static String[] MSG21_V_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "AID", "REGDATE", "REGSERIAL", "ORGNAME", "DETAILNAME", "USERID",
            "REGNO", "CERTPOLICY", "REFNUM", "APPCODE", "ROOTCERTHASH", "INICODE", "INIMSG", "INIREFNUM", "INIAPPCODE" };
    public final static String[] MSG21_I_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "AID", "REGDATE", "REGSERIAL", "REGNO" };

    public final static String[] MSG41_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG41_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG41_V_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "AID", "CERTPOLICY", "CERTSERIAL", "SERVICEGUBUN", "INICODE",
            "INIMSG", "INIREFNUM", "INIAPPCODE" };

    public final static String[] MSG41_I_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "AID", "CERTPOLICY", "CERTSERIAL", "SERVICEGUBUN" };

    public final static String[] MSG51_V = { "RESLEN", "RESCODE", "RESMSG", "CACODE", "MANAGERID", "CERTPOLICY", "CERTSERIAL", "USERID", "SUBJECTDN", "IDNO",
            "SVDATE", "EVDATE", "CERTSTATUS", "TOTALRECORDNUM", "CURRENTRECORNUM" };

    public final static String[] MSG51_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG51_V_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "AID", "CERTPOLICY", "CERTSERIAL", "USERID", "SUBJECTDN", "REGNO",
            "SVDATE", "EVDATE", "CERTSTATUS", "TOTALRECORDNUM", "CURRENTRECORNUM", "INICODE", "INIMSG", "INIREFNUM", "INIAPPCODE" };

    public final static String[] MSG51_I_old = { "RESLEN", "RESCODE", "RESMSG" };

    /**
     * Position 5, INQUIRYTYPECODE, is the value parse stores in inquiryTypeCode for request code
     * 52.
     */
    public final static String[] MSG53_1_V = { "RESLEN", "RESCODE", "RESMSG", "REGDATE", "REGORGCODE", "INQUIRYTYPECODE", "OU_NAME", "CN_NAME", "USERID", "IDNO",
            "CERTPOLICY", "REFNUM", "APPCODE", "ROOTCERTHASH" };

    public final static String[] MSG53_2_V = { "RESLEN", "RESCODE", "RESMSG", "REGDATE", "REGORGCODE", "INQUIRYTYPECODE", "EVDATE", "CERTPOLICY", "CERTSERIAL",
            "EVTYPECODE", "NOTBEFORE", "NOTAFTER", "IDNO", "DN_NAME" };

    public final static String[] MSG53_I = { "RESLEN", "RESCODE", "RESMSG" };

    /**
     * Empty, so below version 5 every name lookup on a successful 52 response finds nothing and
     * falls back to position 0.
     */
    public final static String[] MSG53_V_old = new String[0];
    public final static String[] MSG53_I_old = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG55_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG55_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG81_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG81_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG81_V_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "CERTPOLICY", "REGNO", "USERID" };

    public final static String[] MSG81_I_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "CERTPOLICY", "REGNO", "USERID" };

    public final static String[] MSG83_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG83_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG83_V_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "CERTPOLICY", "REGNO", "USERID" };

    public final static String[] MSG83_I_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "CERTPOLICY", "REGNO", "USERID" };

    public final static String[] MSG91_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG91_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG91_V_old = { "RESLEN", "RESCODE", "RESMSG", "REGORGCODE", "AID", "CERTPOLICY", "CERTSERIAL", "USERID", "USERDN", "REGNO",
            "SVDATE", "EVDATE", "CERTSTATUS", "TOTRECORDNUM", "RECORDNO", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };

    public final static String[] MSG91_I_old = { "RESLEN", "RESCODE", "RESMSG", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };

    public final static String[] MSG93_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG93_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG93_V_old = { "RESLEN", "RESCODE", "RESMSG", "CERTSERIAL", "USERID", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };

    public final static String[] MSG93_I_old = { "RESLEN", "RESCODE", "RESMSG", "CERTSERIAL", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };

    public final static String[] MSG95_V = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2" };

    public final static String[] MSG95_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2" };

    public final static String[] MSG95_V_old = { "RESLEN", "RESCODE", "RESMSG", "DELTYPE", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };

    public final static String[] MSG95_I_old = { "RESLEN", "RESCODE", "RESMSG", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };

    public final static String[] MSG99_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG99_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG99_V_old = { "RESLEN", "RESCODE", "RESMSG", "DELTYPE", "CERTPOLICY", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };

    public final static String[] MSG99_I_old = { "RESLEN", "RESCODE", "RESMSG", "INICODE", "INIMSG", "OPTIONAL1", "OPTIONAL2" };
    //for error - 999
    public final static String[] MSG999 = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2" };

    public final static String[] MSGA3_V = { "RESLEN", "RESCODE", "RESMSG", "CACODE", "BANKGUBUN", "CERTCODE", "CERTSERIAL", "USERID", "TIMEID",
            "SUBJECTDN", "IDNO", "SVDATE", "EVDATE", "CERTSTATUS", "TOTALRECORDNUM", "CURRENTRECORNUM" };
    public final static String[] MSGA3_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSGA5_V = { "RESLEN", "RESCODE", "RESMSG", "SERVICEPROVIDER", "CACODE", "CERTCODE", "ISSUENUM" };
    public final static String[] MSGA5_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSGA7_V = { "RESLEN", "RESCODE", "RESMSG" };
    public final static String[] MSGA7_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };
    public final static String[] MSG926_I = { "RESLEN", "RESCODE", "RESMSG", "ORGCODE", "AID", "REGDATE", "REGSERIAL", "REGNO", "ADDRESCODE", "ADDRESMSG",
            "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG59_V = { "RESLEN", "RESCODE", "RESMSG", "CACODE", "MANAGERID", "CERTPOLICY", "CERTSERIAL", "USERID", "SUBJECTDN", "IDNO",
            "SVDATE", "EVDATE", "CERTSTATUS", "SECURITYTOKEN", "RANAME", "TOTALRECORDNUM", "CURRENTRECORNUM" };
    public final static String[] MSG59_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG45_V = { "RESLEN", "RESCODE", "RESMSG", "RESTRICT", "RESTRICTCA", "RESTRICTREGDATE", "REGSTATUSCODE", "REGDATE", "REGRANAME",
            "CERTCODE", "USERID", "TOTALRECORDNUM", "CURRENTRECORNUM", "BANKINGID" };
    public final static String[] MSG45_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSG47_V = { "RESLEN", "RESCODE", "RESMSG" };

    public final static String[] MSG47_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSGB1_V = { "RESLEN", "RESCODE", "RESMSG", "DECDATA" };

    public final static String[] MSGB1_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSGB3_V = { "RESLEN", "RESCODE", "RESMSG", "ENCDATA" };

    public final static String[] MSGB3_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    public final static String[] MSGC1_V = { "RESLEN", "RESCODE", "RESMSG", "CERTDATA" };

    public final static String[] MSGC1_I = { "RESLEN", "RESCODE", "RESMSG", "ADDRESCODE", "ADDRESMSG", "RESERVE1", "RESERVE2", "RESERVE3", "RESERVE4" };

    /**
     * Creates no table and parses no text. Use it with setLoopData and then setRecord before
     * reading any value.
     */
    public OppraMessageDataParser(int ReqCode) {
        this.ReqCode = ReqCode;
    }

    /**
     * Parses data at once. ReqCodestr stays null, so read values through getCodeData, not
     * getStrCodeData.
     */
    public OppraMessageDataParser(int ReqCode, String data) {
        this.msg = data;
        this.ReqCode = ReqCode;
        hMsgData = new Hashtable();
        parse(msg);
    }

    /**
     * ReqCode stays 0 and no table exists yet, so read values through getStrCodeData after
     * setRecord.
     */
    public OppraMessageDataParser(String ReqCode) {
        this.ReqCodestr = ReqCode;
    }

    /**
     * Parses data at once with ReqCode fixed to 20, whatever code string is passed. getStrIndex
     * still uses the passed code, and parse checks ReqCodestr to detect 52.
     */
    public OppraMessageDataParser(String ReqCode, String data) {
        this.ReqCode = 20;
        this.msg = data;
        this.ReqCodestr = ReqCode;
        hMsgData = new Hashtable();
        parse(msg);
    }

    /**
     * Splits dataPart into loops immediately. commonPart must carry a three-digit record count at
     * characters 17 to 19.
     */
    public void setLoopData(String commonPart, String dataPart) {
        this.commonPart = commonPart;
        this.dataPart = dataPart;
        getRecords();
    }

    /**
     * Walks the '$' tokens and stores each one at the next position through setCodeData, which
     * needs hMsgData to exist first. The first token must have at least seven characters: the
     * first four go to position 0, the next three become ResCode at position 1, and anything after
     * the seventh is not stored. Example: "0123000$OK$X" stores "0123" at 0, "000" at 1, "OK" at 2
     * and "X" at 3, with position 2 subject to bundle replacement.
     */
    public void parse(String record) {
        String sValue = null;
        SimpleStringTokenizer token = new SimpleStringTokenizer(record, "$");

        // Below version 5, the code and message are located by distance from the end, because the
        // old layouts differ in length ahead of those fields.
        if (Integer.parseInt(IniOPPRA.version) < 5) {
            int inum = 0;
            // The total token count is needed up front to measure each token's distance from the
            // end.
            int tot = token.countToken();
            int tot1 = 0;
            String inirescode = null;

            while (token.hasMoreTokens()) {
                sValue = token.nextToken();
                // tot1 is the number of fields from this one to the last, inclusive. Example: 18
                // tokens make 19 fields as in MSG21_V_old; INICODE at position 15 gives tot1 = 18
                // - 15 + 1 = 4, and INIMSG at 16 gives 3.
                tot1 = tot - inum + 1;
                if (tot1 == 4) {
                    inirescode = sValue;
                }

                // inum is advanced inside this branch as well as at the end of the loop, so the
                // second token lands at position 2.
                if (inum == 0) {
                    setCodeData(inum, sValue.substring(0, 4));
                    inum++;
                    ResCode = sValue.substring(4, 7);
                    setCodeData(inum, ResCode);
                } else {
                    setCodeData(inum, sValue);
                }

                // The inum > 1 check matters for a two-token message: its first token also has
                // tot1 equal to 3, and without the check it would overwrite ResCode at position 1.
                if (tot1 == 3 && inum > 1) {
                    // In bundle mode, the message slot already stored above is overwritten with
                    // the text found under "IniRA_" plus the code captured at tot1 == 4.
                    if (IniOPPRA.bundleMode.equalsIgnoreCase("true")) {
                        if (IniOPPRA.bundle == null) {
                            logger.debug("OPPRA Message(ResourceBundle) is NULL");
                        }

                        try {
                            sValue = IniOPPRA.getBundleString("IniRA_" + inirescode);
                            setCodeData(inum, sValue);
                        } catch (MissingResourceException me) {
                            // If the specific key throws MissingResourceException, the generic
                            // "IniRA_1000" entry is used instead.
                            sValue = IniOPPRA.getBundleString("IniRA_1000");
                            setCodeData(inum, sValue);
                        }
                    } else {
                        setCodeData(inum, sValue);
                    }
                }
                inum++;
            }
        } else {
            // Version 5 and above read fixed positions from the front: position 3 is kept as the
            // detail code and position 4 is its message.
            int inum = 0;
            String IniResCode = null;
            while (token.hasMoreTokens()) {
                sValue = token.nextToken();
                // Position 5 of a 52 response feeds inquiryTypeCode, which getNormalResponseFiles
                // later reads to pick between MSG53_1_V and MSG53_2_V. ReqCodestr is checked
                // because the String-plus-data constructor sets ReqCode to 20.
                if ((ReqCode == 52 || "52".equals(ReqCodestr)) && (inum == 5)) {
                    inquiryTypeCode = sValue;
                }

                if (inum == 0) {
                    setCodeData(inum, sValue.substring(0, 4));
                    inum++;
                    ResCode = sValue.substring(4, 7);
                    setCodeData(inum, ResCode);
                } else if (inum == 3) {
                    IniResCode = sValue;
                    setCodeData(inum, sValue);
                } else if (inum == 4) {
                    // Only results other than "000" have position 4 replaced from the bundle,
                    // using a key built from the position 3 value. A successful response keeps its
                    // raw text.
                    if (!ResCode.equalsIgnoreCase("000")) {
                        if (IniOPPRA.bundleMode.equalsIgnoreCase("true")) {
                            if (IniOPPRA.bundle == null) {
                                logger.debug("OPPRA Message(ResourceBundle) is NULL");
                            }
                            try {
                                sValue = IniOPPRA.getBundleString("IniRA_" + IniResCode);
                                setCodeData(inum, sValue);
                            } catch (MissingResourceException me) {
                                sValue = IniOPPRA.getBundleString("IniRA_1000");
                                setCodeData(inum, sValue);
                            }
                        } else {
                            setCodeData(inum, sValue);
                        }
                    } else {
                        setCodeData(inum, sValue);
                    }
                } else {
                    setCodeData(inum, sValue);
                }
                inum++;
            }
        }// if
    }

    /**
     * parsing한 메세지에서 특정 명칭의 인덱스를 return한다.
     * 
     * @param sName
     *            String
     * @return int
     */
    public int getIndex(String sName) {
        // Resolves a name to a position after trimming both the name and the array entries. The
        // search runs over the whole array without stopping. With no match, the result stays 0, so
        // getCodeData for an unknown name returns the position 0 length field. ResCode must
        // already be set by parse, and the request code must be one the lookup methods list, since
        // they return null otherwise.
        int index = 0, i = 0;
        String sTemp = null;
        boolean isValidName = false;

        sName = sName.trim();
        String responseFilds[] = null;

        if (ResCode.equals("000")) {
            responseFilds = getNormalResponseFiles(ReqCode);
            for (i = 0; i < responseFilds.length; i++) {
                sTemp = responseFilds[i].trim();
                if (sTemp.equals(sName)) {
                    index = i;
                    isValidName = true;
                }

            }
        } else if (ResCode.equals("999")) {
            // A "999" result uses MSG999 whatever the request code. It accepts INICODE and INIMSG,
            // in any letter case, as aliases for ADDRESCODE and ADDRESMSG. Example: "inimsg"
            // resolves to 4.
            responseFilds = get999ResponseFiles();
            for (i = 0; i < responseFilds.length; i++) {
                sTemp = responseFilds[i].trim();

                if (sTemp.equalsIgnoreCase("ADDRESCODE")) {
                    if (sTemp.equals(sName)) {
                        index = i;
                        isValidName = true;
                    } else if ("INICODE".equalsIgnoreCase(sName)) {
                        index = i;
                        isValidName = true;
                    }
                } else if (sTemp.equalsIgnoreCase("ADDRESMSG")) {
                    if (sTemp.equals(sName)) {
                        index = i;
                        isValidName = true;
                    }

                    if ("INIMSG".equalsIgnoreCase(sName)) {
                        index = i;
                        isValidName = true;
                    }
                } else if (sTemp.equals(sName)) {
                    index = i;
                    isValidName = true;
                }

            }
        } else {
            // Any result other than "000" and "999" uses the request code's own error layout.
            responseFilds = getErrorResponseFiles(ReqCode);
            for (i = 0; i < responseFilds.length; i++) {
                sTemp = responseFilds[i].trim();
                if (sTemp.equals(sName)) {
                    index = i;
                    isValidName = true;
                }

            }
        }

        if (!isValidName) { // 해당 명칭을 찾을수 없을경우
            logger.debug("[" + sName + "]" + " is Invalid name. ");
        }

        // Here 0 also means not found, which cannot be told apart from a real match on RESLEN.
        return index;
    }

    /**
     * 문자열 요청코드를 사용하는 getIndex 함수
     * @param sName
     * @return int
     */
    public int getStrIndex(String sName) {
        // Same search as getIndex, but the layout is chosen by ReqCodestr, so the letter codes
        // work too. It calls methods on ReqCodestr, so the parser must be String-built.
        int index = 0, i = 0;
        String sTemp = null;
        boolean isValidName = false;

        sName = sName.trim();
        String responseFilds[] = null;

        if (ResCode.equals("000")) {
            // Lookup by the string code; getNormalResponseFiles(String) compares it ignoring
            // letter case.
            responseFilds = getNormalResponseFiles(ReqCodestr);
            for (i = 0; i < responseFilds.length; i++) {
                sTemp = responseFilds[i].trim();
                if (sTemp.equals(sName)) {
                    index = i;
                    isValidName = true;
                }

            }
        } else if (ResCode.equals("999")) {
            responseFilds = get999ResponseFiles();
            for (i = 0; i < responseFilds.length; i++) {
                sTemp = responseFilds[i].trim();

                if (sTemp.equalsIgnoreCase("ADDRESCODE")) {
                    if (sTemp.equals(sName)) {
                        index = i;
                        isValidName = true;
                    } else if ("INICODE".equalsIgnoreCase(sName)) {
                        index = i;
                        isValidName = true;
                    }
                } else if (sTemp.equalsIgnoreCase("ADDRESMSG")) {
                    if (sTemp.equals(sName)) {
                        index = i;
                        isValidName = true;
                    }

                    if ("INIMSG".equalsIgnoreCase(sName)) {
                        index = i;
                        isValidName = true;
                    }
                } else if (sTemp.equals(sName)) {
                    index = i;
                    isValidName = true;
                }

            }
        } else {
            responseFilds = getErrorResponseFiles(ReqCodestr);
            for (i = 0; i < responseFilds.length; i++) {
                sTemp = responseFilds[i].trim();
                if (sTemp.equals(sName)) {
                    index = i;
                    isValidName = true;
                }

            }
        }

        if (!isValidName) { // 해당 명칭을 찾을수 없을경우
            logger.debug("[" + sName + "]" + " is Invalid name. ");
        }

        return index;
    }

    /**
     * Returns the MSG999 array itself, so callers must not write into it.
     */
    public String[] get999ResponseFiles() {
        String[] result = null;
        result = MSG999;

        return result;
    }

    /**
     * Maps a request code to its layout for result "000" and returns null for codes not listed.
     * The version is parsed from IniOPPRA.version on every call, so that value must be an integer
     * string.
     */
    public String[] getNormalResponseFiles(int reqCode) {
        String[] result = null;
        int version = Integer.parseInt(IniOPPRA.version);

        // Request codes 20, 25 and 28 share one layout.
        if (reqCode == 20 || reqCode == 25 || reqCode == 28) {

            if (version < 5) {
                result = MSG21_V_old; //for OPPRA4.0
            } else {
                result = MSG21_V; //for OPPRA5.0
            }
        } else if (reqCode == 40) {
            if (version < 5) {
                result = MSG41_V_old;
            } else {
                result = MSG41_V;
            }
        } else if (reqCode == 50) {
            if (version < 5) {
                result = MSG51_V_old;
            } else {
                result = MSG51_V;
            }
        } else if (reqCode == 54) {
            // Codes 54, 58, 44 and 46 each have a single layout, used at any version.
            result = MSG55_V;
        } else if (reqCode == 58) {
            result = MSG59_V;
        } else if (reqCode == 80) {
            if (version < 5) {
                result = MSG81_V_old;
            } else {
                result = MSG81_V;
            }
        } else if (reqCode == 82) {
            if (version < 5) {
                result = MSG83_V_old;
            } else {
                result = MSG83_V;
            }
        } else if (reqCode == 44) {
            result = MSG45_V;
        } else if (reqCode == 46) {
            result = MSG47_V;
        } else if (reqCode == 90) {
            if (version < 5) {
                result = MSG91_V_old;
            } else {
                result = MSG91_V;
            }
        } else if (reqCode == 92) {
            if (version < 5) {
                result = MSG93_V_old;
            } else {
                result = MSG93_V;
            }
        } else if (reqCode == 94) {
            if (version < 5) {
                result = MSG95_V_old;
            } else {
                result = MSG95_V;
            }
        } else if (reqCode == 98) {
            if (version < 5) {
                result = MSG99_V_old;
            } else {
                result = MSG99_V;
            }
        } else if (reqCode == 52) {
            // For 52 the choice follows inquiryTypeCode as last set by parse. It starts as "1", so
            // MSG53_1_V is assumed until a 52 response says otherwise. Below version 5, both
            // branches give the empty MSG53_V_old.
            if (inquiryTypeCode.equalsIgnoreCase("1")) {
                if (version < 5) {
                    result = MSG53_V_old;
                } else {
                    result = MSG53_1_V;
                }
            } else {
                if (version < 5) {
                    result = MSG53_V_old;
                } else {
                    result = MSG53_2_V;
                }
            }
        }
        return result;
    }

    /**
     * String form of the lookup. Besides the numeric codes, it maps A2, A4, A6, B0, B2, C0, C5 and
     * C8. Each comparison ignores letter case, so "b0" matches too, and reqCode must not be null.
     */
    public String[] getNormalResponseFiles(String reqCode) {
        String[] result = null;
        int version = Integer.parseInt(IniOPPRA.version);

        if (reqCode.equalsIgnoreCase("20") || reqCode.equalsIgnoreCase("25") || reqCode.equalsIgnoreCase("28")) {
            if (version < 5) {
                result = MSG21_V_old; //for OPPRA4.0
            } else {
                result = MSG21_V; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("40")) {
            if (version < 5) {
                result = MSG41_V_old; //for OPPRA4.0
            } else {
                result = MSG41_V; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("50")) {
            if (version < 5) {
                result = MSG51_V_old; //for OPPRA4.0
            } else {
                result = MSG51_V; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("54")) {
            result = MSG55_V;
        } else if (reqCode.equalsIgnoreCase("58")) {
            result = MSG59_V;
        } else if (reqCode.equalsIgnoreCase("80")) {
            if (version < 5) {
                result = MSG81_V_old;
            } else {
                result = MSG81_V;
            }
        } else if (reqCode.equalsIgnoreCase("82")) {
            if (version < 5) {
                result = MSG83_V_old;
            } else {
                result = MSG83_V;
            }
        } else if (reqCode.equalsIgnoreCase("44")) {
            result = MSG45_V;
        } else if (reqCode.equalsIgnoreCase("46")) {
            result = MSG47_V;
        } else if (reqCode.equalsIgnoreCase("90")) {
            if (version < 5) {
                result = MSG91_V_old; //for OPPRA4.0
            } else {
                result = MSG91_V; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("92")) {
            if (version < 5) {
                result = MSG93_V_old; //for OPPRA4.0
            } else {
                result = MSG93_V; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("94")) {
            if (version < 5) {
                result = MSG95_V_old; //for OPPRA4.0
            } else {
                result = MSG95_V; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("98")) {
            if (version < 5) {
                result = MSG99_V_old; //for OPPRA4.0
            } else {
                result = MSG99_V; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("A2")) {
            result = MSGA3_V;
        } else if (reqCode.equalsIgnoreCase("A4")) {
            result = MSGA5_V;
        } else if (reqCode.equalsIgnoreCase("A6")) {
            result = MSGA7_V;
        } else if (reqCode.equalsIgnoreCase("52")) {
            if (inquiryTypeCode.equalsIgnoreCase("1")) {
                if (version < 5) {
                    result = MSG53_V_old; //OPPRA 4.0
                } else {
                    result = MSG53_1_V;
                }
            } else {
                if (version < 5) {
                    result = MSG53_V_old; //OPPRA 4.0
                } else {
                    result = MSG53_2_V;
                }
            }
        } else if (reqCode.equalsIgnoreCase("B0")) {
            result = MSGB1_V;
        } else if (reqCode.equalsIgnoreCase("B2")) {
            result = MSGB3_V;
        } else if (reqCode.equalsIgnoreCase("C0") || reqCode.equalsIgnoreCase("C5") || reqCode.equalsIgnoreCase("C8")) {
            result = MSGC1_V;
        }
        return result;
    }

    /**
     * 비정상일 경우 
     * @param reqCode
     * @return
     */
    public String[] getErrorResponseFiles(int reqCode) {
        // Layouts for results other than "000" and "999". For 52 there is one error layout per
        // version, so inquiryTypeCode plays no part here.
        String[] result = null;
        int version = Integer.parseInt(IniOPPRA.version);

        if (reqCode == 20 || reqCode == 25 || reqCode == 28) {

            if (version < 5) {
                result = MSG21_I_old; //for OPPRA4.0
            } else {
                result = MSG21_I; //for OPPRA5.0
            }
        } else if (reqCode == 40) {
            if (version < 5) {
                result = MSG41_I_old;
            } else {
                result = MSG41_I;
            }
        } else if (reqCode == 50) {
            if (version < 5) {
                result = MSG51_I_old;
            } else {
                result = MSG51_I;
            }
        } else if (reqCode == 54) {
            result = MSG55_I;
        } else if (reqCode == 58) {
            result = MSG59_I;
        } else if (reqCode == 80) {
            if (version < 5) {
                result = MSG81_I_old;
            } else {
                result = MSG81_I;
            }
        } else if (reqCode == 82) {
            if (version < 5) {
                result = MSG83_I_old;
            } else {
                result = MSG83_I;
            }
        } else if (reqCode == 44) {
            result = MSG45_I;
        } else if (reqCode == 46) {
            result = MSG47_I;
        } else if (reqCode == 90) {
            if (version < 5) {
                result = MSG91_I_old;
            } else {
                result = MSG91_I;
            }
        } else if (reqCode == 92) {
            if (version < 5) {
                result = MSG93_I_old;
            } else {
                result = MSG93_I;
            }
        } else if (reqCode == 94) {
            if (version < 5) {
                result = MSG95_I_old;
            } else {
                result = MSG95_I;
            }
        } else if (reqCode == 98) {

            if (version < 5) {
                result = MSG99_I_old;
            } else {
                result = MSG99_I;
            }
        } else if (reqCode == 52) {

            if (version < 5) {
                result = MSG53_I_old;
            } else {
                result = MSG53_I;
            }
        }

        return result;
    }

    public String[] getErrorResponseFiles(String reqCode) {
        String[] result = null;
        int version = Integer.parseInt(IniOPPRA.version);

        // Same code set as the String normal lookup, mapped to the _I arrays instead.
        if (reqCode.equalsIgnoreCase("20") || reqCode.equalsIgnoreCase("25") || reqCode.equalsIgnoreCase("28")) {
            if (version < 5) {
                result = MSG21_I_old; //for OPPRA4.0
            } else {
                result = MSG21_I; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("40")) {
            if (version < 5) {
                result = MSG41_I_old;
            } else {
                result = MSG41_I;
            }
        } else if (reqCode.equalsIgnoreCase("50")) {
            if (version < 5) {
                result = MSG51_I_old; //for OPPRA4.0
            } else {
                result = MSG51_I; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("54")) {
            result = MSG55_I;
        } else if (reqCode.equalsIgnoreCase("58")) {
            result = MSG59_I;
        } else if (reqCode.equalsIgnoreCase("80")) {
            if (version < 5) {
                result = MSG81_I_old;
            } else {
                result = MSG81_I;
            }
        } else if (reqCode.equalsIgnoreCase("82")) {
            if (version < 5) {
                result = MSG83_I_old;
            } else {
                result = MSG83_I;
            }
        } else if (reqCode.equalsIgnoreCase("44")) {
            result = MSG45_I;
        } else if (reqCode.equalsIgnoreCase("46")) {
            result = MSG47_I;
        } else if (reqCode.equalsIgnoreCase("90")) {
            if (version < 5) {
                result = MSG91_I_old; //for OPPRA4.0
            } else {
                result = MSG91_I; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("92")) {
            if (version < 5) {
                result = MSG93_I_old; //for OPPRA4.0
            } else {
                result = MSG93_I; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("94")) {
            if (version < 5) {
                result = MSG95_I_old; //for OPPRA4.0
            } else {
                result = MSG95_I; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("98")) {
            if (version < 5) {
                result = MSG99_I_old; //for OPPRA4.0
            } else {
                result = MSG99_I; //for OPPRA5.0
            }
        } else if (reqCode.equalsIgnoreCase("A2")) {
            result = MSGA3_I;
        } else if (reqCode.equalsIgnoreCase("A4")) {
            result = MSGA5_I;
        } else if (reqCode.equalsIgnoreCase("A6")) {
            result = MSGA7_I;
        } else if (reqCode.equalsIgnoreCase("52")) {
            if (version < 5) {
                result = MSG53_I_old;
            } else {
                result = MSG53_I;
            }
        } else if (reqCode.equalsIgnoreCase("B0")) {
            result = MSGB1_I;
        } else if (reqCode.equalsIgnoreCase("B2")) {
            result = MSGB3_I;
        } else if (reqCode.equalsIgnoreCase("C0") || reqCode.equalsIgnoreCase("C5") || reqCode.equalsIgnoreCase("C8")) {
            result = MSGC1_I;
        }

        return result;
    }

    /**
     * parsing한 메세지의 특정부분을 return한다.
     * 
     * @param sName
     *            String
     * @return String
     */
    public String getCodeData(String sName) {
        String sValue = null;

        // Finds the position through getIndex and reads it from hMsgData, which must already
        // exist.
        Integer index = new Integer(getIndex(sName));

        sValue = (String) hMsgData.get(index);
        // A position with no stored value gives "" instead of null. Example: a response with three
        // tokens fills positions 0 to 3, so asking for position 4 returns "".
        if (sValue == null) {
            sValue = "";
        }

        return sValue;
    }

    /**
    * 문자열 요청코드를 사용하는 getCodeData 함수
    * @param sName
    * @return String
    */
    public String getStrCodeData(String sName) {
        String sValue = null;

        // Same as getCodeData, except the name is resolved through getStrIndex.
        Integer index = new Integer(getStrIndex(sName));

        sValue = (String) hMsgData.get(index);
        if (sValue == null) {
            sValue = "";
        }

        return sValue;
    }

    /**
     * 파싱한 메세지를 저장한다.
     * 
     * @param Type
     *            int 저장할 데이터의 인덱스
     * @param sValue
     *            String 데이터
     */
    public void setCodeData(int Type, String sValue) {
        // Every value parse stores passes through here. When bundle mode is on and a bundle is
        // loaded, position 2 is replaced by bundle text for the result code; other positions are
        // stored unchanged.
        Integer index = new Integer(Type);
        String eng_msg = null;
        String rescode = null;

        if (IniOPPRA.bundleMode.equalsIgnoreCase("true")) {
            if (IniOPPRA.bundle == null) {
                logger.debug("OPPRA Message(ResourceBundle) is NULL");

            } else if (Type == 2) {
                // The result code is reread from msg rather than taken from ResCode, so msg must
                // be the text being parsed; these are the same characters parse used.
                rescode = msg.substring(4, 7);

                try {
                    eng_msg = IniOPPRA.getBundleString("RA_" + rescode);
                    sValue = eng_msg;
                } catch (MissingResourceException me) {
                    // A missing key falls back to the same generic "IniRA_1000" entry that parse
                    // uses.
                    eng_msg = IniOPPRA.getBundleString("IniRA_1000");
                    sValue = eng_msg;
                }
            }
        }

        // Hashtable.put replaces any earlier value at the same position; that is how parse's
        // second call for a message slot takes effect.
        hMsgData.put(index, sValue);
    }

    public String getResCode() {
        return ResCode;
    }

    /**
     * 루프부를 파싱한다.
     */
    public void getRecords() {

        // Splits dataPart into recordNum records, each a four-byte ASCII decimal length followed
        // by that many bytes. Lengths count encoded bytes, so the text is first encoded with
        // IniOPPRAInfo.CharacterEncodiing, or the platform default when that is null. Each body is
        // decoded back the same way.
        String resMsg = dataPart;
        int recordNum = 0;
        // Characters 17 to 19 of commonPart hold the record count. commonPart therefore needs at
        // least 20 characters, and those three must parse as an integer or parseInt throws
        // NumberFormatException.
        recordNum = Integer.parseInt((commonPart.substring(17, 20)));
        // A signed value such as "-05" parses to -5 and is rejected here, before it could size the
        // array.
        if (recordNum < 0) {
            throw new IllegalArgumentException("Invalid record count: " + recordNum);
        }
        loops = new String[recordNum];

        byte[] bData = null;

        try {
            if (IniOPPRAInfo.CharacterEncodiing != null) {
                bData = resMsg.getBytes(IniOPPRAInfo.CharacterEncodiing);
            } else {
                bData = resMsg.getBytes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int sublen = 0;
        byte btempData[] = null;
        byte blen[] = new byte[4];
        // remaining tracks how many bytes at the front of bData are still unread. Bytes beyond it
        // are leftovers from the shifting below and are never read.
        int remaining = bData.length;

        // 각 레코드는 4바이트 길이 + 데이터
        for (int i = 0; i < recordNum; i++) {

            // Each record needs four length bytes; fewer means the count in commonPart exceeds the
            // records actually present.
            if (remaining < 4) {
                throw new IllegalArgumentException("Record " + i + " length field is missing");
            }
            System.arraycopy(bData, 0, blen, 0, 4);
            // The length bytes are decoded with the platform charset and must be decimal digits.
            sublen = Integer.parseInt((new String(blen)));
            // A length larger than the bytes after its prefix would read past the data, so it is
            // rejected. Example: the 16 bytes "0005ABCDE0003XYZ" with a count of 2 yield
            // "0005ABCDE" and leave 7 bytes. Then "0003XYZ" passes because 3 is not above 7 - 4,
            // and remaining ends at 0.
            if (sublen < 0 || sublen > remaining - 4) {
                throw new IllegalArgumentException("Record " + i + " has invalid length: " + sublen);
            }
            btempData = new byte[sublen];

            System.arraycopy(bData, 4, btempData, 0, sublen);

            try {
                if (IniOPPRAInfo.CharacterEncodiing != null) {
                    // The length prefix is kept at the front of each stored record, so parse later
                    // reads its first four characters as RESLEN and the next three as the result
                    // code.
                    loops[i] = (new String(blen) + new String(btempData, IniOPPRAInfo.CharacterEncodiing));
                } else {
                    loops[i] = (new String(blen) + new String(btempData));
                }
            } catch (UnsupportedEncodingException ex1) {
                ex1.printStackTrace();
            }

            // Moves the unread bytes to the start, so the next record is again read from offset 0.
            // System.arraycopy handles overlapping ranges within one array as if copying through a
            // temporary array.
            System.arraycopy(bData, 4 + sublen, bData, 0, remaining - (4 + sublen));
            remaining -= 4 + sublen;
        }
    }

    /**
     * Valid only after setLoopData, because loops stays null until getRecords runs.
     */
    public int getLoopSize() {
        return loops.length;
    }

    /**
     * 루프부의 특정 레코드를 파싱하여 현재 메세지로 설정한다.
     * 
     * @param i
     *            int 루프부의 번호 (0 ~ getLoopSize() - 1)
     */
    public void setRecord(int i) {
        // Makes the record the current msg, which setCodeData rereads for position 2.
        this.msg = loops[i];
        // A fresh table keeps values from the previous record from answering names this record
        // lacks. The parse below also replaces ResCode, and for 52 it can replace inquiryTypeCode.
        hMsgData = new Hashtable();
        parse(msg);

    }
}
