/*
 * Produces entropy bytes for seeding. It hashes either 100 random bytes (fast and normal modes) or
 * a mix of a process id, free memory, system properties, time and random bytes (slow mode), using
 * the SHA variant picked in the constructor. Each mode fills a buffer of the requested length with
 * the digest, optionally followed by an XOR fold of the digest, and on any exception falls back to
 * raw random bytes of the full length. Further helpers read operating system sources (/proc
 * entries, log files, top output, shell commands) and return their raw bytes. The digest is the
 * only instance state; if the constructor matches no name it stays null, and the mode methods take
 * the fallback path.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class SolarisEntropy {
	/**
	 * Digest used by fastMode and slowMode; null until the constructor matches an algorithm name.
	 */
	private transient MessageDigest md = null;
	
        /**
         * Matches the name case-insensitively against exactly SHA1, SHA224, SHA256, SHA384 and
         * SHA512, so at most one branch applies; a spelling such as "SHA-256" matches nothing and
         * leaves md null.
         */
        public SolarisEntropy(String hashAlg) {
	    if (hashAlg.equalsIgnoreCase("SHA1")) {
                md = new SHA1();
            } 
            
            if (hashAlg.equalsIgnoreCase("SHA224")) {
                md = new SHA224();
            } 
            
            if (hashAlg.equalsIgnoreCase("SHA256")) {
                md = new SHA256();
            }
            
            if (hashAlg.equalsIgnoreCase("SHA384")) {
                md = new SHA384();
            }
            
            if (hashAlg.equalsIgnoreCase("SHA512")) {
                md = new SHA512();
            }
        }
        
	/***
        * Use fast mode method.  entropySource data will be  certainly makes output entropy. 
        * @return entropy buffer
        */
        ByteBuffer fastMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen) {
             
             // Result buffer of the full requested length; any bytes not written below stay zero.
             ByteBuffer generatedShaNonceEntropy = ByteBuffer.allocate(outputEntropyShaNonceLen);
             
             try {
                        int nonceLen, i;
			// Length of the folded tail that follows the digest, e.g. 48 - 32 = 16 for a 48-byte
			// output with SHA256.
			nonceLen = outputEntropyShaNonceLen - hashLen;

                        byte [] nonceEntropyByte; 
			String entropyDataStr = null;
			// 100 random bytes are hashed and the array is then reused as scratch space for the
			// fold, which caps hashLen and 2 * nonceLen at 100.
			nonceEntropyByte = systemRandomGen(100);
                        
			// If the digest is longer than the buffer, put throws BufferOverflowException and the
			// catch below supplies the output instead.
			generatedShaNonceEntropy.put(md.digest(nonceEntropyByte));
			generatedShaNonceEntropy.rewind();
			
                        if (noncePluseFlag == 1) {
				// Copies the digest back into the scratch array; the read advances the position to
				// hashLen, so the put below writes directly after the digest.
				generatedShaNonceEntropy.get(nonceEntropyByte, 0, hashLen);
				for (i = 0; i < nonceLen; i++) {
					// With nonceLen 16, byte i becomes digest[i] ^ digest[i + 16] for i from 0 to
					// 15.
					nonceEntropyByte[i] = (byte) (nonceEntropyByte[i] ^ nonceEntropyByte[i + nonceLen]);
				}
				generatedShaNonceEntropy.put(nonceEntropyByte, 0, nonceLen);
			}
			
            } catch (Exception e) {
                // Any failure, including a null digest, yields plain system random bytes of the
                // full output length.
                byte[] nonceEntropyByte = systemRandomGen(outputEntropyShaNonceLen);
                // clear resets the position to 0 so all outputEntropyShaNonceLen bytes fit,
                // overwriting any partial digest.
                generatedShaNonceEntropy.clear();
                generatedShaNonceEntropy.put(nonceEntropyByte);
            }
                
            // rewind returns the Buffer type, hence the cast; the caller reads from index 0.
            return (ByteBuffer) generatedShaNonceEntropy.rewind();
        }
        
	/***
        * Use normal mode method; same as fast mode.
        * @return entropy buffer
        */
        ByteBuffer normalMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen) {
             // Takes exactly the fast-mode path with the same arguments.
             return fastMode(noncePluseFlag, outputEntropyShaNonceLen, hashLen);
        }
        
	/***
        * Use slow mode method. Mixes pid, memory, system property, time and random data.
        * @return entropy buffer
        */
        ByteBuffer slowMode(int noncePluseFlag, int outputEntropyShaNonceLen, int hashLen) {
             ByteBuffer generatedShaNonceEntropy = ByteBuffer.allocate(outputEntropyShaNonceLen);
             
			try {
				int nonceLen, i;
				nonceLen = outputEntropyShaNonceLen - hashLen;

				byte[] nonceEntropyByte;
				String entropyDataStr = null;
				nonceEntropyByte = systemRandomGen(100);

				// The inner call returns an int id, and the outer call packs it into five bytes.
				entropyDataStr = new String(getCurrentJVMPid( getCurrentJVMPid()));
				// Each byte array is turned into a String with the platform default charset before
				// concatenation, so the hashed bytes depend on that charset.
				entropyDataStr = entropyDataStr + new String(memoryEntropy());
			
                entropyDataStr = entropyDataStr + new String(systemPropertyEntropy());
				entropyDataStr = entropyDataStr + new String(systemTimeMillisEntropy());
				entropyDataStr = entropyDataStr + new String(systemRandomGen(100));

				// Hashes the re-encoded concatenation; the digest and the optional fold below
				// follow the same layout as in fastMode.
				generatedShaNonceEntropy.put(md.digest(entropyDataStr.getBytes()));
				generatedShaNonceEntropy.rewind();

				// Builds a string of zero characters with the same byte length and swaps it in
				// before dropping the reference.
				byte[] zeroed = new byte[entropyDataStr.getBytes().length];
				for (i = 0; i < zeroed.length; i++)
					zeroed[i] = (byte) 0;
				entropyDataStr = new String(zeroed);
				entropyDataStr = null;
				
				if (noncePluseFlag == 1) {
					generatedShaNonceEntropy.get(nonceEntropyByte, 0, hashLen);
					for (i = 0; i < nonceLen; i++) {
						nonceEntropyByte[i] = (byte) (nonceEntropyByte[i] ^ nonceEntropyByte[i + nonceLen]);
					}
					generatedShaNonceEntropy.put(nonceEntropyByte, 0,
							nonceLen);
				}
				
					
			} catch (Exception e) {
				// Same fallback as fastMode: raw random bytes fill the whole buffer.
				byte[] nonceEntropyByte = systemRandomGen(
						outputEntropyShaNonceLen);
				generatedShaNonceEntropy.clear();
				generatedShaNonceEntropy.put(nonceEntropyByte);
			}
                
            return (ByteBuffer) generatedShaNonceEntropy.rewind();
        }
            
        /**
         * system random generation API , use /dev/random OS Device
         * 
         * @param len number of random bytes
         */
        byte [] systemRandomGen(int len) {
                SecureRandom rand = null;
                byte [] systemRAND = new byte[len];
                FileInputStream fis = null;
                try {
                    // On systems without this device, FileNotFoundException routes to SecureRandom
                    // below.
                    fis = new FileInputStream("/dev/random");
                    int readCount= 0;
                    
                    // Each read writes from index 0 and fills at most len bytes; the loop stops
                    // after the first read that returns more than one byte, or at end of stream.
                    while ((readCount = fis.read(systemRAND)) != -1) {
                        if (readCount > 1) break;
                    }
                } catch (FileNotFoundException ffe) {
                    // Either I/O failure fills the whole array from a SecureRandom instead.
                    rand = new SecureRandom();
                    rand.nextBytes(systemRAND);
                } catch (IOException ioe) {
                    rand = new SecureRandom();
                    rand.nextBytes(systemRAND);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                                // A failure while closing is only printed; the filled array is
                                // still returned.
                                e.printStackTrace();
                        }
                    }
                }
                
                return systemRAND;
        }

	/**
	 * os pid information
	 * 
	 * @throws IOException
	 */
	byte[] pidInfo() throws IOException {
		// Holds at most 100 bytes of command output; unread positions stay zero.
		byte [] bytePid = new byte[100];
		
		String cmd[] = { "bash", "-c", "ps -ef|grep find" };
		// The command is passed as an array so bash itself interprets the pipe.
		Process p = Runtime.getRuntime().exec(cmd);
		// A single read takes only whatever output is available at that moment.
		p.getInputStream().read(bytePid);
		
		return bytePid;

	}

	byte[] getCurrentJVMPid(int pid) {
		// Five bytes are allocated, but putInt fills four, so the last byte stays zero.
		ByteBuffer buff = ByteBuffer.allocate(5);
		// ByteBuffer writes big-endian by default, so the id's most significant byte comes first.
		buff.putInt(pid);
		// Changing the order after the write leaves the bytes already written unchanged.
		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.array();
	}

	int getCurrentJVMPid() {
		SecureRandom r = new SecureRandom();
		
		// The default is a random non-negative int; the mask clears the sign bit, e.g. -5 becomes
		// 2147483643.
		int pid = r.nextInt() & 0x7fffffff;
		// getpid equivalent in Java: very high probability it is the real Process
		// pid.
		String cmd = "/bin/sh -c @$PPID@";
		InputStream is = null;
		BufferedReader stdout = null;
		
		try {
			Process myProcess = Runtime.getRuntime().exec(cmd);
			is = myProcess.getErrorStream();
			stdout = new BufferedReader(new InputStreamReader(is));
			String line = stdout.readLine();
			
			// A line such as x@4321@y yields the tokens x, 4321 and y; the first is skipped and
			// the second is parsed.
			StringTokenizer st = new StringTokenizer(line, "@");
			
			if (st.hasMoreTokens()) {
				st.nextToken();
				// A non-numeric token or a missing second token throws, and the catch below
				// handles it.
				int ppid = Integer.parseInt(st.nextToken()); // will be equivalent
	
				// Only a positive parsed value replaces the random default.
				if (ppid > 0)
					pid = ppid; // returning this one
			}
		
		} catch (Exception e) { 
			// Any failure, such as a null first line, returns 0 rather than the random default.
			pid = 0;
		} finally {
			// Both readers are closed only when both were created.
			if (is != null && stdout != null) {
				try {
					is.close();
					stdout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return pid;
	}

	/**
	 * system free memory information
	 */
	byte[] memoryEntropy() {
		// Uses the JVM's current free heap as reported by Runtime.
		return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
	}

	/**
	 * system time information
	 */
	byte[] systemTimeMillisEntropy() {
		long systemMillis = System.currentTimeMillis();
		return Hex.longToByteArray(systemMillis);
	}

	/**
	 * system information
	 */
	byte[] systemPropertyEntropy() {
            // new String on an absent property would throw NullPointerException; slowMode catches
            // that and falls back.
            String systemPropertyUserName	= new String(System.getProperty("user.name"));
            String systemPropertyUserDir	= new String(System.getProperty("user.dir"));
            String systemPropertyUserHome	= new String(System.getProperty("user.home"));
            String systemPropertyLibPath	= new String(System.getProperty("java.library.path"));
            String systemPropertyOSArch		= new String(System.getProperty("os.arch"));
            String systemPropertyVMSpecVer      = new String(System.getProperty("java.vm.specification.version"));
            String systemPropertyVMname		= new String(System.getProperty("java.vm.name"));
            
            String sysProperty = null;
            // Values are joined without separators, so different property sets can give the same
            // string.
            sysProperty = systemPropertyUserName +
                          systemPropertyUserDir  +
                          systemPropertyUserHome +
                          systemPropertyLibPath  +
                          systemPropertyOSArch   +
                          systemPropertyVMSpecVer +
                          systemPropertyVMname;
            return sysProperty.getBytes();
        }		


	/*
         * system resource information
         */
        static String cmdTop = "top -n 2 -b -d 0.2";
        byte [] getCpu() {
                double cpu = -1.0;
                try {
                    String cmd = cmdTop;
                    Process child = Runtime.getRuntime().exec(cmd);

                    // Get the input stream and read from it
                    InputStream lsOut = child.getInputStream();
                    InputStreamReader r = new InputStreamReader(lsOut);
                    BufferedReader in = new BufferedReader(r);
                    
                    int emptyLines = 0;
                    // Skips lines until three empty ones have been seen; if output ends first,
                    // readLine returns null, and the NullPointerException is caught below.
                    while (emptyLines < 3) {
                        String line = in.readLine();
                        if (line.length() < 1) {
                            emptyLines++;
                        }
                    }

                    // The value is taken from the third line after the third empty line.
                    String line = in.readLine();
                    line = in.readLine();
                    line = in.readLine();
                    String delims = "%";
                    // E.g. "Cpu(s):  7.5%us" splits on '%' into "Cpu(s):  7.5", and the last
                    // space-separated part "7.5" is parsed.
                    String[] parts = line.split(delims);

                    delims = " ";
                    parts = parts[0].split(delims);

                    cpu = Double.parseDouble(parts[parts.length - 1]);
                 } catch (Exception e) {
                     // On failure cpu keeps -1.0, so the method returns the bytes of -1.
                     System.out.println("Command failed!");
                 }
                // The cast truncates toward zero, e.g. 7.5 becomes 7.
                return Hex.longToByteArray(((long) cpu));
         }
    
        
        /**
         * Starts ten threads and then runs the last Runnable in the calling thread; because TR.run
         * never returns, this method does not return either.
         */
        void test() {
            Thread th = null;
            for (int i = 0; i < 10; i++) {
                // TR is an inner class, so each instance is bound to this SolarisEntropy.
                th = new Thread(new TR(i));
                System.out.println("MyThread-" + (1000 + i));
                th.start();
            }
 
            // Thread.run called directly executes the Runnable (ins 9) on the current thread
            // instead of starting a new one.
            if( th != null )
                th.run();
        }
        
        /**
         * Runnable whose loop never exits because bool is never changed.
         */
        public class TR implements Runnable {
                int ins = 0;
		TR(int i) {
                    ins = i;
		}

		public void run() {
                    boolean bool=true;
                    while (bool) {
                        // Instances with ins other than 5 sleep 10 seconds per iteration; the one
                        // with ins 5 loops without sleeping.
                        if (ins != 5) {
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } // while
                } // run
	}

        /**
         * current jvm process stat information using /proc
         * 
         * @throws IOException
         * @throws FileNotFoundException
         */
        byte [] currentProcessStatInfo() throws IOException, FileNotFoundException {
                // Uses whatever getCurrentJVMPid returns, including its random or 0 fallback, so
                // the /proc path may not exist and FileNotFoundException then propagates.
                int pidInfo = getCurrentJVMPid();
                String pidStr = Integer.toString(pidInfo);

                FileReader fr = null;
                BufferedReader br = null;
                String line = null;
                byte [] pidState = null;

                try {
                    fr = new FileReader("/proc/" + pidStr + "/stat");
                    br = new BufferedReader(fr);

                    // Each line overwrites the previous one, so only the last line's bytes are
                    // returned, or null for an empty file.
                    while ((line = br.readLine()) != null) {
                        pidState = line.getBytes();
                    }

                } finally {
                    // Closed only when both readers exist.
                    if (fr != null && br != null) {
                        fr.close();
                        br.close();
                    }
                }
        
                return pidState;
        }

        /**
         * jvm current process status using /proc
         * 
         * @throws IOException
         * @throws FileNotFoundException
         */
        byte [] currentProcessStatusInfo() throws IOException, FileNotFoundException {
            // Same id lookup and failure behaviour as currentProcessStatInfo.
            int pidInfo = getCurrentJVMPid();
            String pidStr = Integer.toString(pidInfo);

            String line = null;
            FileReader fr = null;
            BufferedReader br = null;
            byte[] pidState = null;
            try {
                fr = new FileReader("/proc/" + pidStr + "/status");
                br = new BufferedReader(fr);
                // Only the last line of the status file survives the loop.
                while ((line = br.readLine()) != null) {
                    pidState = line.getBytes();
                }
            } finally {
                if (br != null && fr != null) {
                    br.close();
                    fr.close();
                }
            }

            return pidState;
        }

        /**
         * log file information using /var/log/syslog
         * 
         * @param len
         *            byte array length of needed size.
         * @throws IOException
         * @throws FileNotFoundException
         */
        byte [] systemLogInfo(int len) throws IOException, FileNotFoundException {
                FileInputStream fis = null;
                File fi = null;
                byte [] systemLog = new byte [len];

                try {
                        fis = new FileInputStream("/var/log/syslog");		
                        fi = new File("/var/log/syslog");

                        int readCountK = 0, readCount = 0, stopCount = 0;
                        long fileUnitLen = 0L, systemMillis=0L;
                        // Number of len-sized chunks in the file; a file shorter than len gives 0,
                        // and the modulus below then throws ArithmeticException to the caller.
                        fileUnitLen = fi.length()/len;
                        systemMillis = System.currentTimeMillis();
                        // Yields a value from 1 to fileUnitLen, e.g. a 10000-byte file with len
                        // 100 and a time ending in 37 ms gives 100 - 37 = 63.
                        stopCount = (int ) (fileUnitLen - (systemMillis%fileUnitLen));

                        // Reads consecutive chunks into the same array and stops once readCount
                        // exceeds stopCount, so with stopCount 63 the array holds the 64th chunk.
                        while ((readCountK = fis.read(systemLog)) != -1) {
                            System.out.println("System Log-[readCount : " + readCount + "]");
                            readCount++;
                            if (readCount > stopCount) break ;
                        }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }

                // If end of file comes first, the array keeps whatever the final reads left in it.
                return systemLog;
        }

        /**
         * log file information using /var/log/syslog
         * 
         * @param len
         *            byte array length of needed size.
         * @throws IOException
         * @throws FileNotFoundException
         */
        byte [] sysLogInfo(int len) throws IOException, FileNotFoundException {
            SecureRandom rand = new SecureRandom();
            File fi = new File("/var/log/syslog");
            byte[] systemLog = new byte[len];

            FileInputStream fis = null;
            try {
                fis = new FileInputStream("/var/log/syslog");

                int fileSize = 0, skipPosition = 0;

                // A file no longer than len gives a start offset of 0.
                fileSize = (int) fi.length();
                fileSize = fileSize - len;
                // E.g. a 5000-byte file with len 100 picks a random offset from 0 to 4899, so one
                // full window fits after it.
                skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;
                // skip may move past fewer bytes than requested.
                fis.skip(skipPosition);

                // One read, which may fill fewer than len bytes; the rest of the array stays zero.
                if ((fis.read(systemLog)) != -1) {
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            return systemLog;
        }

        /**
         * log file information using /var/adm/lastlog
         * 
         * @param len
         *            byte array length of needed size.
         * @throws IOException
         * @throws FileNotFoundException
         */
        byte [] sysLastLogInfo(int len) throws IOException, FileNotFoundException {
                SecureRandom rand = new SecureRandom();
                File fi = new File("/var/adm/lastlog");
                byte [] systemLog = new byte [len];

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream("/var/adm/lastlog");

                    int fileSize = 0, skipPosition = 0, readCount = 0;

                    // Same random-window read as sysLogInfo, applied to a different file.
                    fileSize = (int) fi.length();
                    System.out.println("file Size : " + fileSize);
                    fileSize = fileSize - len;
                    skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;
                    fis.skip(skipPosition);

                    if ((fis.read(systemLog)) != -1) {
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
        
                return systemLog;
        }

        /**
         * log file information using /var/adm/messages
         * 
         * @param len
         *            byte array length of needed size.
         * @throws IOException
         * @throws FileNotFoundException
         */
        byte [] sysMessageLogInfo(int len) throws IOException, FileNotFoundException {
            SecureRandom rand = new SecureRandom();
            File fi = new File("/var/adm/messages");
            byte[] systemLog = new byte[len];

            FileInputStream fis = null;
            try {
                fis = new FileInputStream("/var/adm/messages");

                int fileSize = 0, skipPosition = 0, readCount = 0;

                // Same random-window read as sysLogInfo; the size is printed before len is
                // subtracted.
                fileSize = (int) fi.length();
                System.out.println("file Size : " + fileSize);
                fileSize = fileSize - len;
                skipPosition = fileSize > 0 ? rand.nextInt(fileSize) : 0;
                fis.skip(skipPosition);

                if ((fis.read(systemLog)) != -1) {
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            return systemLog;
        }
        
}
