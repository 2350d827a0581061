package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.inibase.misc.DateUtil;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * 인증서 정보 처리 클래스.
 * 
 * <p>X509Certificate 의 subject/issuer DN, 정책 OID, 은행코드 등의 정보를 읽기 쉬운 형태로 제공한다.</p>
 * 
 * <p>default 생성자가 없으므로 반드시 인증서 정보를 포함한 X509Certificate 인스턴스로 생성해야 한다.
 * 
 * <table border=0 cellpadding=0 cellspacing=0 width=500  style='border-collapse:
 *  collapse;table-layout:fixed'>
 *  <col width=150 style='width:113pt'>
 *  <col width=350 style='width:263pt'>
 *  <tr height=40 style='height:30pt'>
 *    <td height=40 class=xl66 width=150 style='height:30.0pt;width:113pt'>getBankCode()</td>
 *    <td class=xl66 width=350 style='width:263pt'>사용자 인증서 발행 은행 코드 리턴</td>
 *   </tr>
 *   <tr height=40 style='height:30.0pt'>
 *    <td height=40 class=xl66 width=150 style='height:30.0pt;width:113pt'>getBankName()</td>
 *    <td class=xl66 width=350 style='width:263pt'>사용자 인증서 발행 은행 이름 리턴</td>
 *   </tr>
 *   <tr height=30 style='mso-height-source:userset;height:22.5pt'>
 *    <td height=30 class=xl66 width=150 style='height:22.5pt;width:113pt'>getCaName()</td>
 *    <td class=xl66 width=350 style='width:263pt'>사용자 인증서 발급 사이트 또는 공인인증기관을 리턴하는 함수</td>
 *   </tr>
 *   <tr height=40 style='height:30.0pt'>
 *    <td height=40 class=xl66 width=150 style='height:30.0pt;width:113pt'>isYessign()</td>
 *    <td class=xl66 width=350 style='width:263pt'>yessign 인증서인지를 구분리턴</td>
 *   </tr>
 *   <tr height=12 style='mso-height-source:userset;height:9.0pt'>
 *    <td height=12 style='height:9.0pt'></td>
 *   </tr>
 * </table>
 * </p>
 */
public class CertificateInfo {
	private X509Certificate x509cert = null;
	private HashMap oidMap = null;
	private List bankCodeList = null;
	private List bankNameList = null;

	private static final String OID_PREFIX = "cert.policy.oid.";
	private static final String BANK_PREFIX = "cert.subjectdn.bank.";
	private static final String DIV = "$";
	private static final String resourceBundleFile = "com.lordara.inibase.helper.CertificatePolicyOID";

	private static ResourceBundle bundle = null;

	static {
		// The bundle is loaded once at class initialisation. If it is missing, getBundle throws
		// and the class cannot be initialised.
		bundle = ResourceBundle.getBundle(resourceBundleFile, Locale.getDefault());
	}

	
	/**
	 * X509Certificate 인스턴스로 생성한다.
	 */
	public CertificateInfo( X509Certificate x509cert)	{
		this.x509cert = x509cert;
	}

	
	/**
	 * X509Certificate 인스턴스 리턴.
	 */
	public X509Certificate getX509Certificate() {
		return this.x509cert;
	}


	/**
	 * X509Certificate 설정.
	 */
	public void setX509Certificate( X509Certificate x509cert)	{
		this.x509cert = x509cert;
	}
	
	/**
	 * 인증서 X.500 Name SubjectDN 에서 optional field 를 읽어서 DN 을 리턴.
	 * @param isUpper optional prefix 를 대문자로 출력하려면 true, 소문자는 false.
	 * @param isInsertSpace separator 다음에 공백을 출력하려면 true.
	 */
	public String getOptionalSubjectDN( boolean isUpper, boolean isInsertSpace)	{
		return this.getOptionalDN( this.getSubjectDN(), isUpper, isInsertSpace);
	}

	
	/**
	 * 인증서 X.500 Name IssuerDN 에서 optional field 를 읽어서 DN 을 리턴.
	 * @param isUpper optional prefix 를 대문자로 출력하려면 true, 소문자는 false.
	 * @param isInsertSpace separator 다음에 공백을 출력하려면 true.
	 */
	public String getOptionalIssuerDN( boolean isUpper, boolean isInsertSpace)	{
		return this.getOptionalDN( this.getIssuerDN(), isUpper, isInsertSpace);
	}


