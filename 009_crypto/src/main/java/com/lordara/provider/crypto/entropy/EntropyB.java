/*
 * Collects OS-specific entropy into a ByteBuffer. entropyCollectionOfOS picks a collection mode,
 * maps the hash name to a digest length and sizes the buffer. The backend whose OS name prefix
 * matches os.name then fills that buffer. The filled buffer is kept in a field and returned
 * rewound, so the caller and zeroize share that state. Any failure, including an unmatched OS,
 * surfaces as an IllegalStateException.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.provider.crypto.SelfTest;

import java.nio.ByteBuffer;

public class EntropyB {
	private static final String WIN_OSNAME = "Windows";
	private static final String LINUX_OSNAME = "Linux";
	private static final String SOLARIA_OSNAME = "SunOS";
	private static final String HP_OSNAME = "HP-UX";	
    private static final String AIX_OSNAME = "AIX";
	
	/**
	 * Mode codes passed in collectionEntropyMode; each one picks fastMode, normalMode or slowMode
	 * on the OS backend.
	 */
	private static final int FAST_MODE = 0;
	private static final int NORMAL_MODE = 1;
	private static final int SLOW_MODE = 2;
	
	/**
	 * Read once when the class loads; every OS check below is a prefix test on this value, so
	 * "Windows 10" selects the Windows branch.
	 */
	private static String REALTIME_OS = System.getProperty("os.name");
	/**
	 * Overwritten by every call to entropyCollectionOfOS, which returns this same buffer object.
	 */
	ByteBuffer generatedEntropy = null;
	
    // OS
    WindowsEntropy windowsEntropy  = null; 
    /**
     * Each holds the backend built by the latest call whose OS test matched; the others keep their
     * earlier value.
     */
    LinuxEntropy linuxEntropy = null; 
    SolarisEntropy solarisEntropy = null;
    HpEntropy hpEntropy = null;
    AixEntropy aixEntropy = null;
	
	public ByteBuffer entropyCollectionOfOS(int entropyOutputLen, int collectionEntropyMode, int securityStrength, int maxEntropyLen, String hashAlg, int noncePluseFlag)
	{
		// When SelfTest reports READY_STATE the caller's mode is ignored and slow mode is forced.
		// Otherwise any code other than 0, 1 or 2 falls back to fast mode, so the switches below
		// always get one of the three cases.
		if( SelfTest.getState() == SelfTest.READY_STATE)
		{
			collectionEntropyMode = SLOW_MODE;
		}else{
			if( collectionEntropyMode!=FAST_MODE && collectionEntropyMode!=NORMAL_MODE && collectionEntropyMode!=SLOW_MODE)
				collectionEntropyMode = FAST_MODE;
		}
		
		try{
			int hashLen = 0;
			int mdOutputEntropyNonceLen = 0;
			
			// Only a message is printed here; collection goes on with the requested length.
			if( entropyOutputLen >  maxEntropyLen )
				System.out.println("Input Error of Request Output Entropy Length");
			
			// Any other name leaves hashLen at 0, and a null hashAlg throws here and is rewrapped
			// by the catch below.
			if( hashAlg.equals("SHA1") || hashAlg.equals("SHA-1") ) hashLen = 20;
			if( hashAlg.equals("SHA224") || hashAlg.equals("SHA-224") ) hashLen = 28;
			if( hashAlg.equals("SHA256") || hashAlg.equals("SHA-256") ) hashLen = 32;
			if( hashAlg.equals("SHA384") || hashAlg.equals("SHA-384") ) hashLen = 48;
			if( hashAlg.equals("SHA512") || hashAlg.equals("SHA-512") ) hashLen = 64;
			
			// With the nonce flag set to 1 the request grows by half, using integer division: 32
			// becomes 32 + 16 = 48, and 33 becomes 33 + 16 = 49.
			if( noncePluseFlag == 1 ) mdOutputEntropyNonceLen = entropyOutputLen + (entropyOutputLen/2);
			else mdOutputEntropyNonceLen = entropyOutputLen;
			
			generatedEntropy = ByteBuffer.allocate(mdOutputEntropyNonceLen); // With nonce the length is 1.5 times the entropy length
			generatedEntropy.rewind();
			
			// The five prefixes start with different letters, so at most one of these independent
			// blocks runs for a given os.name.
			if( REALTIME_OS.startsWith(WIN_OSNAME) ){
		
				windowsEntropy  = new WindowsEntropy(hashAlg);
				
				switch(collectionEntropyMode){
					case FAST_MODE:
						// If a backend returns more bytes than the buffer has room for, put
						// throws, and the catch turns that into an IllegalStateException.
						generatedEntropy.put(windowsEntropy.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case NORMAL_MODE:
						generatedEntropy.put(windowsEntropy.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case SLOW_MODE:
						generatedEntropy.put(windowsEntropy.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					default:
						System.out.println("["+collectionEntropyMode+"]Illegal Mode Opeation "+REALTIME_OS);
						break;
				}
				
			}
			
			if( REALTIME_OS.startsWith(LINUX_OSNAME) ){
				
				linuxEntropy = new LinuxEntropy(hashAlg);
				
				switch(collectionEntropyMode){
					case FAST_MODE:
						generatedEntropy.put(linuxEntropy.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case NORMAL_MODE:
						generatedEntropy.put(linuxEntropy.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case SLOW_MODE:
						generatedEntropy.put(linuxEntropy.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					default:
						System.out.println("["+collectionEntropyMode+"]Illegal Mode Opeation "+REALTIME_OS);
						break;
				}
				
			}
			
			if( REALTIME_OS.startsWith(SOLARIA_OSNAME) ){
				
				solarisEntropy = new SolarisEntropy(hashAlg);
				
				switch(collectionEntropyMode){
					case FAST_MODE:
						generatedEntropy.put(solarisEntropy.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case NORMAL_MODE:
						generatedEntropy.put(solarisEntropy.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case SLOW_MODE:
						generatedEntropy.put(solarisEntropy.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					default:
						System.out.println("["+collectionEntropyMode+"]Illegal Mode Opeation "+REALTIME_OS);
						break;
				}
				
			}

			if( REALTIME_OS.startsWith(HP_OSNAME) ){
				
				hpEntropy = new HpEntropy(hashAlg);
				
				switch(collectionEntropyMode){
					case FAST_MODE:
						generatedEntropy.put(hpEntropy.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case NORMAL_MODE:
						generatedEntropy.put(hpEntropy.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case SLOW_MODE:
						generatedEntropy.put(hpEntropy.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					default:
						System.out.println("["+collectionEntropyMode+"]Illegal Mode Opeation "+REALTIME_OS);
						break;
				}
				
			}
			
			if( REALTIME_OS.startsWith(AIX_OSNAME) ){
				
				aixEntropy = new AixEntropy(hashAlg);

				switch(collectionEntropyMode){
					case FAST_MODE:
						generatedEntropy.put(aixEntropy.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case NORMAL_MODE:
						generatedEntropy.put(aixEntropy.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					case SLOW_MODE:
						generatedEntropy.put(aixEntropy.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));
						break;
					default:
						System.out.println("["+collectionEntropyMode+"]Illegal Mode Opeation "+REALTIME_OS);
						break;
				}
				
			}
			// Nothing written while capacity is positive means no prefix matched. A zero-length
			// request skips this test and returns an empty buffer. This exception is itself caught
			// below and becomes the cause of "Entropy collection failed".
			if( generatedEntropy.position() == 0 && generatedEntropy.capacity() > 0 )
				throw new IllegalStateException("Unsupported operating system " + REALTIME_OS);
		} catch(Exception e){
			e.printStackTrace();
			throw new IllegalStateException("Entropy collection failed", e);
		}
		
		// Sets the position back to 0 so the caller reads from the first collected byte.
		generatedEntropy.rewind();
		return generatedEntropy;
	}
	
	
	/**
	 * Discards the generated entropy buffer.
	 */
	public final void zeroize()
	{
		// Only a buffer left by an earlier collection is replaced, by a zero-capacity one; before
		// any call the field stays null.
		if( generatedEntropy != null)
			generatedEntropy = ByteBuffer.allocate(0);
	}
}
