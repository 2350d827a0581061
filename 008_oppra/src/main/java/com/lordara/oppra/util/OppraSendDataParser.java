/*
 * Builds one outbound request string from a map of named field values. A constructor picks a
 * field-name table and its parallel byte-length table by request code. dataMix then joins each
 * named value, or an empty string when it is absent, each followed by "$", and optional advance
 * fields are appended. A header is placed in front, made of the request code, the local timestamp,
 * the record count "0001" and the body byte length. The header must be built after the body,
 * because its length field is measured from the finished body; callers read the result with
 * getSendLastData.
 */
package com.lordara.oppra.util;

import com.lordara.inibase.misc.ByteUtil;
import com.lordara.inibase.misc.DateUtil;
import com.lordara.oppra.IniOPPRA;
import com.lordara.oppra.IniOPPRAInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;




public class OppraSendDataParser {

	/**
	 * Header parts in the order makeHeader and strmakeHeader append them.
	 */
	public static final String[] HEADER = { "RACODE", "SENDDATE", "RECORDNO", "RECORDLEN" };
	public static final int[] HEADERLen = { 2, 14, 4, 4 };

	/**
	 * Each body layout is a name array paired by index with a length array; checkDataLength reads
	 * the length at the same index as the name, so when editing a pair keep both arrays the same
	 * size and order.
	 */
	public static final String[] SEND20 = { "MANAGERID", "USERCODE",
			"OU_NAME", "CN_NAME", "IDNO", "USERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "EMAIL", "HANDPHONE", "FAX", "POSTCODE",
			"POSTADDR", "PHONE" };
	public static final int[] SEND20Len = { 20, 1, 100, 100, 20, 24, 2, 2, 2,
			50, 20, 20, 20, 200, 20 };

	/**
	 * Layout for codes 120, 125 and 128, which the constructors reach by adding 100 to 20, 25 or
	 * 28 when the map holds 18 to 24 entries; it extends SEND20 with three second-address fields.
	 */
	public static final String[] SEND20_ADD = { "MANAGERID", "USERCODE",
			"OU_NAME", "CN_NAME", "IDNO", "USERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "EMAIL", "HANDPHONE", "FAX", "POSTCODE",
			"POSTADDR", "PHONE", "POSTCODE1", "POSTADDR1", "PHONE1" };
	public static final int[] SEND20_ADD_Len = { 20, 1, 100, 100, 20, 24, 2, 2,
			2, 50, 20, 20, 20, 200, 20, 20, 200, 20 };

	public static final String[] SEND20_old = { "RegCodeValue", "MANAGERID",
			"REGDATE", "REGSERIAL", "USERCODE", "OU_NAME", "CN_NAME", "USERID",
			"IDNO", "CERTCODE", "EMAIL", "HANDPHONE", "FAX", "POSTCODE",
			"POSTADDR", "PHONE", "POSTCODE1", "POSTADDR1", "PHONE1" };
	public static final int[] SEND20Len_old = { 4, 20, 14, 6, 1, 100, 100, 24,
			20, 2, 50, 20, 20, 20, 200, 20, 20, 200, 20 };