	/**
	 * 인증서 X.500 Name DN 에서 optional field 를 읽어서 DN 을 리턴.
	 * @param dn getSubjectDN() or getIssuerDN() string
	 * @param isUpper optional prefix 를 대문자로 출력하려면 true, 소문자는 false.
	 * @param isInsertSpace separator 다음에 공백을 출력하려면 true.
	 */
	protected String getOptionalDN( String dn, boolean isUpper, boolean isInsertSpace)	{
		StringBuffer buf = new StringBuffer();
		// Splits on every ',', so a value that itself contains a comma ends up in two tokens.
		StringTokenizer st = new StringTokenizer( dn, ",");
		String str = null, name = null, value = null;
		int i = -1;

		while( st.hasMoreElements())	{
			str = st.nextToken();
			i = str.indexOf( (int)'=');
			// Skips tokens with no '=' or with nothing after it. They are only logged to standard
			// output.
			if( i == -1 || (i+1) >= str.length())	{
				System.out.println( "com.lordara.inibase.helper.CertificateInfo : invalid name \"" + str + "\"");
				continue;
			}
				
			name = str.substring( 0, i);
			value = str.substring( i+1, str.length());

			if( isUpper)	buf.append( name.toUpperCase());
			else			buf.append( name.toLowerCase());
			buf.append( "=");
			buf.append( value);
			
			// Whether a separator is added depends on whether any token remains, not on whether
			// that token will be kept.
			if( st.hasMoreTokens())	{
				buf.append( ",");
				if( isInsertSpace)	buf.append( " ");
			}
		}
	
		return buf.toString();
	}




	/**
	 * X509Certificate 에서 subject distinguish name 을 문자열로 리턴.
	 * @return X.500 Name format DN 을 리턴.
	 */
	public String getSubjectDN()	{
		return this.x509cert.getSubjectDN().toString();
	}
	

	/**
	 * X509Certificate 에서 issuer distinguish name 을 문자열로 리턴.
	 * @return X.500 Name format DN 을 리턴.
	 */
	public String getIssuerDN()	{
		return this.x509cert.getIssuerDN().toString();
	}


	/**
	 * Gets the notAfter date from this certificate's validity period.
	 * @return the end date of the validity period.
	 */
	public String getNotAfter()	{
		return this.x509cert.getNotAfter().toString();
	}
	public String getNotAfter( String dateFormat)	{
		// A new SimpleDateFormat is made per call and uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat( dateFormat);
		return sdf.format( this.x509cert.getNotAfter());
	}

	
	/**
	 * Gets the notBefore date from this certificate's validity period.
	 * @return the start date of the validity period.
	 */
	public String getNotBefore()	{
		return this.x509cert.getNotBefore().toString();
	}
	public String getNotBefore( String dateFormat)	{
		SimpleDateFormat sdf = new SimpleDateFormat( dateFormat);
		return sdf.format( this.x509cert.getNotBefore());
	}

	
	/**
	 * 인증서의 Serial Number.
	 */
	public String getSerialNumber()	{
		return this.x509cert.getSerialNumber().toString();
	}
	/**
	 * Left-pads the decimal serial with zeros to 12 characters, e.g. "12345" gives "000000012345".
	 * Longer serials come back unchanged.
	 */
	public String getSerialNumber12() {
		String zero = "0";
		String serial = getSerialNumber();
		int len = 12 - serial.length();
		for (int i = 0; i < len; i++) {
			serial = zero + serial;
		}
		return serial;
	}

	
	public String getSerialNumberHex()	{
		return this.x509cert.getSerialNumber().toString(16);
	}
	/**
	 * Pads an odd-length hex string with one leading zero so it splits into whole bytes, e.g.
	 * "abc" gives "0ABC".
	 */
	public String getSerialEvenNumberHex()	{
		String s = getSerialNumberHex().toUpperCase();
		if( s.length()%2 == 0 )	{
			return s;
		}
		else	return "0"+s;
	}

	
	public String getSigAlgName()	{
		return this.x509cert.getSigAlgName(); 
	}
	
	
	public byte[] getSigAlgParams()	{
		return this.x509cert.getSigAlgParams();
	}

	
	public String getSigAlgOID()	{
		return this.x509cert.getSigAlgOID();
	}

	
	/**
	 * 인증서 version 을 리턴한다.
	 */
	public int getVersion()	{
		return this.x509cert.getVersion();
	}


