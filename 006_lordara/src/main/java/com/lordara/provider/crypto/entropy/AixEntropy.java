/*
 * Builds seed material for this package's random generators as a ByteBuffer of
 * outputEntropyShaNonceLen bytes. The first hashLen bytes are a digest from the SHA variant picked
 * in the constructor. When noncePluseFlag is 1, the remaining bytes are an XOR fold of that
 * digest. fastMode and normalMode digest 100 bytes from systemRandomGen. slowMode digests a string
 * built from a process id, free memory, system properties, the clock and 100 more random bytes.
 * The remaining methods probe processes, /proc and log files through shell commands and file
 * reads, and mostly print what they find.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;
import com.lordara.provider.crypto.random.HashDRBG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * Each instance keeps one digest object, and every mode call reuses it. No code here synchronizes
 * access to it.
 */
public class AixEntropy {
	/**
	 * Only SHA1, SHA224, SHA256, SHA384 and SHA512 (any letter case) assign this field. Any other
	 * name leaves it null, so a mode's digest call throws and its catch fills the whole buffer
	 * from systemRandomGen.
	 */
	private transient MessageDigest md;

	/**
	 * The checks are independent ifs, not else-ifs, but the names are distinct, so at most one
	 * matches.
	 */
	public AixEntropy (String hashAlg){
	  	if(hashAlg.equalsIgnoreCase("SHA1")){
			md = new SHA1();
		}
		if(hashAlg.equalsIgnoreCase("SHA224")){
			md = new SHA224();
		}
		if(hashAlg.equalsIgnoreCase("SHA256")){
			md = new SHA256();
		}
		if(hashAlg.equalsIgnoreCase("SHA384")){
			md = new SHA384();
		}
		if(hashAlg.equalsIgnoreCase("SHA512")){
			md = new SHA512();
		}
	}

