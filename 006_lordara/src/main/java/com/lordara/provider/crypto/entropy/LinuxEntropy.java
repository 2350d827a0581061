/*
 * Builds entropy buffers for seeding by hashing bytes taken from /dev/urandom and, in slowMode,
 * also from the JVM pid, free memory, system properties, the clock and /proc process data. The
 * constructor picks the digest in md, and fastMode, normalMode and slowMode all hash their
 * gathered input with it into a buffer of the requested length. When noncePluseFlag is 1, the
 * bytes after the hash are filled with a folded copy of the hash. Any exception during gathering
 * or hashing makes a mode return raw system random bytes instead. Other methods are side probes of
 * shell commands, /proc files and threads.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.BufferedReader;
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

public class LinuxEntropy
{
	/**
	 * Set only by the constructor; if the name matches none of the five algorithms it stays null,
	 * so every digest call throws and the modes take their fallback path.
	 */
	private transient MessageDigest md= null;

	/**
	 * 
	 * @param hashAlg
	 *            MessageDigest Algorithm. SHA1, SHA224, SHA256, SHA384, SHA512
	 */
	public LinuxEntropy(String hashAlg)
	{
		if(hashAlg.equalsIgnoreCase("SHA1"))
		{
			md = new SHA1();
		}
		if(hashAlg.equalsIgnoreCase("SHA224"))
		{
			md = new SHA224();
		}
		if(hashAlg.equalsIgnoreCase("SHA256"))
		{
			md = new SHA256();
		}
		if(hashAlg.equalsIgnoreCase("SHA384"))
		{
			md = new SHA384();
		}
		if(hashAlg.equalsIgnoreCase("SHA512"))
		{
			md = new SHA512();
		}

	}

	

	/**
	 * Hashes 100 system random bytes. With output length 48 and hashLen 32, nonceLen is 16: bytes
	 * 0..31 hold the hash, and when the flag is 1, bytes 32..47 hold hash[i] XOR hash[i+16] for i
	 * from 0 to 15. Otherwise those 16 bytes stay zero from allocate.
	 */
	ByteBuffer fastMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen)
	{
		/*	
		 *  Use SysRand(100byte)
		 */

		ByteBuffer generatedShaNonceEntropy = ByteBuffer
				.allocate(outputEntropyShaNonceLen);
		try{
			int nonceLen = outputEntropyShaNonceLen - hashLen;
			String entropyDataStr = null;
			byte[] nonceEntropyByte = systemRandomGen(100); 				//sys random 100 byte
			generatedShaNonceEntropy.put(md.digest(nonceEntropyByte));				//hash Put.
			// Position goes back to 0 so the following get reads the hash bytes just written.
			// After that get, the position sits at hashLen, which is where the nonce put lands.
			generatedShaNonceEntropy.rewind();
			if (noncePluseFlag==1) {
				generatedShaNonceEntropy.get(nonceEntropyByte, 0, hashLen);
				for (int i = 0; i < nonceLen; i++) {
					// The 100-byte input array is reused as scratch space, and its first hashLen
					// bytes now hold the hash copy.
					nonceEntropyByte[i] = (byte) (nonceEntropyByte[i] ^ nonceEntropyByte[i+nonceLen]);
				}
				generatedShaNonceEntropy.put(nonceEntropyByte, 0, nonceLen);			// nonce part after the hash
			 }
		}catch(Exception e)
		{
			byte[] nonceEntropyByte = systemRandomGen(outputEntropyShaNonceLen);			//fall back to system random only
			generatedShaNonceEntropy.clear();
			generatedShaNonceEntropy.put(nonceEntropyByte);
		}
        // The returned buffer is positioned at 0 with its limit at capacity.
        return (ByteBuffer) generatedShaNonceEntropy.rewind();
	}
	
	ByteBuffer normalMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen)
	{
		/*	
		 *  Same as fastMode
		 */

		return fastMode(noncePluseFlag, outputEntropyShaNonceLen, hashLen);
	}
	
	/**
	 * Concatenates the sources as Strings built with the platform charset, in this order: pid,
	 * free memory, properties, time, /proc stat and another 100 random bytes. It then hashes the
	 * string's bytes and applies the same nonce folding and fallback as fastMode.
	 */
	ByteBuffer slowMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen)
	{
		/*	
		 *  Use Pid, Memory, SystemProperties, Time-Ms, Process stat, SysRand(100byte)
		 */

		ByteBuffer generatedShaNonceEntropy = ByteBuffer
				.allocate(outputEntropyShaNonceLen);
		try{
			int nonceLen = outputEntropyShaNonceLen - hashLen;
			String entropyDataStr = null;
			byte[] nonceEntropyByte = systemRandomGen(100); 				//sys random 100 byte
			// The inner call finds a pid number and the outer call turns it into 4 big-endian
			// bytes.
			entropyDataStr  = new String(getCurrentJVMPid(getCurrentJVMPid()));    				  //pid entropy
			entropyDataStr  = new StringBuffer().append(entropyDataStr).append(new String(memoryEntropy())).toString();
			entropyDataStr  = new StringBuffer().append(entropyDataStr).append(new String(systemPropertyEntropy())).toString();
			entropyDataStr  = new StringBuffer().append(entropyDataStr).append(new String(systemTimeMillisEntropy())).toString();
			entropyDataStr  = new StringBuffer().append(entropyDataStr).append(new String(currentProcessStatInfoEntropy())).toString();
			entropyDataStr  = new StringBuffer().append(entropyDataStr).append(new String(systemRandomGen(100))).toString();
			
			generatedShaNonceEntropy.put(md.digest(entropyDataStr.getBytes()));				//hash Put.
			generatedShaNonceEntropy.rewind();
			byte[] zeroed = new byte[entropyDataStr.getBytes().length];
			for(int i=0; i<zeroed.length; i++){
				zeroed[i] = 0x00;
			}
			// The reference to the gathered text is replaced by a zero-filled string and then
			// dropped before the nonce step.
			entropyDataStr = new String(zeroed);
			entropyDataStr = null;
			if (noncePluseFlag==1) {
				generatedShaNonceEntropy.get(nonceEntropyByte, 0, hashLen);
				for (int i = 0; i < nonceLen; i++) {
					nonceEntropyByte[i] = (byte) (nonceEntropyByte[i] ^ nonceEntropyByte[i+nonceLen]);
				}
				generatedShaNonceEntropy.put(nonceEntropyByte, 0, nonceLen);			// nonce part after the hash
			 }
		}catch(Exception e)
		{
			byte[] nonceEntropyByte = systemRandomGen(outputEntropyShaNonceLen);			//fall back to system random only
			generatedShaNonceEntropy.clear();
			generatedShaNonceEntropy.put(nonceEntropyByte);
		}
		
        return (ByteBuffer) generatedShaNonceEntropy.rewind();
	}



	/**
	 * Reads from /dev/urandom into an array of len bytes. The loop stops after the first read that
	 * returns more than one byte, or at end of stream. If the device is missing, SecureRandom
	 * fills the array instead.
	 */
	byte[] systemRandomGen(int len)
	{
		SecureRandom rand = null;
		byte[] systemRAND = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream("/dev/urandom");
			systemRAND = new byte[len];
			int readCount = 0;
			while((readCount = fis.read(systemRAND)) != -1)
			{
				if(readCount > 1)
				{
					break;
				}
			}
			fis.close();
		}
		catch(FileNotFoundException ffe)
		{
			systemRAND = new byte[len];
			rand = new SecureRandom();
			rand.nextBytes(systemRAND);
		}
		catch(IOException ioe)
		{
			rand = new SecureRandom();
			rand.nextBytes(systemRAND);
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return systemRAND;
	}
	
	/**
	 * Runs a shell pipeline and keeps what the first read returns from its stdout, up to 100
	 * bytes; any unread part of the array stays zero. Of the shown methods, only main calls it.
	 */
	byte[] pidInfo() throws IOException
	{
		byte[] bytePid = new byte[100];
		String cmd[]={"bash", "-c", "ps -ef|grep find"};
		Process p = Runtime.getRuntime().exec(cmd);
		p.getInputStream().read(bytePid);
		return bytePid;
	}
	
	/**
	 * Example: pid 1234 becomes 00 00 04 D2.
	 */
	byte[] getCurrentJVMPid(int pid)
	{
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.putInt(pid);
		buff.order(ByteOrder.BIG_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
		return buff.array();
	}
	
	/**
	 * Starts from a random non-negative int and replaces it with the shell's $PPID, which is the
	 * JVM process that launched sh. Any failure, such as empty stderr or a non-numeric token,
	 * returns 0.
	 */
	int getCurrentJVMPid()
	{
		SecureRandom r = new SecureRandom();
		 int pid = r.nextInt() & 0x7FFFFFFF;                  
		 //Random Pid.
		        
	     // the shell reports "@<ppid>@" as an unknown command on stderr
	     String cmd="/bin/sh -c @$PPID@";
	     Process myProcess;
	     try
	     {
	    	 myProcess = Runtime.getRuntime().exec(cmd);
	         InputStream is = myProcess.getErrorStream();
	         BufferedReader stdout = new BufferedReader(new InputStreamReader(is));
	         String line = stdout.readLine();
	         // For stderr such as "/bin/sh: 1: @4321@: not found", the tokens are the prefix,
	         // "4321" and the suffix, so the second token gives 4321.
	         StringTokenizer st = new StringTokenizer(line, "@");
	         if (st.hasMoreTokens()) 
	         {
	        	st.nextToken();
	            int ppid = Integer.parseInt(st.nextToken());
	            if (ppid > 0) 
	            {
	            	pid = ppid;
	            }
	         }
	     }
	     catch (Exception e)
	     {
	            pid = 0;
	     }
	     return pid;
	}

	
	byte[] memoryEntropy()
	{
		// Free heap bytes as reported at the moment of the call.
		return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
	}


	byte[] systemTimeMillisEntropy()
	{
		long systemMillis = System.currentTimeMillis();

		return Hex.longToByteArray(systemMillis);
	}
 
	
	byte[] systemPropertyEntropy()
	{
		String systemPropertyUserName = new String(System.getProperty("user.name"));
		String systemPropertyUserDir = new String(System.getProperty("user.dir"));
		String systemPropertyUserHome = new String(System.getProperty("user.home"));
		String systemPropertyLibPath = new String(System.getProperty("java.library.path"));
		String systemPropertyOSArch = new String(System.getProperty("os.arch"));
		
		String systemPropertyVMSpecVer = new String(System.getProperty("java.vm.specification.version"));
		String systemPropertyVMname = new String(System.getProperty("java.vm.name"));

		// The seven values are joined with no separator, and the method returns the bytes of the
		// whole joined string.
		String sysProperty = new StringBuffer().append(systemPropertyUserName).append(systemPropertyUserDir).append(systemPropertyUserHome)
				.append(systemPropertyLibPath).append(systemPropertyOSArch)
				.append(systemPropertyVMSpecVer).append(systemPropertyVMname).toString();       
		byte[] temp = new byte[10];
		byte[] t = sysProperty.getBytes();
		System.arraycopy(t, 0, temp, 0, temp.length);
		return t;
	}
	
	void networkIpTcpUdpEntropy() throws SocketException,IOException
	{
		String command =  "bash -c netstat -n";
		
		
	    Process process = Runtime.getRuntime().exec(command);

	         InputStream standardOutput =  process.getInputStream();
	         InputStream standardError = process.getErrorStream();
	         int c;
	         //get the output
	         String output = "";
	         // All of stdout is read before stderr is drained.
	         while ((c = standardOutput.read()) != -1) {
	             output += (new Character((char)c)).toString();
	         }
	         //drain the error stream
	         while ((c = standardError.read()) != -1) {
	             standardOutput.close();
	         }
	         standardError.close();


	         
	         BufferedReader br = new BufferedReader(new StringReader(output));
	         String line = null;
	         // The lines are scanned, but nothing from them is kept or returned.
	         while ((line = br.readLine()) != null) {
	                  if(line.trim().startsWith("Physical Address"))
	                  {
	                       line = line.substring(line.indexOf(":")+1,line.length());
	                       line.trim();
	                  }
	         }
	         


	}
	
    /**
     * Batch mode, two iterations, 0.2 s apart.
     */
    static String cmdTop="top -n 2 -b -d 0.2";


    /**
     * Returns -1 converted to bytes if the output ends early or the parse fails.
     */
    byte[] getCpu(){
       double cpu=-1;
       try {
                String cmd=cmdTop;
                Process child=Runtime.getRuntime().exec(cmd);      
                InputStream lsOut=child.getInputStream();      
                InputStreamReader r=new InputStreamReader(lsOut);      
                BufferedReader in=new BufferedReader(r);

		int emptyLines=0;
		// Skips lines until three empty lines have been seen, then skips two more header lines.
		while (emptyLines < 3) {
			String line=in.readLine();
			if ( line.length()<1) emptyLines++;
		} 

		in.readLine(); // System info
		in.readLine(); // Statistic header info
              
                String line= in.readLine();
		
                String delims="%";
                // Takes the text before the first '%' and parses its last space-separated token.
                // For example, "a b 7.5% c" gives 7.5, which the long cast truncates to 7.
                String cpuStr[]=line.split(delims);

		delims=" ";
		cpuStr=cpuStr[0].split(delims);

                cpu=Double.parseDouble(cpuStr[cpuStr.length-1]);

        } catch (Exception e) {
        }
        return Hex.longToByteArray((long)cpu);
    } /* getCpu() */
    
    /**
     * Starts ten TR threads and then runs the last one's loop on the calling thread, so this
     * method never returns.
     */
    public void test()
    {
    	Thread th = null;
        for (int i = 0; i < 10; i++) {
            th = new Thread( new TR(i));
            th.start();
        }
        if ( th != null ){
            th.run();
        }
    }
    
    public class TR implements Runnable {

        int ins = 0;

        TR(int i) {
            this.ins=i;
        }

        /**
         * Loops forever. Every instance except ins 5 sleeps 10 s on each pass, while ins 5 spins
         * without sleeping.
         */
        public void run() {
            while ( true ){
                if ( this.ins != 5 ){
                   try {
                        Thread.sleep(10000);
                   } catch (Exception e ) {
                        e.printStackTrace();
                   }
                }
            }
        }
    }

    	
	/**
	 * Reads /proc/<pid>/stat and keeps the bytes of its last line. Any exception, for example pid
	 * 0 having no stat file, gives 100 system random bytes instead.
	 */
	byte[] currentProcessStatInfoEntropy()
	{
		String line = null;
        FileReader fr = null;  
        BufferedReader br = null; 
        byte[] pidState = null;
        try  
        {   
        	int pidInfo = getCurrentJVMPid();
        	String pidStr = Integer.toString(pidInfo);
        	fr = new FileReader ( "/proc/" + pidStr + "/stat" );   
        	br = new BufferedReader ( fr );  
        	while ((  line = br.readLine())	!= null)  
        	{   
        		pidState = line.getBytes();
        	}
        	br.close();  
        	fr.close();  
        }  
        catch ( Exception e )  
        {   
        	pidState = systemRandomGen(100);
        }  
        finally
        {  
            try 
            {  
                if ( br != null && fr != null ) 
                {  
                    br.close();  
                    fr.close();  
                }  
            } catch ( IOException e) 
            {   
                e.printStackTrace();  
            }  
        }  
        return pidState;   
	}

	/**
	 * Same as the method above but for /proc/<pid>/status, keeping only its last line; I/O
	 * exceptions propagate to the caller.
	 */
	byte[] currentProcessStatusInfo() throws IOException,
			FileNotFoundException
	{
		int pidInfo = getCurrentJVMPid();
		String pidStr = Integer.toString(pidInfo);
		FileReader fr = null;
		BufferedReader br = null;
		byte[] pidState = null;
		try
		{

			fr = new FileReader("/proc/" + pidStr + "/status");
			br = new BufferedReader(fr);
			String line = null;
			while ((line = br.readLine()) != null)
			{
				pidState = line.getBytes();
			}
		} finally
		{
			try
			{
				if (br != null && fr != null)
				{
					br.close();
					fr.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return pidState;
	}

	/**
	 * Runs each source once and discards the results; an IOException from pidInfo ends the
	 * program.
	 */
	public static void main(String[] args) throws IOException
	{
		LinuxEntropy entropy = new LinuxEntropy("SHA256");

		entropy.pidInfo();
		entropy.getCurrentJVMPid();
		entropy.memoryEntropy();
		entropy.systemPropertyEntropy();
		entropy.systemTimeMillisEntropy();
		entropy.systemRandomGen(64); 
		entropy.currentProcessStatInfoEntropy();

	}

}