	/**
	 * subject DN 의 CN 항목에서 마지막 ')' 다음의 4자리를 은행코드로 리턴한다.
	 * @return 은행코드. 찾지 못하면 빈 문자열.
	 */
	public String getBankCode()	{
		String ret = null;
		
		String DN = this.getSubjectDN();
		StringTokenizer st = new StringTokenizer( DN, ",");
		String str = null;
		int i = 0;
		
		while( st.hasMoreTokens())	{
			str = st.nextToken();

			// CN 항목만 검사한다.
			if( (str.indexOf( "cn") <= -1) && (str.indexOf( "CN") <= -1) )	continue;
			
			// The token test matches "cn" or "CN" anywhere in the token, not only as the attribute
			// name. The first such token with a ')' followed by four characters wins.
			i = str.lastIndexOf( ")");
			// i + 5 <= length guarantees four characters after ')', e.g. "CN=abc(x)0012xyz" gives
			// "0012".
			if( i > -1 && i + 5 <= str.length() )	{
				ret = str.substring( i + 1, i + 5);
				break;
			}
		}
		
		// Never returns null. Callers get "" when no code is found.
		if( ret == null)	ret = "";
		
		return ret;
	}
	
	
	/**
	 * 인증서의 은행코드로 찾은 발행 은행 이름을 리턴.
	 * @return 은행 이름. 은행코드가 없으면 빈 문자열.
	 */
	public String getBankName()	{
		String BankCode = getBankCode();
		
		String BankName = "";
		
		// An empty code yields "" here, whereas getBankNameAsCode would return "Invalid Code".
		if( !(BankCode == null || BankCode.length()<1) )	{	
			BankName = getBankNameAsCode(BankCode);
		}
		
		return BankName;
	}
	

	/**
	 * 사용자 인증서 발급 사이트 또는 공인인증기관을 리턴.
	 * @return issuer DN 의 O 값. 예) yessign, signkorea, ...
	 */
	public String getCaName()	{
		return this.getIssuerO();
	}

	
	
	
	/**
	 * X509Certificate 에서 subject distinguish name 을 파싱 수행해서 CN 을 리턴.
	 * @return X509Certificate 의 CN 을 리턴. 없으면 빈 문자열.
	 */
	public String getSubjectCN()	{
		return parse( this.getSubjectDN(), "CN");
	}
	

	/**
	 * X509Certificate 에서 subject distinguish name 을 파싱 수행해서 OU 를 리턴.
	 * @return X509Certificate 의 OU 를 리턴.
	 */
	public String getSubjectOU()	{
		return parse( this.getSubjectDN(), "OU");
	}

	
	/**
	 * X509Certificate 에서 subject distinguish name 을 파싱 수행해서 L 를 리턴.
	 * @return X509Certificate 의 L 을 리턴.
	 */
	public String getSubjectL()	{
		return parse( this.getSubjectDN(), "L");
	}

	
	/**
	 * X509Certificate 에서 subject distinguish name 을 파싱 수행해서 O 를 리턴.
	 * @return X509Certificate 의 O 을 리턴.
	 */
	public String getSubjectO()	{
		return parse( this.getSubjectDN(), "O");
	}

	
	/**
	 * X509Certificate 에서 subject distinguish name 을 파싱 수행해서 C 를 리턴.
	 * @return X509Certificate 의 C 을 리턴.
	 */
	public String getSubjectC()	{
		return parse( this.getSubjectDN(), "C");
	}