	public static final String[] SEND40 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "CERTSERIAL", "SERVICECODE" };
	public static final int[] SEND40Len = { 20, 2, 2, 2, 12, 2 };

	public static final String[] SEND40_old = { "RegCodeValue", "MANAGERID",
			"CERTCODE", "CERTSERIAL", "SERVICECODE" };
	public static final int[] SEND40LEN_old = { 4, 20, 2, 12, 2 };

	public static final String[] SEND50 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "SEARCHCODE", "SEARCHCONTENTS",
			"REQRECORDSTARTNO", "REQRECORDNO" };
	public static final int[] SEND50Len = { 20, 2, 2, 2, 1, 24, 3, 3 };

	public static final String[] SEND50_old = { "RegCodeValue", "MANAGERID",
			"CERTCODE", "SEARCHCODE", "SEARCHCONTENTS", "REQRECORDSTARTNO",
			"REQRECORDNO" };
	public static final int[] SEND50Len_old = { 4, 20, 2, 1, 24, 3, 3 };

	public static final String[] SEND54 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "IDNO" };
	public static final int[] SEND54Len = { 20, 2, 2, 2, 20 };
	/**
	 * Chosen instead of SEND54 only when IniOPPRA.version parses to a number below 5.
	 */
	public static final String[] SEND54_old = { "RegCodeValue", "CERTCODE",
			"JuminNum" };
	public static final int[] SEND54Len_old = { 4, 3, 20 };

	public static final String[] SEND80 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE" };
	public static final int[] SEND80Len = { 20, 2, 2 };

	public static final String[] SEND80_old = { "RegCodeValue" };
	public static final int[] SEND80Len_old = { 4 };

	public static final String[] SEND82 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "IDNO", "USERID" };
	public static final int[] SEND82Len = { 20, 2, 2, 2, 20, 24 };

	public static final String[] SEND82_old = { "RegCodeValue", "CERTCODE",
			"IDNO", "USERID" };
	public static final int[] SEND82Len_old = { 4, 2, 20, 24 };

	public static final String[] SEND90 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "SEARCHCONTENTS", "BANKINGID" };
	public static final int[] SEND90Len = { 20, 2, 2, 2, 24, 20 };

	public static final String[] SEND90_old = { "MANAGERID",
			"SERVICEPROVIDER", "CACODE", "CERTCODE", "SEARCHCONTENTS",
			"BANKINGID" };

	public static final String[] SEND92 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "UPDATECODE", "UPDATECONTENTS", "BANKINGID" };
	public static final int[] SEND92Len = { 20, 2, 2, 1, 20, 20 };

	public static final String[] SEND92_old = { "MANAGERID",
			"SERVICEPROVIDER", "CACODE", "UPDATECODE", "UPDATECONTENTS",
			"BANKINGID" };

	public static final String[] SEND94 = { "RegCodeValue", "MANAGERID",
			"DeleteGubun" };
	public static final int[] SEND94Len = { 4, 20, 24 };

	public static final String[] SEND98 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "UPDATECODE", "CERTCODE", "DELCODE" };
	public static final int[] SEND98Len = { 20, 2, 2, 2, 24, 20 };

	public static final String[] SEND98_old = { "MANAGERID",
			"SERVICEPROVIDER", "CACODE", "UPDATECODE", "CERTCODE", "DELCODE" };

	public static final String[] SENDA2 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "SEARCHCODE", "SEARCHCONTENTS",
			"REQRECORDSTARTNO", "REQRECORDNO" };
	public static final int[] SENDA2Len = { 20, 2, 2, 2, 1, 24, 3, 3 };

	public static final String[] SENDA4 = { "MANAGERID", "SERVICEPROVIDER1",
			"CACODE", "CERTCODE", "STARTDATE", "ENDDATE", "SERVICEPROVIDER2" };
	public static final int[] SENDA4Len = { 20, 2, 2, 2, 8, 8, 2 };

	public static final String[] SEND52 = { "CACODE", "CERTCODE", "USERID" };
	public static final int[] SEND52Len = { 2, 2, 20 };

	public static final String[] SEND52_old = { "CERTCODE", "REGDATE",
			"RegCodeValue", "REGSERIAL", "USERID" };
	public static final int[] SEND52Len_old = { 2, 14, 4, 6, 24 };

	public static final String[] SEND58 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "SEARCHCODE", "SEARCHCONTENTS",
			"REQRECORDSTARTNO", "REQRECORDNO" };
	public static final int[] SEND58Len = { 20, 2, 2, 2, 1, 24, 3, 3 };

	public static final String[] SEND44 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "SEARCHCODE", "SEARCHCONTENTS",
			"REQRECORDSTARTNO", "REQRECORDNO" };
	public static final int[] SEND44Len = { 20, 2, 2, 2, 1, 24, 3, 3 };

	public static final String[] SEND46 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "CERTCODE", "SEARCHCODE", "SEARCHCONTENTS" };
	public static final int[] SEND46Len = { 20, 2, 2, 2, 1, 24 };

	public static final String[] SENDB0 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "ENCDATA" };
	public static final int[] SENDB0Len = { 20, 2, 2, 512 };

	public static final String[] SENDB2 = { "MANAGERID", "SERVICEPROVIDER",
			"CACODE", "ORGDATA" };
	public static final int[] SENDB2Len = { 20, 2, 2, 512 };

	public static final String[] SENDC0 = { "MANAGERID", "USERCODE", "OU_NAME",
			"CN_NAME", "IDNO", "USERID", "SERVICEPROVIDER", "CACODE",
			"CERTCODE", "EMAIL", "HANDPHONE", "FAX", "POSTCODE", "POSTADDR",
			"PHONE", "POSTCODE1", "POSTADDR1", "PHONE1", "PKCS10MSG" };
	public static final int[] SENDC0Len = { 20, 1, 100, 100, 20, 20, 2, 2, 2,
			50, 20, 20, 20, 200, 20, 20, 200, 20, 4000 };

	/**
	 * Optional trailer field names, appended after the body by checkIsAdvance only when isAdvance
	 * is true.
	 */
	public static final String[] ADVANCE = { "STATISTICSCODE", "RESERVATION1",
			"RESERVATION2", "RESERVATION3", "RESERVATION4", "RESERVATION5" };

	/**
	 * Code written into the header by makeHeader; the int constructors store it before any +100
	 * bump, so the header keeps the caller's code while the body uses the bumped layout.
	 */
	private int requestCode;
	/**
	 * Code written into the header by strmakeHeader, stored before the bump just like requestCode.
	 */
	private String requestCodestr;

	/**
	 * Both set together by setSendFormat; they stay null on a new instance when the request code
	 * matches no branch.
	 */
	private int[] sendFormatLen;
	private String[] sendFormat;
	private Map inputMapData;
	/**
	 * Body text built by dataMix and extended by the advance trailer, then measured for the
	 * header's length field.
	 */
	private StringBuffer sendMixData;
	private StringBuffer header;
	private String sendLastData;
	/**
	 * Static, so it is shared by every instance; each header build sets it to true.
	 */
	public static boolean use;

	boolean isAdvance;


	/**
	 * Codes 20, 25 and 28 switch to the longer SEND20_ADD layout when the map holds 18 to 24
	 * entries inclusive; for example code 20 with 19 entries selects layout 120, yet the header
	 * still carries 20. This form leaves isAdvance false, so no trailer is added.
	 */
	public OppraSendDataParser(int requestCode, Map pinputMapData)
			throws Exception {
		this.requestCode = requestCode;
		if ((requestCode == 20 || requestCode == 25 || requestCode == 28)
				&& (pinputMapData.size() >= 18 && pinputMapData.size() <= 24)) {
			requestCode += 100;
		}
		this.setSendFormat(requestCode);
		this.setInputMapData(pinputMapData);
		makeMessage();
	}

	/**
	 * Same as the two-argument form, but isAdvance is set first, because makeMessage reads it
	 * through checkIsAdvance.
	 */
	public OppraSendDataParser(int requestCode, Map pinputMapData,
			boolean isadvance) throws Exception {
		setIsAdvance(isadvance);
		this.requestCode = requestCode;
		if ((requestCode == 20 || requestCode == 25 || requestCode == 28)
				&& (pinputMapData.size() >= 18 && pinputMapData.size() <= 24)) {
			requestCode += 100;
		}
		this.setSendFormat(requestCode);
		this.setInputMapData(pinputMapData);
		makeMessage();
	}

	/**
	 * String-code form, needed for letter codes such as A2, B0 or C0. Only "20", "25" and "28" are
	 * parsed to int for the bump, so "20" with 20 entries selects layout "120" while
	 * requestCodestr keeps "20".
	 */
	public OppraSendDataParser(String requestCode, Map pinputMapData)
			throws Exception {
		this.requestCodestr = requestCode;
		if ((requestCode.equals("20") || requestCode.equals("25") || requestCode
				.equals("28"))
				&& (pinputMapData.size() >= 18 && pinputMapData.size() <= 24)) {
			int int_reqCode = Integer.parseInt(requestCode);
			int_reqCode += 100;
			requestCode = Integer.toString(int_reqCode);
		}
		this.setSendFormat(requestCode);
		this.setInputMapData(pinputMapData);
		strmakeMessage();
	}

	public OppraSendDataParser(String requestCode, Map pinputMapData,
			boolean isadvance) throws Exception {
		setIsAdvance(isadvance);
		this.requestCodestr = requestCode;
		if ((requestCode.equals("20") || requestCode.equals("25") || requestCode
				.equals("28"))
				&& (pinputMapData.size() >= 18 && pinputMapData.size() <= 24)) {
			int int_reqCode = Integer.parseInt(requestCode);
			int_reqCode += 100;
			requestCode = Integer.toString(int_reqCode);
		}
		this.setSendFormat(requestCode);
		this.setInputMapData(pinputMapData);
		strmakeMessage();
	}

	/**
	 * The advance trailer is appended to the body before makeHeader measures it, so RECORDLEN
	 * counts the trailer too; the header then goes in front of the body in sendLastData.
	 */
	protected void makeMessage() throws Exception {
		this.dataMix();
		sendMixData.append(checkIsAdvance(""));
		this.makeHeader();
		sendLastData = header.toString() + sendMixData.toString();
	}

	/**
	 * Same sequence as makeMessage, but the header takes requestCodestr, the code exactly as given
	 * to a String constructor.
	 */
	protected void strmakeMessage() throws Exception {
		this.dataMix();
		sendMixData.append(checkIsAdvance(""));
		this.strmakeHeader();
		sendLastData = header.toString() + sendMixData.toString();
	}

	/**
	 * When isAdvance is set, appends each ADVANCE value and a "$" to pData, using an empty string
	 * for any absent key; with no advance keys in the map the result is six "$" signs. When
	 * isAdvance is false, pData comes back unchanged.
	 */
	public String checkIsAdvance(String pData) {
		if (this.isAdvance) {
			String data;
			for (int i = 0; i < ADVANCE.length; i++) {
				data = (String) inputMapData.get(ADVANCE[i]);
				if (data == null) {
					data = "";
				}
				pData = pData + data + "$";
			}
		}
		return pData;
	}

	/**
	 * Maps an int request code to its layout pair. IniOPPRA.version is parsed on every call, so a
	 * non-numeric version throws NumberFormatException even though it only matters for code 54. A
	 * code with no branch leaves both fields null on a new instance, and dataMix then throws
	 * NullPointerException.
	 */
	public void setSendFormat(int reqCode) {
		int version = Integer.parseInt(IniOPPRA.version);

		if (reqCode == 20 || reqCode == 25 || reqCode == 28) {
			this.sendFormat = SEND20;
			this.sendFormatLen = SEND20Len;

		} else if (reqCode == 120 || reqCode == 125 || reqCode == 128) {
			this.sendFormat = SEND20_ADD;
			this.sendFormatLen = SEND20_ADD_Len;
		} else if (reqCode == 40) {
			this.sendFormat = SEND40;
			this.sendFormatLen = SEND40Len;
		} else if (reqCode == 50) {
			this.sendFormat = SEND50;
			this.sendFormatLen = SEND50Len;
		} else if (reqCode == 54) {
			if (version < 5) {
				this.sendFormat = SEND54_old;
				this.sendFormatLen = SEND54Len_old;
			} else {
				this.sendFormat = SEND54;
				this.sendFormatLen = SEND54Len;
			}
		} else if (reqCode == 58) {
			this.sendFormat = SEND58;
			this.sendFormatLen = SEND58Len;
		} else if (reqCode == 80) {
			this.sendFormat = SEND80;
			this.sendFormatLen = SEND80Len;
		} else if (reqCode == 82) {
			this.sendFormat = SEND82;
			this.sendFormatLen = SEND82Len;
		} else if (reqCode == 44) {
			this.sendFormat = SEND44;
			this.sendFormatLen = SEND44Len;
		} else if (reqCode == 46) {
			this.sendFormat = SEND46;
			this.sendFormatLen = SEND46Len;
		} else if (reqCode == 90) {
			this.sendFormat = SEND90;
			this.sendFormatLen = SEND90Len;
		}
		else if (reqCode == 92) {
			this.sendFormat = SEND92;
			this.sendFormatLen = SEND92Len;
		} else if (reqCode == 94) {
			this.sendFormat = SEND94;
			this.sendFormatLen = SEND94Len;
		} else if (reqCode == 98) {
			this.sendFormat = SEND98;
			this.sendFormatLen = SEND98Len;
		}
		else if (reqCode == 52) {
			this.sendFormat = SEND52;
			this.sendFormatLen = SEND52Len;
		}
	}

	/**
	 * String overload of the same mapping, compared case-insensitively, so "a2" selects SENDA2. It
	 * also covers A2, A4, B0, B2 and C0, C5, C8, which the int overload lacks; an unmatched code
	 * leaves the layout unset, with the same failure as the int overload.
	 */
	public void setSendFormat(String reqCode) {
		int version = Integer.parseInt(IniOPPRA.version);
		if (reqCode.equalsIgnoreCase("20") || reqCode.equalsIgnoreCase("25")
				|| reqCode.equalsIgnoreCase("28")) {
			this.sendFormat = SEND20;
			this.sendFormatLen = SEND20Len;
		} else if (reqCode.equalsIgnoreCase("120")
				|| reqCode.equalsIgnoreCase("125")
				|| reqCode.equalsIgnoreCase("128")) {
			this.sendFormat = SEND20_ADD;
			this.sendFormatLen = SEND20_ADD_Len;
		} else if (reqCode.equalsIgnoreCase("40")) {
			this.sendFormat = SEND40;
			this.sendFormatLen = SEND40Len;
		} else if (reqCode.equalsIgnoreCase("50")) {
			this.sendFormat = SEND50;
			this.sendFormatLen = SEND50Len;
		} else if (reqCode.equalsIgnoreCase("54")) {
			if (version < 5) {
				this.sendFormat = SEND54_old;
				this.sendFormatLen = SEND54Len_old;
			} else {
				this.sendFormat = SEND54;
				this.sendFormatLen = SEND54Len;
			}
		} else if (reqCode.equalsIgnoreCase("58")) {
			this.sendFormat = SEND58;
			this.sendFormatLen = SEND58Len;
		} else if (reqCode.equalsIgnoreCase("80")) {
			this.sendFormat = SEND80;
			this.sendFormatLen = SEND80Len;
		} else if (reqCode.equalsIgnoreCase("82")) {
			this.sendFormat = SEND82;
			this.sendFormatLen = SEND82Len;
		} else if (reqCode.equalsIgnoreCase("44")) {
			this.sendFormat = SEND44;
			this.sendFormatLen = SEND44Len;
		} else if (reqCode.equalsIgnoreCase("46")) {
			this.sendFormat = SEND46;
			this.sendFormatLen = SEND46Len;
		}

		else if (reqCode.equalsIgnoreCase("90")) {
			this.sendFormat = SEND90;
			this.sendFormatLen = SEND90Len;
		} else if (reqCode.equalsIgnoreCase("92")) {
			this.sendFormat = SEND92;
			this.sendFormatLen = SEND92Len;
		} else if (reqCode.equalsIgnoreCase("94")) {
			this.sendFormat = SEND94;
			this.sendFormatLen = SEND94Len;
		} else if (reqCode.equalsIgnoreCase("98")) {
			this.sendFormat = SEND98;
			this.sendFormatLen = SEND98Len;
		} else if (reqCode.equalsIgnoreCase("A2")) {
			this.sendFormat = SENDA2;
			this.sendFormatLen = SENDA2Len;
		} else if (reqCode.equalsIgnoreCase("A4")) {
			this.sendFormat = SENDA4;
			this.sendFormatLen = SENDA4Len;
		} else if (reqCode.equalsIgnoreCase("52")) {
			this.sendFormat = SEND52;
			this.sendFormatLen = SEND52Len;
		} else if (reqCode.equalsIgnoreCase("B0")) {
			this.sendFormat = SENDB0;
			this.sendFormatLen = SENDB0Len;
		} else if (reqCode.equalsIgnoreCase("B2")) {
			this.sendFormat = SENDB2;
			this.sendFormatLen = SENDB2Len;
		} else if (reqCode.equalsIgnoreCase("C0")
				|| reqCode.equalsIgnoreCase("C5")
				|| reqCode.equalsIgnoreCase("C8")) {
			this.sendFormat = SENDC0;
			this.sendFormatLen = SENDC0Len;
		}
	}

	/**
	 * Builds the body by walking sendFormat in order, so field order comes from the layout and not
	 * from the map, and keys outside the layout are ignored. A "$" follows every field, so n
	 * layout fields always give n separators; for example SEND80 with only MANAGERID "M1" gives
	 * "M1$$$". A non-String value throws ClassCastException.
	 */
	public void dataMix() throws Exception {
		Set ks = this.inputMapData.keySet();
		String temp;
		for (Iterator i = ks.iterator(); i.hasNext();) {
			temp = (String) i.next();
		}
		String sendFieldName = null;
		String sendFieldValue = null;
		// A fresh buffer on each call, so calling dataMix again replaces the body instead of
		// extending it.
		sendMixData = new StringBuffer();

		for (int i = 0; i < sendFormat.length; i++) {
			sendFieldName = sendFormat[i];
			sendFieldValue = (String) inputMapData.get(sendFieldName);

			sendFieldValue = checkDataLength(sendFieldValue, i);

			sendMixData.append(sendFieldValue);
			sendMixData.append("$");
		}
	}

	/**
	 * Appends the parts in HEADER order: the decimal text of requestCode without padding, the
	 * local time as yyyyMMddHHmmss, the fixed record count 0001, and the body length from
	 * getSendMixtLength. sendMixData must already be complete when this runs.
	 */
	public void makeHeader() {
		use = true;
		String headerName = null;
		header = new StringBuffer();
		for (int i = 0; i < HEADER.length; i++) {
			headerName = HEADER[i];

			if (headerName.equals("RACODE")) {
				header.append(requestCode);
			} else if (headerName.equals("SENDDATE")) {
				header.append(DateUtil.getLocalDateTime("yyyyMMddHHmmss"));
			} else if (headerName.equals("RECORDNO")) {
				header.append("0001");
			} else if (headerName.equals("RECORDLEN")) {
				header.append(getSendMixtLength());
			}
		}
	}

	/**
	 * Identical to makeHeader, except the RACODE part is requestCodestr as passed in, e.g. "A2".
	 */
	public void strmakeHeader() {
		use = true;
		String headerName = null;
		header = new StringBuffer();
		for (int i = 0; i < HEADER.length; i++) {
			headerName = HEADER[i];
			if (headerName.equals("RACODE")) {
				header.append(requestCodestr);
			} else if (headerName.equals("SENDDATE")) {
				header.append(DateUtil.getLocalDateTime("yyyyMMddHHmmss"));
			} else if (headerName.equals("RECORDNO")) {
				header.append("0001");
			} else if (headerName.equals("RECORDLEN")) {
				header.append(getSendMixtLength());
			}

		}
	}

	/**
	 * Returns "" for a null or empty value, which dataMix then writes as an empty field. Otherwise
	 * the value is turned into bytes with IniOPPRAInfo.CharacterEncodiing when set, or the
	 * platform default, and decoded back with the same charset. An unsupported charset name throws
	 * UnsupportedEncodingException, which propagates out of the constructor. index must be valid
	 * for sendFormatLen, which holds when dataMix passes positions of the parallel name array.
	 */
	public String checkDataLength(String data, int index) throws Exception {

		byte[] checkedData = null;
		int len = 0;
		int dataLength = sendFormatLen[index];

		if (data == null || data.getBytes().length == 0)
			return "";

		if (IniOPPRAInfo.CharacterEncodiing != null) {
			len = data.getBytes(IniOPPRAInfo.CharacterEncodiing).length;
		} else {
			len = data.getBytes().length;
		}

		if (len > dataLength) {
			checkedData = ByteUtil.sub_byte(data.getBytes(), 0, len);
		} else {
			if (IniOPPRAInfo.CharacterEncodiing != null) {
				checkedData = data.getBytes(IniOPPRAInfo.CharacterEncodiing);
			} else {
				checkedData = data.getBytes();
			}
		}
		String checkedDataStr = "";
		if (IniOPPRAInfo.CharacterEncodiing != null) {
			checkedDataStr = new String(checkedData,
					IniOPPRAInfo.CharacterEncodiing);
		} else {
			checkedDataStr = new String(checkedData);
		}
		return checkedDataStr;
	}

	/**
	 * Returns the body's byte length in the configured charset, or the platform default, as
	 * decimal text padded with zeros: 57 bytes gives "0057", 250 gives "0250" and 1234 gives
	 * "1234". A charset failure is printed and leaves the length at 0.
	 */
	public String getSendMixtLength() {
		String result = "";
		int len = 0;
		try {
			if (IniOPPRAInfo.CharacterEncodiing != null) {
				len = sendMixData.toString().getBytes(
						IniOPPRAInfo.CharacterEncodiing).length;
			} else {
				len = sendMixData.toString().getBytes().length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (len < 100) {
			result = new StringBuffer("00").append(len).toString();
		} else if (len < 1000) {
			result = new StringBuffer("0").append(len).toString();
		} else {
			result = new StringBuffer().append(len).toString();
		}
		return result;
	}

	public String getSendLastData() {
		return sendLastData;
	}

	/**
	 * Keeps the caller's map as given; dataMix and checkIsAdvance read it later while building the
	 * message.
	 */
	public void setInputMapData(Map map) {
		this.inputMapData = map;
	}

	public void setIsAdvance(boolean bo) {
		isAdvance = bo;
	}
}
