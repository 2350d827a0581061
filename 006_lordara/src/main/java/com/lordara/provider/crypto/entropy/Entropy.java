package com.lordara.provider.crypto.entropy;

import com.lordara.provider.crypto.SelfTest;

import java.nio.ByteBuffer;

/**
 * Entropy application class for Entropy Collect about operation system.
 *
 */
public abstract class Entropy {
	//OS NAME
	private static final String WIN_OSNAME = "Windows";
	private static final String LINUX_OSNAME = "Linux";
	private static final String SOLARIA_OSNAME = "SunOS";
	private static final String HP_OSNAME = "HP-UX";
	private static final String AIX_OSNAME = "AIX";
	
	//Entropy Mode
	private static final int FAST_MODE = 0;
	private static final int NORMAL_MODE = 1;
	private static final int SLOW_MODE = 2;
	
	//OS 구분을 위한 플래그
	private static  String REALTIME_OS = System.getProperty("os.name");
	
	/**
	 * The returned buffer is this field, so calls on one instance share it and each call replaces
	 * the previous result.
	 */
	ByteBuffer generatedEntropy = null;
	WindowsEntropy we = null;
	LinuxEntropy le = null;		
	SolarisEntropy se = null;
	HpEntropy he = null;
	AixEntropy ae = null;
	