	/**
	 * X509Certificate 에서 subject distinguish name 을 파싱 수행해서 ST 를 리턴.
	 * @return X509Certificate 의 ST 을 리턴.
	 */
	public String getSubjectST()	{
		return parse( this.getSubjectDN(), "ST");
	}
	
	
	/**
	 * X509Certificate 에서 subject distinguish name 을 파싱 수행해서 이메일을 리턴.
	 * @return X509Certificate 의 이메일을 리턴.
	 */
	public String getSubjectEmail()	{
		final String DN = this.getSubjectDN();
		String str = parse( DN, "EmailAddress");

		if( str==null || str.length()<=0 )	{
			str = parse( DN, "mail");
		}

		return str;
	}

	
	/**
	 * X509Certificate 에서 issuer distinguish name 을 파싱 수행해서 CN 을 리턴.
	 * @return X509Certificate 의 CN 을 리턴.
	 */
	public String getIssuerCN()	{
		return parse( this.getIssuerDN(), "CN");
	}
	

	/**
	 * X509Certificate 에서 issuer distinguish name 을 파싱 수행해서 OU 를 리턴.
	 * @return X509Certificate 의 OU 을 리턴.
	 */
	public String getIssuerOU()	{
		return parse( this.getIssuerDN(), "OU");
	}

	
	/**
	 * X509Certificate 에서 issuer distinguish name 을 파싱 수행해서 L 를 리턴.
	 * @return X509Certificate 의 L 을 리턴.
	 */
	public String getIssuerL()	{
		return parse( this.getIssuerDN(), "L");
	}

	
	/**
	 * X509Certificate 에서 issuer distinguish name 을 파싱 수행해서 O 를 리턴.
	 * @return X509Certificate 의 O 를 리턴.
	 */
	public String getIssuerO()	{
		return parse( this.getIssuerDN(), "O");
	}

	
	/**
	 * X509Certificate 에서 issuer distinguish name 을 파싱 수행해서 ST 를 리턴.
	 * @return X509Certificate 의 ST 를 리턴.
	 */
	public String getIssuerST()	{
		return parse( this.getIssuerDN(), "ST");
	}

	
	/**
	 * X509Certificate 에서 issuer distinguish name 을 파싱 수행해서 C 를 리턴.
	 * @return X509Certificate 의 C 을 리턴.
	 */
	public String getIssuerC()	{
		return parse( this.getIssuerDN(), "C");
	}
	
	
	/**
	 * X509Certificate 에서 issuer distinguish name 를 파싱 수행해서 이메일을 리턴.
	 * @return X509Certificate 의 이메일을 리턴.
	 */
	public String getIssuerEmail()	{
		final String DN = this.getIssuerDN();
		String str = parse( DN, "EmailAddress");
		
		if( str==null || str.length()<=0 )	{
			str = parse( DN, "mail");
		}

		return str;
	}