	// hashLen is byte-basis
	// 1. create nonce and digest || nonce-hash with digest
	ByteBuffer fastMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen) {
	 	// The buffer starts all zero; bytes past the digest stay zero unless the nonce step below
	 	// writes them.
	 	ByteBuffer generatedShaNonceEntropy = ByteBuffer.allocate( outputEntropyShaNonceLen );
		try{
			// hashLen = outputEntropyShaNonceLen - nonceLen 
			int nonceLen = outputEntropyShaNonceLen - hashLen;
			
			String entropyDataStr = null;
			// The 100-byte array is digested and then reused as scratch space for the nonce fold.
			byte [] nonceEntropyByte = systemRandomGen(100);   // with 100 Bytes
			// The digest must fit the buffer; a digest longer than outputEntropyShaNonceLen
			// overflows it, and the catch below takes over.
			generatedShaNonceEntropy.put(md.digest(nonceEntropyByte));
			generatedShaNonceEntropy.rewind();

			// Worked example with outputEntropyShaNonceLen 48 and hashLen 32, so nonceLen is 16:
			// the get copies digest bytes 0..31 into the scratch array. Each nonce[i] for i < 16
			// becomes d[i] ^ d[i+16], and the put writes those 16 bytes at positions 32..47.
			if(noncePluseFlag==1){
				generatedShaNonceEntropy.get( nonceEntropyByte,0,hashLen );
				for(int i=0; i<nonceLen;i++){
					nonceEntropyByte[i]^= nonceEntropyByte[i+nonceLen];
				}	
				// The put starts where the get left the position (hashLen), so the nonce follows
				// the digest directly.
				generatedShaNonceEntropy.put( nonceEntropyByte, 0, nonceLen );
			}
		} catch (Exception e) {
			// Any exception in the try, including a null md, an overflow or an out-of-range get,
			// discards partial work and returns raw system random bytes of the full length
			// instead.
			byte[] nonceEntropyByte = systemRandomGen(outputEntropyShaNonceLen);
			generatedShaNonceEntropy.clear();
			generatedShaNonceEntropy.put(nonceEntropyByte);
		}
		// Rewinding hands the caller a buffer positioned at 0.
		return (ByteBuffer)generatedShaNonceEntropy.rewind();
	}


	// 2. create nonce and digest || nonce-hash with digest
   	ByteBuffer normalMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen) {
		// Produces exactly the same output as fastMode for the same arguments.
		return fastMode(noncePluseFlag, outputEntropyShaNonceLen, hashLen );
	}

	// 3. create nonce and digest || nonce-hash with digest
	ByteBuffer slowMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen) {
	 	// Follows the same digest, nonce and fallback steps as fastMode; only the digested input
	 	// differs.
	 	ByteBuffer generatedShaNonceEntropy = ByteBuffer.allocate( outputEntropyShaNonceLen );
		try{
			// hashLen = outputEntropyShaNonceLen - nonceLen 
			int nonceLen = outputEntropyShaNonceLen - hashLen;
			
			String entropyDataStr = null;
			byte [] nonceEntropyByte = systemRandomGen(100);   // with 100 Bytes
			// Collecting the Entropy
			entropyDataStr = new String( getCurrentJVMPid(getCurrentJVMPid()));
			// Each byte array is turned into text with the platform default charset, so the
			// digested bytes are that text re-encoded, not the raw arrays.
			entropyDataStr += new String(memoryEntropy());
			entropyDataStr += new String(systemPropertyEntropy());
			entropyDataStr += new String(systemTimeMillisEntropy());
			entropyDataStr += new String(systemRandomGen(100));
			

			// The digest is computed over getBytes() of the whole concatenated string.
			generatedShaNonceEntropy.put( md.digest(entropyDataStr.getBytes()) );
			generatedShaNonceEntropy.rewind();

			// Zero clear the entropy-buffer 
			byte [] zeroed = new byte[entropyDataStr.getBytes().length];
			for(int i = 0; i<zeroed.length;i++){
				zeroed[i] = 0;
			}
			
			entropyDataStr = new String(zeroed);
			entropyDataStr = null;
			if(noncePluseFlag==1){
				generatedShaNonceEntropy.get( nonceEntropyByte,0,hashLen );
				for(int i=0; i<nonceLen;i++){
					nonceEntropyByte[i] ^= nonceEntropyByte[i+nonceLen];
				}	
				generatedShaNonceEntropy.put( nonceEntropyByte, 0, nonceLen );
			}
		} catch (Exception e) {
			// On any failure the result is pure system random bytes, as in fastMode.
			byte[] nonceEntropyByte = systemRandomGen(outputEntropyShaNonceLen);
			generatedShaNonceEntropy.clear();
			generatedShaNonceEntropy.put(nonceEntropyByte);
		}
		return (ByteBuffer)generatedShaNonceEntropy.rewind();
	}

	/** 
	 * Reads len bytes from /dev/urandom, falling back to a SHA224 Hash_DRBG.
	 *
	 * */
	byte[] systemRandomGen(int len) {
		// systemRAND is only allocated once the open succeeds or in the not-found branch.
		byte[] systemRAND = null;
		FileInputStream fis = null;
		try {
				fis = new FileInputStream("/dev/urandom");			
				systemRAND = new byte[len];
				int readCount = 0;
				// Each pass reads up to len bytes at once; any read returning 2 or more bytes ends
				// the loop, and end of stream also ends it.
				while((readCount=fis.read(systemRAND))!=-1){
					if(readCount>1){break;};
				}
		} catch (FileNotFoundException ffe){
			// Without /dev/urandom the bytes come from a Hash_DRBG built on SHA-224; if that also
			// fails, the error surfaces as a RuntimeException.
			try {
				systemRAND = new byte[len];
				HashDRBG random = new HashDRBG("SHA224");
				random.nextBytes(systemRAND);
			} catch (Exception e) {
				throw new RuntimeException("can not used SystemRandom for Entropy");
			}
		} catch (IOException ioe) {
			// An I/O error after opening refills the array already allocated above from the
			// SHA-224 Hash_DRBG.
			try {
				HashDRBG random = new HashDRBG("SHA224");
				random.nextBytes(systemRAND);
			} catch (Exception e) {
				throw new RuntimeException("can not used SystemRandom for Entropy");
			}
		} finally {
			if (fis !=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		return systemRAND;
	}

	/**
	 * Captures at most the first 100 bytes of the pipeline's output from a single read; positions
	 * the read does not reach stay zero.
	 */
	byte[] pidInfo() throws IOException {
		byte [] bytePid = new byte[100];
	    	String [] cmd = {"bash", "-c",
                     "ps -ef|grep find"};
		Process p = Runtime.getRuntime().exec(cmd);
		p.getInputStream().read(bytePid);
		return bytePid;
	}

	/**
	 * ByteBuffer defaults to big-endian, so the array holds the int with its most significant byte
	 * first. Setting the order after the put does not change bytes already written.
	 */
	byte[] getCurrentJVMPid(int pid){
		ByteBuffer buff = ByteBuffer.allocate(4);
		
		buff.putInt(pid);
		buff.order(ByteOrder.BIG_ENDIAN);

		return buff.array();
	}

	// Parent pid of a spawned shell, i.e. this JVM's pid; 0 on failure
	int getCurrentJVMPid() {
		// The starting value is a random non-negative int, kept when a parent pid is parsed but is
		// not positive.
		SecureRandom r = new SecureRandom();
		int pid = r.nextInt()&0x7FFFFFFF;

		// Runtime.exec splits this on spaces, so the shell runs @$PPID@ as a command. Its parent
		// is this JVM, and the shell reports the unknown command, with $PPID expanded, on stderr.
		String cmd = "/bin/sh -c @$PPID@";
    	try{ 
        	Process myProcess = Runtime.getRuntime().exec (cmd);
        	InputStream is = myProcess.getErrorStream();
        	BufferedReader stdout = new BufferedReader (new InputStreamReader(is));
        	String line = stdout.readLine();
        	// Example: a stderr line "sh: @4321@: not found" splits on @ into "sh: ", "4321" and
        	// ": not found", so the second token gives 4321.
        	StringTokenizer st = new StringTokenizer (line,"@");
        	if (st.hasMoreTokens()){
               	st.nextToken();
               	int ppid = Integer.parseInt(st.nextToken());
               	if (ppid > 0) pid = ppid;
        	}
    	} catch (Exception e){
       		// A missing stderr line, a missing second token or a non-numeric token all end here
       		// with 0.
       		pid=0;
    	}
		return pid;
	}

	// input Bytes[8 Byte]
	byte[] memoryEntropy(){
		// Free heap changes with allocation and GC, so repeated calls can differ.
		return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
	}

	byte[] systemTimeMillisEntropy(){
		long systemMillis = System.currentTimeMillis();
		return Hex.longToByteArray(systemMillis);
	}

	byte[] systemPropertyEntropy(){
		String systemPropertyUserName = new String( System.getProperty("user.name"));
		String systemPropertyUserDir  = new String( System.getProperty("user.dir"));
        String systemPropertyUserHome = new String( System.getProperty("user.home"));
		String systemPropertyLibPath   = new String(System.getProperty("java.library.path"));
		String systemPropertyOSArch     = new String(System.getProperty("os.arch"));
		String systemPropertyVMSpecVer  = new String(System.getProperty("java.vm.specification.version"));
		String systemPropertyVMname   = new String(System.getProperty("java.vm.name"));

		// The properties are joined with no separators and encoded with the platform default
		// charset.
		String sysProperty = systemPropertyUserName + systemPropertyUserDir + systemPropertyUserHome + systemPropertyLibPath + 
							systemPropertyOSArch + systemPropertyVMSpecVer + systemPropertyVMname;
		
		return sysProperty.getBytes();
	}

	/**
	 * Returns nothing; it only prints text found after the first colon on lines starting with
	 * "Physical Address".
	 */
	void networkIpTcpUdpEntropy() throws SocketException, IOException{
		Process process = Runtime.getRuntime().exec("bash -c netstat -n");
		InputStream standardOutput = process.getInputStream();
		InputStream standardError  = process.getErrorStream();

		int c;
		String output = "";

		while ((c = standardOutput.read()) != -1)
			output += new Character((char) c).toString();

		// Reads stderr to its end, so the loop exits only when the process closes that stream.
		while ((c = standardError.read()) != -1)
			standardOutput.close();

		standardError.close();

		BufferedReader br = new BufferedReader(new StringReader(output));

		System.out.println("MAC Address Test0");
		String line = null;
		while ((line = br.readLine()) != null) {
			// For mac address
			if (line.trim().startsWith("Physical Address")) {
				String mac = line.substring(line.indexOf(":")+1, line.length()).trim();

				System.out.println("MAC Address : " + mac);
			}
		}
	}

	/**
	 * Runs top for two batch iterations 0.2 seconds apart.
	 */
	static String cmdTop = "top -n 2 -b -d 0.2";
	byte[] getCpu() {

	    double cpu = -1;
	    try {
	        String cmd = cmdTop;
	        Process child = Runtime.getRuntime().exec(cmd);
	 
	        InputStream lsOut = child.getInputStream();
	        InputStreamReader r = new InputStreamReader(lsOut);
	        BufferedReader in = new BufferedReader(r);
	 
	        int emptyLines = 0;
	        // Skips lines until three empty ones are seen. If output ends first, readLine returns
	        // null, and the length call throws into the catch.
	        while (emptyLines < 3) {
	            String line = in.readLine();
	            if (line.length() < 1) {
	                emptyLines++;
	            }
	        }
	        //3 more lines
	        in.readLine();
	        in.readLine();
	        // The third line after the blank lines is parsed.
	        String line = in.readLine();
	        System.out.println("Parsing line " + line);
	        String delims = "%";
	        String[] parts = line.split(delims);
	        System.out.println("Parsing fragment " + parts[0]);
	        delims = " ";
	        parts = parts[0].split(delims);
	        // Example: for "Cpu(s): 12.5%us" the text before the first % is "Cpu(s): 12.5", its
	        // last space-separated token is "12.5", and cpu becomes 12.5.
	        cpu = Double.parseDouble(parts[parts.length - 1]);
	    } catch (Exception e) {  
	        System.out.println("Command failed!");
	    }

		// The cast truncates, so 12.5 becomes 12; on any failure cpu stays -1.
		byte [] cpuByte = Hex.longToByteArray((long)cpu);

		System.out.println("CPU Info :" + Hex.byteArrayToHex(cpuByte));

	    return cpuByte;
	}

	/**
	 * Starts ten threads, then also calls the last TR's run on the calling thread, so this method
	 * does not return.
	 */
	public void test(){
		Thread th = null;
		for(int i =0;i<10;i++){
			th = new Thread(new TR(i));
			System.out.println("MyThread-" + (1000+i));
			th.start();
		}
			if(th!=null){
				th.run();
			}
	}
	
	/**
	 * ins keeps the index given at construction.
	 */
	public class TR implements Runnable {
		int ins = 0;
		TR (int i){
			ins=i;
		}		
		public void run(){
			// The loop has no exit: every index but 5 sleeps 10 seconds per pass, and index 5
			// loops without sleeping.
			for(;;){
				if(ins!=5){
			try {
	 			Thread.sleep(10000); 
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			}
			}
		}
	}
	
	
	/**
	 * Uses the pid from getCurrentJVMPid(), which can be 0 or a random value when parsing fails.
	 */
	byte[] currentProcessStatInfo() throws IOException,FileNotFoundException{
		int  pidInfo = getCurrentJVMPid();
		String pidStr = Integer.toString(pidInfo);
		FileReader fr = null;
		BufferedReader br = null;
		byte[] pidState = null;
		String line = null;
		System.out.println("Current Process ID Info = "+pidStr);
		
		try{
			// A missing file throws FileNotFoundException to the caller, since there is no catch
			// here.
			fr = new FileReader("/proc/"+pidStr+"/stat");
			br = new BufferedReader(fr);
			// Each line overwrites pidState, so only the last line's bytes are returned, and null
			// if the file has no lines.
			while ((line=br.readLine()) != null)
			{
				System.out.println("Current Process Stat Info = "+line);
				pidState = line.getBytes();
			}

		} finally {
			if(br != null && fr != null){
				try{
					br.close();
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pidState;
	}

	// /proc/{pid}/status
	byte[] currentProcessStatusInfo() throws IOException,FileNotFoundException{
		
		// Same lookup and last-line behaviour as currentProcessStatInfo, but it reads
		// /proc/<pid>/status.
		int  pidInfo = getCurrentJVMPid();
		String pidStr = Integer.toString(pidInfo);
		
		FileReader fr = null;
		BufferedReader br = null;
		byte[] pidState = null;
		String line = null;

		try{
			fr = new FileReader("/proc/"+pidStr+"/status");
			br = new BufferedReader(fr);
			while ((line=br.readLine()) != null)
			{
				System.out.println("Current Process Status Info = "+line);
				pidState = line.getBytes();
			}

		} finally {
			if(br != null && fr != null){
				try{
					br.close();
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pidState;
	}

	/**
	 * Returns len bytes taken from a random offset in /var/adm/wtmp.
	 */
	byte[] wtmpLogInfo(int len)  throws IOException,FileNotFoundException{

		SecureRandom rand = new SecureRandom();

		FileInputStream fis = null;
		File fi = new File("/var/adm/wtmp");
		byte[] systemLog = new byte[len];

		try{
			fis = new FileInputStream("/var/adm/wtmp");
			int fileSize = 0;
			int skipPosition = 0;

			// The length is cast to int.
			fileSize = (int)fi.length();

			System.out.println("file Size : "+fileSize);

			fileSize = fileSize - len;
			// When the file is longer than len, the offset is drawn from [0, size - len). Example:
			// size 1000 and len 100 give an offset from 0 to 899, so the read stays inside the
			// file. Otherwise the read starts at 0.
			skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;

			System.out.println("skipPosition : "+skipPosition); 
			fis.skip(skipPosition);

			// One read fills up to len bytes; unfilled bytes stay zero.
			if(fis.read(systemLog)!= -1){}

			System.out.println("Wtmp Log-[readPosition : "+skipPosition+"]");

		} finally {
			if (fis != null){ 
				try{
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	   	}
		return systemLog;
	}

	/**
	 * Same random-offset read as wtmpLogInfo, applied to /var/adm/syslog/mail.log.
	 */
	byte[] sysMailLogInfo(int len) throws IOException,FileNotFoundException{
		
		SecureRandom rand = new SecureRandom();

		FileInputStream fis = null;
		File fi = new File("/var/adm/syslog/mail.log");
		byte[] systemLog = new byte[len];

		try{
			fis = new FileInputStream("/var/adm/syslog/mail.log");
			int fileSize = 0;
			int skipPosition = 0;

			fileSize = (int)fi.length();
			System.out.println("file Size : "+fileSize);
			fileSize = fileSize - len;
			skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;

			System.out.println("skipPosition : "+skipPosition); 
			fis.skip(skipPosition); 
			if( fis.read(systemLog)!= -1) {	}

			System.out.println("System Mail Log-[readPosition : "+skipPosition+"]");

		} finally {
			if (fis != null){ 
				try{
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	   	}
		return systemLog;
	}

	/**
	 * Same random-offset read as wtmpLogInfo, applied to /var/adm/ptydaemonlog.
	 */
	byte[] ptyDaemonLogInfo(int len) throws IOException,FileNotFoundException{
		
		SecureRandom rand = new SecureRandom();

		FileInputStream fis = null;
		File fi = new File("/var/adm/ptydaemonlog");
		byte[] systemLog = new byte[len];

		try{
			fis = new FileInputStream("/var/adm/ptydaemonlog");
			int fileSize = 0;
			int skipPosition = 0;

			fileSize = (int)fi.length();
			System.out.println("file Size : "+fileSize);
			fileSize = fileSize - len;
			skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;

			System.out.println("skipPosition : "+skipPosition); 
			fis.skip(skipPosition); 
			if( fis.read(systemLog)!=-1){}
		  
			System.out.println("System ptyDaemon Log-[readPosition : "+skipPosition+"]");

		} finally {
			if (fis != null){ 
				try{
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	   	}
		return systemLog;
	}

	/**
	 * Same random-offset read as wtmpLogInfo, applied to /etc/diskinfo; the second size it prints
	 * is already reduced by len.
	 */
	byte[] diskInfo(int len) throws IOException,FileNotFoundException{
		
		SecureRandom rand = new SecureRandom();

		FileInputStream fis = null;
		File fi = new File("/etc/diskinfo");
		byte[] systemLog = new byte[len];

		try{
			fis = new FileInputStream("/etc/diskinfo");
			int fileSize = 0;
			int skipPosition = 0;

			int readCount = 0;
			fileSize = (int)fi.length();	
			System.out.println("file Size : "+fileSize);
			fileSize = fileSize - len;
			System.out.println("File Size : "+fileSize);
			skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;

			System.out.println("skipPosition : "+skipPosition); 
			fis.skip(skipPosition); 
			if( fis.read(systemLog)!=-1){}

			System.out.println("System Disk Info Log-[readPosition : "+skipPosition+"]");
			System.out.println("File Size : "+fileSize);

		} finally {
			if (fis != null){ 
				try{
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	   	}
		return systemLog;
	}

	/**
	 * Same random-offset read as wtmpLogInfo, applied to /etc/shutdownlog; a missing file
	 * propagates as FileNotFoundException.
	 */
	byte[] shutdownLogInfo(int len) throws IOException,FileNotFoundException{
		
		SecureRandom rand = new SecureRandom();

		FileInputStream fis = null;
		File fi = new File("/etc/shutdownlog");
		byte[] systemLog = new byte[len];

		try{
			fis = new FileInputStream("/etc/shutdownlog");
			int fileSize = 0;
			int skipPosition = 0;

			int readCount = 0;
			fileSize = (int)fi.length();	
			System.out.println("file Size : "+fileSize);
			fileSize = fileSize - len;
			System.out.println("File Size : "+fileSize);
			skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;

			System.out.println("skipPosition : "+skipPosition); 

			fis.skip(skipPosition); 
			if( fis.read(systemLog) != -1){}

			System.out.println("System Shutdown Log-[readPosition : "+skipPosition+"]");
			System.out.println("File Size : "+fileSize);

		} finally {
			if (fis != null){ 
				try{
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	   	}
		return systemLog;
	}
}