	/**
	 * @description Entropy Collect about operation system.
	 * 
	 * @param outLen			requested entropy length
	 * @param mode				entropy collection mode (FAST, NORMAL, SLOW)
	 * @param sStrength			security strength
	 * @param maxLen			maximum entropy length
	 * @param hashName			hash algorithm name
	 * @param noncePluseFlag	1 to collect additional nonce bytes, otherwise only the requested length
	 */
	public ByteBuffer entropyCollectionOfOS (int outLen, int mode, int sStrength, int maxLen, String hashName, int noncePluseFlag ){ //노드에서 엔트로피를 요청할 때 사용되는 메소드
		// State 3 overrides even a valid mode supplied by the caller.
		if (SelfTest.getState()==3){
			mode = SLOW_MODE;	//FIPS 연산 중 치명적인 에러 상태 시, 엔트로피 수집 모드를 SLOW 강제 변환
		}else if(mode!=FAST_MODE && mode!= NORMAL_MODE && mode != SLOW_MODE){
			mode = FAST_MODE;	//mode가 FastMode,NormalMode,SlowMode에 포함되지 않을 경우 FastMode를 default로
		}
		
		
		try {
			// hashLen stays 0 when hashName matches none of the names below, and matching is
			// case-sensitive; a null hashName throws inside the try and is wrapped.
			int hashLen = 0;//hash 길이가 담기는 변수
			int mdOutputEntropyNonceLen = 0;					
			
			/**************************************
			 * 예외처리영역
			 *************************************/
			if (outLen > maxLen){
				// An oversized request is only reported; the buffer is still sized from outLen.
				System.out.println("Input Error of Request Output Entropy Length");
			}
					
			/**************************************
			* hashLength Generator Module
			**************************************/
			//SHA1
			if(hashName.equals("SHA1") || hashName.equals("SHA-1")){hashLen = 0x14;}
			//SHA224
			if(hashName.equals("SHA224") || hashName.equals("SHA-224")){hashLen = 0x1C;}
			//SHA256
			if(hashName.equals("SHA256") || hashName.equals("SHA-256")){hashLen = 0x20;}
			//SHA384
			if(hashName.equals("SHA384") || hashName.equals("SHA-384")){hashLen = 0x30;}
			//SHA512
			if(hashName.equals("SHA512") || hashName.equals("SHA-512")){hashLen = 0x40;}
			
			/*****************************************
			 * 리퀘스트 받은 아웃풋보다 nonce 바이트 길이만큼 더 발생하도록 하는 ENTROPY OPERATION
			 *****************************************/
			if(noncePluseFlag == 1){
				// The nonce adds half the request, rounded down: outLen 32 gives 48 bytes, outLen
				// 33 gives 49.
				mdOutputEntropyNonceLen = outLen + outLen/2;//넌스 추가 길이
				generatedEntropy = ByteBuffer.allocate(mdOutputEntropyNonceLen);
				generatedEntropy.rewind();
			}else{
				mdOutputEntropyNonceLen = outLen ;
				generatedEntropy = ByteBuffer.allocate(mdOutputEntropyNonceLen);
				generatedEntropy.rewind();
			}
			
			/*****************************************
			 * WINDOWS OS ENTROPY COLLECTION OPERATION
			 *****************************************/
			if(REALTIME_OS.startsWith(WIN_OSNAME)){
				we = new WindowsEntropy(hashName);
				
				// The buffer is sized exactly to mdOutputEntropyNonceLen, so a collector returning
				// more bytes makes put throw BufferOverflowException, which ends in the catch
				// below.
				switch(mode){
				case FAST_MODE 		:	
					generatedEntropy.put(we.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case NORMAL_MODE 	:	
					generatedEntropy.put(we.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case SLOW_MODE 		:	
					generatedEntropy.put(we.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));  break;
				default				: System.out.println("["+mode+"]"+"Illegal Mode Opeation " + REALTIME_OS);
				}
			}
			
			/*****************************************
			 * LINUX OS ENTROPY COLLECTION OPERATION
			 *****************************************/
			if(REALTIME_OS.startsWith(LINUX_OSNAME)){
				le = new LinuxEntropy(hashName);
				
				switch(mode){
				case FAST_MODE 		:	generatedEntropy.put(le.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case NORMAL_MODE 	:	generatedEntropy.put(le.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case SLOW_MODE 		:	generatedEntropy.put(le.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));  break;
				default				: System.out.println("["+mode+"]"+"Illegal Mode Opeation "+REALTIME_OS);
				}
			}
			
			/*****************************************
			 * SOLARIS OS ENTROPY COLLECTION OPERATION
			 *****************************************/
			if(REALTIME_OS.startsWith(SOLARIA_OSNAME)){
				se = new SolarisEntropy(hashName);
				
				switch(mode){
				case FAST_MODE 		:	
					generatedEntropy.put(se.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case NORMAL_MODE 	:	
					generatedEntropy.put(se.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case SLOW_MODE 		:	
					generatedEntropy.put(se.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));  break;
				default				: System.out.println("["+mode+"]"+"Illegal Mode Opeation "+REALTIME_OS);
				}
			}
			
			/*****************************************
			 * HP-UX OS ENTROPY COLLECTION OPERATION
			 *****************************************/
			if(REALTIME_OS.startsWith(HP_OSNAME)){
				he = new HpEntropy(hashName);
				switch(mode){
				case FAST_MODE 		:	
					generatedEntropy.put(he.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case NORMAL_MODE 	:	
					generatedEntropy.put(he.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case SLOW_MODE 		:	
					generatedEntropy.put(he.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));  break;
				default				: System.out.println("["+mode+"]"+"Illegal Mode Opeation "+REALTIME_OS);
				}
			}
			
			/*****************************************
			 * AIX OS ENTROPY COLLECTION OPERATION
			 *****************************************/
			if(REALTIME_OS.startsWith(AIX_OSNAME)){
				ae = new AixEntropy(hashName);
				
				switch(mode){
				case FAST_MODE 		:
					generatedEntropy.put(ae.fastMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case NORMAL_MODE 	:	
					generatedEntropy.put(ae.normalMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen)); break;
				case SLOW_MODE 		:	
					generatedEntropy.put(ae.slowMode(noncePluseFlag, mdOutputEntropyNonceLen, hashLen));  break;
				default				: System.out.println("["+mode+"]"+"Illegal Mode Opeation "+REALTIME_OS);
				}
			}
			// Nothing was written into a non-empty buffer, so no OS prefix matched or the
			// collector returned no bytes; this exception is itself caught below and rethrown
			// wrapped as "Entropy collection failed".
			if(generatedEntropy.position() == 0 && generatedEntropy.capacity() > 0){
				throw new IllegalStateException("Unsupported operating system " + REALTIME_OS);
			}
		}catch (Exception e){
			// Every failure, including an unsupported OS, leaves as IllegalStateException.
			e.printStackTrace();
			throw new IllegalStateException("Entropy collection failed", e);
		}
		// The limit stays at capacity, so if a collector returned fewer bytes the tail reads as
		// zeros; rewind only moves the read position back to 0.
		generatedEntropy.rewind();
		return generatedEntropy;
	}
	
	/**
	 * @description Entropy input and nonce for a Hash_DRBG of the given hash algorithm.
	 *
	 * @param hashName			hash algorithm name (SHA1, SHA224, SHA256, SHA384, SHA512)
	 * @return					1.5 times the hash length of entropy bytes
	 */
	public abstract byte[] collection(String hashName) throws Exception;

	/**
	 * The next entropyCollectionOfOS call allocates a fresh buffer.
	 */
	public final void zeroize(){
		generatedEntropy = ByteBuffer.allocate(0);
	}
}