	/**
	 * DN 문자열에서 지정한 속성의 값을 리턴하는 기본 함수.
	 * <p>값이 "#0C" 로 시작하면 hex 로 인코딩된 UTF8String 으로 보고 디코딩한다.</p>
	 * @param DN 디렉토리 식별자 스트링. 일반적으로 subjectDN/issuerDN 스트링.
	 * @param attribute 지정하는 디렉토리 식별자 속성. 스트링.  
	 * 
	 * @return 속성에 해당하는 값이 없을때는 빈 문자열.
	 */
	private String parse( String DN, String attribute)	{
		// Takes the first occurrence of attribute + "=" anywhere in DN, so a shorter attribute can
		// match the tail of a longer one, e.g. "mail=" inside "EmailAddress=".
		int index = DN.indexOf( attribute+"=");	// "C=xx"
		int end = -1;
		int len = attribute.length() + 1;
		byte[] buf = null;
		
		// hex 로 인코딩된 UTF8String 값의 접두어
		String utf8HexPrefix = "#0C";
		
		if( index > -1 )	{
			// 다음 ',' 까지가 값이다.
			end = DN.indexOf( ",", index+len);
			// Also covers the last attribute, which has no trailing ','.
			if( end < (index +len))	end = DN.length();	// 마지막 항목처럼 ',' 로 끝나지 않는 경우.

			String ret = DN.substring( index+len, end);
			String tmp = null;

			// 길이 바이트 다음의 hex 데이터를 UTF-8 로 디코딩한다.
			if( ret.startsWith( utf8HexPrefix))	{
				buf = null;
				
				// Hex digits 3 and 4 are the DER length byte after the UTF8String tag 0C, e.g.
				// "#0C03414243" gives length 3 and the text "ABC".
				int count = (Integer.parseInt( ret.substring(3,4), 16)*16) + Integer.parseInt( ret.substring(4,5), 16);
				count = (byte)count & 0xFF;
				// Below 128 the byte is the length itself. Otherwise its low 7 bits give how many
				// length bytes follow, e.g. "#0C8181..." means one length byte, length 0x81 = 129.
				if( count < 128 )	{
					buf = new byte[ count];
					ret = ret.substring( 5);
				}
				else	{
					int n = count & 0x7F;
					count = Integer.parseInt( ret.substring( 5, 5+n*2), 16);
					buf = new byte[ count];
					ret = ret.substring( 5+n*2);
				}

				int ind = 0;
				
				if( buf != null )	{
					// The remaining hex must be exactly 2 * count digits. More digits run past the
					// end of buf, and fewer leave trailing zero bytes.
					for( int i=0; i<ret.length(); ){
						buf[ind] = (byte)( Integer.parseInt( ret.substring(i,i+1), 16) * 16 + Integer.parseInt( ret.substring(i+1,i+2), 16));
						ind++;
						i += 2;
					}
				}		

				try	{
					tmp = new String( buf, "UTF8");
					ret = tmp;

				} catch( UnsupportedEncodingException e) {
					// On failure the undecoded "#0C..." text is returned as is.
					ret = DN.substring( index+len, end);
				}
			}
			
			return ret;
		}
		return "";
	}


	/**
	 * 인증서 정책(2.5.29.32) 확장에서 bundle 에 등록된 첫 번째 정책 OID 를 리턴한다.
	 * @return 정책 OID. 없거나 디코딩에 실패하면 빈 문자열.
	 * @see #getPolicyCode()
	 */
	public String getPolicyOID()	{
		// Loads the OID map lazily on first use. getPolicyCode depends on this call having run.
		if( oidMap == null )	loadCertPolicyOID();

		final String OID = "2.5.29.32";
		String retStr = null;
		byte extVal[] = null;
		
		// Without the policy extension the result is "", so the certificate counts as having no
		// policy code.
		extVal = this.x509cert.getExtensionValue(OID);
		if( extVal == null || extVal.length < 1 )	{
			return "";
		}
		else	{
			try {
				CertificatePolicies cp = new CertificatePolicies( extVal);
				
				Enumeration en = cp.elements();
				PolicyInfo pi = null;
				ASN1OID cpoid = null;
	
				while( en.hasMoreElements())	{
					pi = (PolicyInfo)en.nextElement();
					cpoid = pi.getPolicyID();

					// The first policy, in extension order, whose OID is a bundle key wins. Later
					// policies are ignored.
					if( oidMap.containsKey( cpoid.getName()))	{
						retStr = cpoid.getName();
						break;
					}
				}
				
			} catch( ASN1Exception e) {
				// 디코딩 실패 시 빈 문자열을 리턴한다.
			}
		}
		
		if( retStr == null )	retStr = "";
		
		return retStr;
	}


