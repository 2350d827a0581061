/*
 * Serves the PKCS11 interface from JCA objects. Slot IDs resolve to a JCEToken through
 * tokenManager, and session handles resolve to a JCESession through sessionManager; an unknown ID
 * becomes a CKR_ code. Both managers come from the XML read by the constructor. A caller opens a
 * session, then calls C_Login, which loads the token's key store and gives the token an
 * objManager; object creation, attribute reads, search start and sign or verify init go through
 * loggedIn and fail before that happens. The update, final, find, random and info calls check only
 * the handle or the slot.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;
import com.lordara.pki.util.XmlMapper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A PKCS#11 module in Java: software tokens whose keys and certificates are the entries
 * of a JCA key store, and whose functions are JCA services. The XML file names, for each
 * token, its slot, its key store (provider class, path, type) and one provider class
 * per service; it is read with the rules of JCETokenManager and JCESessionManager:
 * <pre>
 * &lt;pkcs11&gt;
 *   &lt;token-manager&gt;
 *     &lt;token&gt;
 *       &lt;slot&gt;1&lt;/slot&gt;
 *       &lt;key-store provider="..." path="token.p12" algorithm="PKCS12"/&gt;
 *       &lt;signature provider="..."/&gt; &lt;message-digest provider="..."/&gt;
 *       &lt;key-pair-generator provider="..."/&gt; &lt;cipher provider="..."/&gt;
 *       &lt;key-generator provider="..."/&gt; &lt;secure-random provider="..."/&gt;
 *     &lt;/token&gt;
 *   &lt;/token-manager&gt;
 *   &lt;session-manager/&gt;
 * &lt;/pkcs11&gt;
 * </pre>
 * C_Login opens the token's key store with the PIN. The tokens sign, verify and make
 * random bytes; the other Cryptoki functions return CKR_FUNCTION_NOT_SUPPORTED.
 */