	/**
	 * getPolicyOID 로 찾은 정책 OID 에 대응하는 bundle 의 정책코드를 리턴한다.
	 * @return 정책코드. 없으면 빈 문자열.
	 */
	public String getPolicyCode()	{

		String OID = getPolicyOID();
		String retStr = null;
		
		// A non-empty OID means getPolicyOID has already filled oidMap, so oidMap is not null
		// below.
		if( OID == null || OID.length() < 1 ) return "";
		
		if( oidMap.get( OID) != null )	retStr = (String)oidMap.get( OID);
		
		if( retStr == null )	retStr = "";
		
		return retStr;
	}

	
	/**
	 * <b>은행코드(=retCode) → 은행이름(retName)</b>
	 * @param retCode 은행코드 4자리
	 * @return 은행 이름 리턴. 없으면 "Invalid Code" 리턴
	 */
	public String getBankNameAsCode( String retCode)	{
		String retName = "Invalid Code";
		
		// Codes that are not exactly four characters are rejected before the bundle is loaded.
		if( retCode == null || retCode.length() != 4 )	return retName;

		if( bankCodeList == null )	loadBankCode();
		
		// The code and name lists are parallel. With duplicate codes the first entry wins.
		int index = bankCodeList.indexOf( retCode);
		if( index > -1 )	retName = (String)bankNameList.get( index);
		
		try {
			// Reinterprets the bundle text's ISO-8859-1 bytes as EUC-KR. Names come out readable
			// only if the bundle string holds one raw EUC-KR byte per char. ASCII such as "Invalid
			// Code" passes through unchanged.
			return new String( retName.getBytes( "8859_1"), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return retName;
		}
	}
	
	
	/**
	 * <b>은행이름(=retName) → 은행코드(retCode)</b>
	 * @param retName 은행이름
	 * @return 은행 코드 리턴. 없으면 "Invalid Name" 리턴
	 */
	public String getBankCodeAsName( String retName)	{
		String retCode = "Invalid Name";
		
		if( retName == null || retName.length() < 1 )	return retCode;
		
		if( bankCodeList == null )	loadBankCode();
		
		// Compares against the raw bundle text, so a name as returned by getBankNameAsCode need
		// not match here.
		int index = bankNameList.indexOf( retName);
		if( index > -1 )	retCode = (String)bankCodeList.get( index);
		
		return retCode;
	}

	
	/**
	 * subject CN 에서 마지막 '(' 앞부분을 사용자 이름으로 리턴한다.
	 * @return 사용자 이름. '(' 가 없으면 CN 전체.
	 */
	public String getUserName()	{
		String cn = this.getSubjectCN();
		// Everything before the last '(' is the name. Without '(' the whole CN is returned.
		int index = cn.lastIndexOf( "(");
		if( index < 0 )	return cn;
		return cn.substring( 0, index);
	}


	/**
	 * subject CN 에서 마지막 괄호 안의 값을 영숫자 표기 이름으로 리턴한다.
	 * @return 괄호 안의 이름. 괄호가 없으면 CN 전체.
	 */
	public String getUserEngName()	{
		String cn = this.getSubjectCN();
		int index = cn.lastIndexOf( "(");
		int index_ = cn.lastIndexOf( ")");
		// Needs both brackets. The result is the text between the last '(' and the last ')'.
		if( index < 0 || index_ <0 )	return cn;
		return cn.substring( index+1, index_);
	}

	
	/**
	 * bundle 의 cert.policy.oid.N=OID$코드
	 * <p>형식의 항목을 읽어서 oidMap 객체에 &lt;OID,코드&gt; 로 저장한다.
	 */
	private void loadCertPolicyOID()	{
		oidMap = new HashMap();

		// The "count" key must exist and be numeric, and every entry from 1 to count must exist,
		// or getString or parseInt throws.
		int count = Integer.parseInt( bundle.getString( OID_PREFIX+"count"));
		int index = -1;
		String src = null;

		for( int i=1; i<=count; i++)	{
			src = bundle.getString( OID_PREFIX+i);
			// Each entry must contain '$' and is split at the first one. A repeated OID overwrites
			// the earlier code.
			index = src.indexOf( DIV);
			oidMap.put( src.substring( 0, index), src.substring( index+1, src.length()));
		}
	}
	

	/**
	 * bundle 의 cert.subjectdn.bank.N=은행코드$은행이름
	 * <p>형식의 항목을 읽어서 은행코드와 은행이름을 같은 순서의 List 에 각각 저장한다.
	 */
	private void loadBankCode()	{
		bankCodeList = new ArrayList();
		bankNameList = new ArrayList(); 

		// Same bundle rules as loadCertPolicyOID: a "count" key plus entries 1..count, each split
		// at the first '$'.
		int count = Integer.parseInt( bundle.getString( BANK_PREFIX+"count"));
		int index = -1;
		String src = null;
		
		for( int i=1; i<=count; i++)	{
			src = bundle.getString( BANK_PREFIX+i);
			index = src.indexOf( DIV);
			bankCodeList.add( src.substring( 0, index));
			bankNameList.add( src.substring( index+1, src.length()));
		}
	}

	
	/**
	 * yessign 인증서인지 구분해서 리턴.
	 * @return getCaName() 리턴값이 yessign 과 일치하면 true, 아니면 false 
	 */
	public boolean isYessign()	{
		// Case-insensitive comparison against the issuer O value.
		if( getCaName().toLowerCase().equals( "yessign"))	return true;
		else	return false;
	}

		
	/**
	 * SignKorea 인증서인지 구분해서 리턴.
	 * @return getCaName() 리턴값이 signkorea 와 일치하면 true, 아니면 false 
	 */
	public boolean isSignKorea()	{
		if( getCaName().toLowerCase().equals( "signkorea"))	return true;
		else	return false;
	}


	/**
	 * 정책코드로 교차(상호연동) 인증서인지 구분해서 리턴.
	 * @return 정책코드가 있고 "00" 이 아니면 true, 아니면 false
	 */
	public boolean isCrossCertificate()	{
		String PolicyCode = getPolicyCode();

		if( PolicyCode != null && PolicyCode.length()>0 ) {
			// "00" and a missing policy code both mean not a cross certificate.
			if( !(PolicyCode.equals("00")) )	{
				return true;
			}
			else	return false;
		}
		
		else	return false;
	}

	
	/**
	 * 인증서가 동일 은행코드의 인증서인지 판별.
	 * @param  selfBankCode 비교할 은행코드.
	 * @return <code>String getBankCode()</code> 리턴이 selfBankCode 와 일치하면 true, 아니면 false 
	 */
	public boolean isSelfbank( String selfBankCode)	{
		// With no bank code, getBankCode returns "", so an empty selfBankCode gives true and a
		// null one gives false.
		if( this.getBankCode() == null ) return false;
		if( this.getBankCode().equals( selfBankCode))	return true;
		else	return false;
	}


	/**
	 * 인증서 만기체크 루틴. 
	 * @return 인증서가 만기되기 30일 이내의것이면 true.
	 */
	public boolean isRenewable()	{
		// Expired or not-yet-valid certificates are never renewable, even inside the 30-day
		// window.
		if( !this.checkValidity())	return false;
		
		String afterDate = DateUtil.getDatewithSpan( this.getNotAfter( "yyyyMMdd"), -30, "yyyyMMdd");
		String nowDate = DateUtil.getLocalDateTime( "yyyyMMdd");

		// yyyyMMdd strings compare as integers in the same order as the dates, so this is true
		// from 30 days before notAfter onward.
		if( Integer.parseInt( afterDate) <= Integer.parseInt( nowDate) )	{
			return true;
		}
		
		return false;
	}


	/**
	 * 인증서 유효기간 체크 루틴. 
	 * @return 현재 시점에 인증서가 유효하면 true.
	 */
	public boolean checkValidity()	{
		try	{
			// Checks against the current time. Both validity failures are printed and reported as
			// false.
			this.x509cert.checkValidity( new Date( System.currentTimeMillis()));
		} catch (CertificateExpiredException e) {
			e.printStackTrace();
			return false;
		} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}


}