public class PKCS11JCEImpl
	implements PKCS11, PKCS11Constants
{
	/**
	 * Joined with the rule paths of both managers, so their elements are matched under the pkcs11
	 * root element.
	 */
	private static final String RULE_PREFIX = "pkcs11/";

	private JCETokenManager tokenManager;
	private JCESessionManager sessionManager;
	/**
	 * One generator for the whole module, handed to every session that C_OpenSession creates.
	 */
	private SecureRandom random = new SecureRandom();

	public PKCS11JCEImpl(String xmlPath) throws PKCS11Exception
	{
		XmlMapper xh = new XmlMapper();
		// The rules are registered before readXml, so the mapper knows to call setTokenManager and
		// setSessionManager on this object.
		JCETokenManager.addRules(RULE_PREFIX, "setTokenManager", xh);
		JCESessionManager.addRules(RULE_PREFIX, "setSessionManager", xh);
		try {
			xh.readXml(new File(xmlPath), this);
		}
		catch (Exception ex) {
			// Any read or mapping failure becomes a PKCS11Exception that carries the cause's text.
			throw new PKCS11Exception(ex.toString());
		}
		// Parsing can succeed when one of the elements is absent, which leaves that manager null;
		// construction fails in that case.
		if (tokenManager == null || sessionManager == null)
			throw new PKCS11Exception(xmlPath + " : no token-manager or session-manager");
	}

	/* setters for the rule file */
	public void setTokenManager(JCETokenManager tm) { tokenManager = tm; }
	public void setSessionManager(JCESessionManager sm) { sessionManager = sm; }

	/**
	 * Resolves a slot ID and turns an unknown one into CKR_SLOT_ID_INVALID; several methods call
	 * it only for this check.
	 */
	private JCEToken token(long slotID) throws PKCS11Exception
	{
		JCEToken token = tokenManager.getToken(slotID);
		if (token == null) throw new PKCS11Exception(CKR_SLOT_ID_INVALID);
		return token;
	}

	/**
	 * Resolves a session handle and turns an unknown one into CKR_SESSION_HANDLE_INVALID.
	 */
	private JCESession session(long sid) throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		if (session == null) throw new PKCS11Exception(CKR_SESSION_HANDLE_INVALID);
		return session;
	}

	/** The session of a token whose key store is open (after C_Login). */
	private JCESession loggedIn(long sid) throws PKCS11Exception
	{
		JCESession session = session(sid);
		// objManager stays null until a C_Login on some session of this token opens the key store,
		// so this check is per token, not per session.
		if (session.token.objManager == null) throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN);
		return session;
	}

	/**
	 * Builds a fixed-width Cryptoki text field from the UTF-8 bytes of s, cut to len and padded
	 * with spaces; "Lordara" at 32 gives 7 bytes followed by 25 spaces.
	 */
	private static byte[] padded(String s, int len)
	{
		byte[] ret = new byte[len];
		// The array is filled with spaces first, so a short string is followed by blanks rather
		// than zero bytes.
		Arrays.fill(ret, (byte) ' ');
		try {
			byte[] b = s.getBytes("UTF8");
			System.arraycopy(b, 0, ret, 0, Math.min(b.length, len));
		}
		catch (UnsupportedEncodingException ex) { }
		return ret;
	}

	/**
	 * The values are cast to byte, so parts above 255 wrap; 2 and 20 fit unchanged.
	 */
	private static CK_VERSION version(int major, int minor)
	{
		CK_VERSION v = new CK_VERSION();
		v.major = (byte) major;
		v.minor = (byte) minor;
		return v;
	}

	/**
	 * Returns the exception instead of throwing it, so callers can write throw notSupported() and
	 * the compiler sees the method end.
	 */
	private static PKCS11Exception notSupported()
	{
		return new PKCS11Exception(CKR_FUNCTION_NOT_SUPPORTED);
	}

	/* general */

	public void C_Initialize(boolean _useMultithread) throws PKCS11Exception
	{
	}

	/** Writes the key stores of the tokens that were opened back to their files. */
	public void C_Finalize() throws PKCS11Exception
	{
		long[] slots = tokenManager.getSlotList();
		for (int i = 0; i < slots.length; i++) {
			JCEToken token = tokenManager.getToken(slots[i]);
			// Only a token whose key store was opened by a login has one to write; every other
			// token is skipped.
			if (token.keyStore != null)
				token.finalize();
		}
	}

	public CK_INFO C_GetInfo() throws PKCS11Exception
	{
		CK_INFO info = new CK_INFO();
		// Reports Cryptoki 2.20 and library 1.0; the flags stay zero.
		info.cryptokiVersion = version(2, 20);
		info.manufacturerID = padded("Lordara", 32);
		info.libraryDescription = padded("JCE software token", 32);
		info.libraryVersion = version(1, 0);
		return info;
	}

	/* slots and tokens */

	public long[] C_GetSlotList(boolean _tokenPresent) throws PKCS11Exception
	{
		// Returns every configured slot; the token-present argument makes no difference because
		// each configured slot holds a token.
		return tokenManager.getSlotList();
	}

	public CK_SLOT_INFO C_GetSlotInfo(long _slotID) throws PKCS11Exception
	{
		// Called only for its check: an unknown slot throws before any field is filled.
		token(_slotID);
		CK_SLOT_INFO info = new CK_SLOT_INFO();
		// Slot 1 gives "JCE token slot 1", padded with spaces to 64 bytes.
		info.slotDescription = padded("JCE token slot " + _slotID, 64);
		info.manufacturerID = padded("Lordara", 32);
		// Always reported as present, because a slot exists here only as part of a configured
		// token.
		info.flags = CKF_TOKEN_PRESENT;
		info.hardwareVersion = version(1, 0);
		info.firmwareVersion = version(1, 0);
		return info;
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long _slotID) throws PKCS11Exception
	{
		JCEToken token = token(_slotID);
		CK_TOKEN_INFO info = new CK_TOKEN_INFO();
		// The label is the key store file name without its directory: the path conf/token.p12
		// gives token.p12.
		info.label = padded(new File(token.keyStorePath).getName(), 32);
		info.manufacturerID = padded("Lordara", 32);
		// The model is the key store type from the XML, such as PKCS12, cut to 16 bytes.
		info.model = padded(token.keyStoreAlg, 16);
		info.serialNumber = padded(Long.toString(_slotID), 16);
		// 0x40C tells callers that C_Login must come before the calls that go through loggedIn.
		info.flags = CKF_LOGIN_REQUIRED | CKF_USER_PIN_INITIALIZED | CKF_TOKEN_INITIALIZED;
		// Only the maximum PIN length is set; the minimum, the session counts and the memory sizes
		// stay zero.
		info.ulMaxPinLen = 255;
		info.hardwareVersion = version(1, 0);
		info.firmwareVersion = version(1, 0);
		return info;
	}

	public void C_InitToken(long _slotID, byte[] _soPIN, byte[] _label) throws PKCS11Exception
	{
		throw notSupported();
	}

	public long[] C_GetMechanismList(long _slotID) throws PKCS11Exception
	{
		token(_slotID);
		// Every valid slot gets the same list, because it comes from the static dictionary and not
		// from the token.
		return JCEMechanismDictionary.getIDList();
	}

	public CK_MECHANISM_INFO C_GetMechanismInfo(long _slotID, long _type) throws PKCS11Exception
	{
		token(_slotID);
		// A type that the dictionary has no name for is rejected before any size is looked up.
		if (JCEMechanismDictionary.getNamebyID(_type) == null)
			throw new PKCS11Exception(CKR_MECHANISM_INVALID);
		CK_MECHANISM_INFO info = new CK_MECHANISM_INFO();
		info.ulMinKeySize = JCEMechanismDictionary.getMinKey(_type);
		info.ulMaxKeySize = JCEMechanismDictionary.getMaxKey(_type);
		// The capability bits come straight from the dictionary, as ORed CKF_ flags.
		info.flags = JCEMechanismDictionary.getFunctionality(_type);
		return info;
	}

	/* sessions */

	public long C_OpenSession(long _slotID, long _flags, Object _application, Object _notify)
		throws PKCS11Exception
	{
		// Arguments are evaluated left to right, so token(_slotID) throws for an unknown slot
		// before createSession runs; every session receives the module's one SecureRandom.
		return sessionManager.createSession(_slotID, token(_slotID), _flags, random);
	}

	public void C_CloseSession(long _hSession) throws PKCS11Exception
	{
		// Checked first, so an unknown handle reports CKR_SESSION_HANDLE_INVALID instead of
		// reaching removeSession.
		session(_hSession);
		sessionManager.removeSession(_hSession);
	}

	public void C_CloseAllSessions(long _slotID) throws PKCS11Exception
	{
		token(_slotID);
		sessionManager.removeAllSession(_slotID);
	}

	public CK_SESSION_INFO C_GetSessionInfo(long _hSession) throws PKCS11Exception
	{
		JCESession session = session(_hSession);
		CK_SESSION_INFO info = new CK_SESSION_INFO();
		info.slotID = session.slotID;
		info.state = session.state;
		info.flags = session.flags;
		// ulDeviceError is left at zero.
		return info;
	}

	/**
	 * The first login opens the token's key store with the PIN (a wrong PIN fails there);
	 * later logins must give the same PIN.
	 */
	public void C_Login(long _hSession, long _userType, byte[] _pin) throws PKCS11Exception
	{
		JCESession session = session(_hSession);
		char[] pin;
		try {
			// The PIN bytes are decoded as UTF-8 so they can be compared with the char[] PIN that
			// the token keeps.
			pin = new String(_pin, "UTF8").toCharArray();
		}
		catch (UnsupportedEncodingException ex) {
			throw new PKCS11Exception(ex.toString());
		}
		// A null objManager marks a token that is not yet open; only in that case is the key store
		// loaded with this PIN.
		if (session.token.objManager == null) {
			try {
				tokenManager.initToken(session.slotID, pin);
			}
			catch (PKCS11Exception ex) {
				session.token.objManager = null; // JCEToken.init sets it before the keys open
				throw ex;
			}
		}
		else if (!Arrays.equals(pin, session.token.pin))
			throw new PKCS11Exception(CKR_PIN_INCORRECT);
		// Reached only when the key store is open and the PIN matched; the session's own login
		// runs last, with the user type and the raw PIN bytes.
		session.login(_userType, _pin);
	}

	public void C_Logout(long _hSession) throws PKCS11Exception
	{
		// Only the session is told; this method leaves the token's objManager and key store as
		// they are.
		session(_hSession).logout();
	}

	/* objects */

	public long C_CreateObject(long _hSession, CK_ATTRIBUTE[] _template) throws PKCS11Exception
	{
		// Needs an opened key store; the value that createObject returns is passed back as the new
		// object's handle.
		return loggedIn(_hSession).token.objManager.createObject(_template);
	}

	public long C_CopyObject(long _hSession, long _obj, CK_ATTRIBUTE[] _template) throws PKCS11Exception
	{
		throw notSupported();
	}

	public void C_DestroyObject(long _hSession, long _obj) throws PKCS11Exception
	{
		throw notSupported();
	}

	public long C_GetObjectSize(long _hSession, long _obj) throws PKCS11Exception
	{
		throw notSupported();
	}

	public CK_ATTRIBUTE[] C_GetAttributeValue(long _hSession, long _obj, long[] _template)
		throws PKCS11Exception
	{
		JCEObjectManager objects = loggedIn(_hSession).token.objManager;
		// The one-argument lookup serves as an existence test, so an unknown handle gives
		// CKR_OBJECT_HANDLE_INVALID instead of an empty answer.
		if (objects.getAttribute(_obj) == null)
			throw new PKCS11Exception(CKR_OBJECT_HANDLE_INVALID);
		return objects.getAttribute(_obj, _template);
	}

	public void C_SetAttributeValue(long _hSession, long _obj, CK_ATTRIBUTE[] _template)
		throws PKCS11Exception
	{
		throw notSupported();
	}

	public void C_FindObjectsInit(long _hSession, CK_ATTRIBUTE[] _template) throws PKCS11Exception
	{
		// Needs an opened key store; the search set up here is kept in the session for
		// C_FindObjects and C_FindObjectsFinal.
		loggedIn(_hSession).findObjectInit(_template);
	}

	public long[] C_FindObjects(long _hSession, long _max) throws PKCS11Exception
	{
		// Only the handle is checked; the results come from the search that C_FindObjectsInit set
		// up.
		long[] found = session(_hSession).findObject(_max);
		// A null result becomes an empty array, so callers such as Session.findObjects get zero
		// objects rather than null.
		return found != null ? found : new long[0];
	}

	public void C_FindObjectsFinal(long _hSession) throws PKCS11Exception
	{
		session(_hSession).findObjectFinal();
	}

	/* signatures */

	public void C_SignInit(long _hSession, CK_MECHANISM _mech, long _key) throws PKCS11Exception
	{
		// Login is enforced here, at init; the update and final calls afterwards check only the
		// handle.
		loggedIn(_hSession).signInit(_mech, _key);
	}

	public byte[] C_Sign(long _hSession, byte[] _data, int _size1, int _size2) throws PKCS11Exception
	{
		JCESession session = session(_hSession);
		// One-part signing is an update with all of the data followed by the final step, on the
		// state that C_SignInit left.
		session.signUpdate(_data, _size1, _size2);
		return session.signFinal();
	}

	public void C_SignUpdate(long _hSession, byte[] _part, int _size1, int _size2) throws PKCS11Exception
	{
		session(_hSession).signUpdate(_part, _size1, _size2);
	}

	public byte[] C_SignFinal(long _hSession) throws PKCS11Exception
	{
		return session(_hSession).signFinal();
	}

	public void C_VerifyInit(long _hSession, CK_MECHANISM _mech, long _key) throws PKCS11Exception
	{
		loggedIn(_hSession).verifyInit(_mech, _key);
	}

	public boolean C_Verify(long _hSession, byte[] _data, int _size1, int _size2,
		byte[] _signature, int _size3, int _size4) throws PKCS11Exception
	{
		JCESession session = session(_hSession);
		// One-part verification feeds all of the data, then lets verifyFinal check the signature.
		session.verifyUpdate(_data, _size1, _size2);
		return session.verifyFinal(_signature, _size3, _size4);
	}

	public void C_VerifyUpdate(long _hSession, byte[] _part, int _size1, int _size2) throws PKCS11Exception
	{
		session(_hSession).verifyUpdate(_part, _size1, _size2);
	}

	public boolean C_VerifyFinal(long _hSession, byte[] _signature, int _size1, int _size2)
		throws PKCS11Exception
	{
		return session(_hSession).verifyFinal(_signature, _size1, _size2);
	}

	/* encryption, digests and keys: not offered by the JCE token */

	public void C_EncryptInit(long _hSession, CK_MECHANISM _mech, long _key) throws PKCS11Exception
	{ throw notSupported(); }

	/**
	 * Session.encrypt and Session.decrypt in this package get CKR_FUNCTION_NOT_SUPPORTED from this
	 * module.
	 */
	public byte[] C_Encrypt(long _hSession, byte[] _plain, int _size1, int _size2) throws PKCS11Exception
	{ throw notSupported(); }

	public long C_Encrypt(long _hSession, byte[] _plain, int _size1, int _size2, byte[] _cipher, int _size3)
		throws PKCS11Exception
	{ throw notSupported(); }

	public long C_EncryptUpdate(long _hSession, byte[] _plainPart, int _size1, int _size2,
		byte[] _cipherPart, int _size3) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_EncryptUpdate(long _hSession, byte[] _plainPart, int _size1, int _size2)
		throws PKCS11Exception
	{ throw notSupported(); }

	public long C_EncryptFinal(long _hSession, byte[] _lastPart, int _size1) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_EncryptFinal(long _hSession) throws PKCS11Exception
	{ throw notSupported(); }

	public void C_DecryptInit(long _hSession, CK_MECHANISM _mech, long _key) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_Decrypt(long _hSession, byte[] _data, int _size1, int _size2) throws PKCS11Exception
	{ throw notSupported(); }

	public long C_Decrypt(long _hSession, byte[] _encData, int _size1, int _size2, byte[] _data, int _size3)
		throws PKCS11Exception
	{ throw notSupported(); }

	public long C_DecryptUpdate(long _hSession, byte[] _encPart, int _size1, int _size2,
		byte[] _plainData, int _size3) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_DecryptUpdate(long _hSession, byte[] _encPart, int _size1, int _size2)
		throws PKCS11Exception
	{ throw notSupported(); }

	public long C_DecryptFinal(long _hSession, byte[] _lastPart, int _size1) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_DecryptFinal(long _hSession) throws PKCS11Exception
	{ throw notSupported(); }

	public void C_DigestInit(long _hSession, CK_MECHANISM _mech) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_Digest(long _hSession, byte[] _data, int _size1, int _size2) throws PKCS11Exception
	{ throw notSupported(); }

	public void C_DigestUpdate(long _hSession, byte[] _part, int _size1, int _size2) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_DigestFinal(long _hSession) throws PKCS11Exception
	{ throw notSupported(); }

	public long C_GenerateKey(long _hSession, CK_MECHANISM _mech, CK_ATTRIBUTE[] _template)
		throws PKCS11Exception
	{ throw notSupported(); }

	public long[] C_GenerateKeyPair(long _hSession, CK_MECHANISM _mech,
		CK_ATTRIBUTE[] _publicTemplate, CK_ATTRIBUTE[] _privateTemplate) throws PKCS11Exception
	{ throw notSupported(); }

	public byte[] C_WrapKey(long _hSession, CK_MECHANISM _mech, long _wrappingKey, long _key)
		throws PKCS11Exception
	{ throw notSupported(); }

	public long C_UnwrapKey(long _hSession, CK_MECHANISM _mech, long _unwrappingKey,
		byte[] _wrappedKey, int _size1, int _size2, CK_ATTRIBUTE[] _template) throws PKCS11Exception
	{ throw notSupported(); }

	/* random */

	public void C_SeedRandom(long _hSession, byte[] _seed) throws PKCS11Exception
	{
		// The random calls need a valid handle but no login.
		session(_hSession).seedRandom(_seed);
	}

	public void C_GenerateRandom(long _hSession, byte[] _randomData) throws PKCS11Exception
	{
		// The result comes back in the caller's array, because the method returns nothing.
		session(_hSession).generateRandom(_randomData);
	}
}
