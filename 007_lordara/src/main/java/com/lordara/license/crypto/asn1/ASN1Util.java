/*
 * Byte and int array helpers (zero-filling, copying, comparing and resizing), stream readers,
 * Base64 and PEM encoding and hex conversion for the ASN.1 package. The Base64 methods wrap
 * Base64InputStream and Base64OutputStream around in-memory byte streams: decodeBase64 feeds
 * encoded bytes through the decoder, and encodeBase64 writes raw bytes through the encoder.
 * toBase64String, base64ToBytes and toPem are built on those two. The hex helpers go both ways:
 * toByte and toByteArray parse hex text into bytes, and the toString overloads print bytes, ints
 * and longs as colon-separated uppercase hex pairs. The class holds no state; every method is
 * static.
 */
package com.lordara.license.crypto.asn1;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Vector;

/** ASN.1 형식의 데이터를 다루기 위한 유틸리티 클래스 */
public class ASN1Util {
   public static void fillZeros(byte[] bytes) {
      fillZeros(bytes, 0, bytes.length);
   }

   /**
    * Clears indexes offset to offset + length - 1; a range past the array end throws
    * ArrayIndexOutOfBoundsException once the loop reaches it, after earlier elements were already
    * zeroed.
    */
   public static void fillZeros(byte[] bytes, int offset, int length) {
      for(int index = offset; index < offset + length; ++index) {
         bytes[index] = 0;
      }

   }

   public static void fillZeros(int[] ints) {
      fillZeros(ints, 0, ints.length);
   }

   public static void fillZeros(int[] ints, int offset, int length) {
      for(int index = offset; index < offset + length; ++index) {
         ints[index] = 0;
      }

   }

   /**
    * Copies src.length elements from index 0, so dest must be at least as long as src; extra
    * elements in dest are left unchanged.
    */
   public static void copy(byte[] src, byte[] dest) {
      for(int index = 0; index < src.length; ++index) {
         dest[index] = src[index];
      }

   }

   public static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
      for(int index = 0; index < length; ++index) {
         dest[destOffset + index] = src[srcOffset + index];
      }

   }

   public static void copy(int[] src, int[] dest) {
      for(int index = 0; index < src.length; ++index) {
         dest[index] = src[index];
      }

   }

   public static void copy(int[] src, int srcOffset, int[] dest, int destOffset, int length) {
      for(int index = 0; index < length; ++index) {
         dest[destOffset + index] = src[srcOffset + index];
      }

   }

   /**
    * Arrays of different length are unequal before any byte is read; two empty arrays are equal.
    */
   public static boolean equals(byte[] first, byte[] second) {
      if(first.length != second.length) {
         return false;
      } else {
         return equals(first, 0, second, 0, first.length);
      }
   }

   /**
    * Compares only the given range, and a length of 0 returns true.
    */
   public static boolean equals(byte[] first, int firstOffset, byte[] second, int secondOffset, int length) {
      for(int index = 0; index < length; ++index) {
         if(first[firstOffset + index] != second[secondOffset + index]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Turns each line of the encoded text into a quoted string literal: every line but the last
    * ends with " +" and the last ends with ";". For example, lines QUJD and REVG become "QUJD" +
    * followed by "REVG";.
    */
   private static String base64Format(byte[] encoded) {
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(encoded)));
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         PrintWriter writer = new PrintWriter(out);
         String previous = null;

         while(true) {
            String line = reader.readLine();
            if(line == null) {
               writer.println("\"" + previous + "\";");
               writer.flush();
               return new String(out.toByteArray());
            }

            if(previous != null) {
               writer.println("\"" + previous + "\" +");
            }

            previous = line;
         }
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * The string becomes bytes in the platform default charset. A decoding failure prints its stack
    * trace and returns null instead of throwing.
    */
   public static byte[] base64ToBytes(String text) {
      try {
         return decodeBase64(text.getBytes());
      } catch (Base64Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Reading stops at the first read that returns 0 or less. Any IOException from the decoder is
    * rethrown as Base64Exception with the same message.
    */
   public static byte[] decodeBase64(byte[] encoded) throws Base64Exception {
      Base64InputStream in = new Base64InputStream(new ByteArrayInputStream(encoded));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];

      try {
         int read;
         while((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
         }

         return out.toByteArray();
      } catch (IOException e) {
         throw new Base64Exception(e.getMessage());
      }
   }

   /**
    * Same as encodeBase64(data, false). The result is taken only after flush, so it contains
    * whatever the encoder has written out by then.
    */
   public static byte[] encodeBase64(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Base64OutputStream base64Out = new Base64OutputStream(out, false);

      try {
         base64Out.write(data);
         base64Out.flush();
         return out.toByteArray();
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   public static byte[] encodeBase64(byte[] data, boolean lineBreaks) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Base64OutputStream base64Out = new Base64OutputStream(out, lineBreaks);

      try {
         base64Out.write(data);
         base64Out.flush();
         return out.toByteArray();
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   /**
    * Keeps reading until the array is full, because one read may return fewer bytes than asked
    * for. If the stream ends first, EOFException is thrown and the array is only partly filled. An
    * empty array reads nothing.
    */
   public static void fillArray(byte[] bytes, InputStream in) throws IOException {
      int offset = 0;

      int read;
      for(int remaining = bytes.length; remaining > 0; remaining -= read) {
         read = in.read(bytes, offset, remaining);
         if(read < 0) {
            throw new EOFException();
         }

         offset += read;
      }

   }

   /**
    * Reads until -1 in chunks of 10240 bytes; the stream is left open.
    */
   public static byte[] readStream(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream(10240);
      byte[] buffer = new byte[10240];

      while(true) {
         int read = in.read(buffer);
         if(read == -1) {
            return out.toByteArray();
         }

         out.write(buffer, 0, read);
      }
   }

   /**
    * Pads or truncates: {1,2,3} resized to 5 gives {1,2,3,0,0}, and resized to 2 gives {1,2}.
    */
   public static byte[] resizeArray(byte[] bytes, int size) {
      byte[] resized = new byte[size];
      System.arraycopy(bytes, 0, resized, 0, Math.min(size, bytes.length));
      return resized;
   }

   /**
    * The new array keeps the runtime component type of the old one, so a String[] stays a
    * String[]; added slots are null.
    */
   public static Object[] resizeArray(Object[] objects, int size) {
      Object[] resized = (Object[])Array.newInstance(objects.getClass().getComponentType(), size);
      System.arraycopy(objects, 0, resized, 0, Math.min(size, objects.length));
      return resized;
   }

   public static Object[] toArray(Vector vector) {
      Object[] objects = new Object[vector.size()];
      vector.copyInto(objects);
      return objects;
   }

   /**
    * Vector.copyInto throws ArrayStoreException if an element does not fit componentType.
    */
   public static Object[] toArray(Vector vector, Class componentType) {
      Object[] objects = (Object[])Array.newInstance(componentType, vector.size());
      vector.copyInto(objects);
      return objects;
   }

   public static String toBase64String(byte[] data) {
      return toBase64String(data, false);
   }

   /**
    * With formatted set, the encoded text is passed through base64Format and comes out as quoted
    * string literals, one per line.
    */
   public static String toBase64String(byte[] data, boolean formatted) {
      byte[] encoded = encodeBase64(data);
      return formatted?base64Format(encoded):new String(encoded);
   }

   /**
    * Digits give 0 to 9, and letters of either case give 10 to 35; any value not below radix gives
    * -1. With radix 16, 'f' gives 15 and 'g' (16) gives -1.
    */
   public static int toByte(char c, int radix) {
      int value;
      if(c >= '0' && c <= '9') {
         value = c - 48;
      } else if(c >= 'A' && c <= 'Z') {
         value = c - 65 + 10;
      } else if(c >= 'a' && c <= 'z') {
         value = c - 97 + 10;
      } else {
         value = -1;
      }

      if(value >= 0 && value < radix) {
         return value;
      } else {
         return -1;
      }
   }

   /**
    * A nibble stays in high until a second hex digit arrives, so separators may fall between pairs
    * or even between the two digits of one pair. "0a:FF" gives {0x0A, 0xFF}, and an odd trailing
    * digit is dropped.
    */
   public static byte[] toByteArray(String hex) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int high = -1;
      int length = hex.length();

      // characters that are not hex digits are skipped
      for(int index = 0; index < length; ++index) {
         int low = -1;
         if(high == -1) {
            high = toByte(hex.charAt(index), 16);
         } else {
            low = toByte(hex.charAt(index), 16);
         }

         if(high != -1 && low != -1) {
            out.write(low | high << 4);
            low = -1;
            high = -1;
         }
      }

      return out.toByteArray();
   }

   /**
    * A null label becomes "PRIVACY-ENHANCED MESSAGE". The body is Base64-encoded with line breaks
    * unless alreadyEncoded is set, in which case data is written as it is. Lines end with the
    * platform line separator, and text converts with the default charset.
    */
   public static String toPem(byte[] data, String label, boolean alreadyEncoded) {
      ByteArrayOutputStream out = new ByteArrayOutputStream(10240);

      try {
         String lineSeparator = System.getProperty("line.separator");
         if(label == null) {
            label = "PRIVACY-ENHANCED MESSAGE";
         }

         out.write(("-----BEGIN " + label + "-----" + lineSeparator).getBytes());
         if(!alreadyEncoded) {
            out.write(encodeBase64(data, true));
         } else {
            out.write(data);
         }

         out.write((lineSeparator + "-----END " + label + "-----" + lineSeparator).getBytes());
      } catch (IOException e) {
         ;
      }

      return new String(out.toByteArray());
   }

   public static String toString(byte[] bytes) {
      return toString(bytes, 0, bytes.length);
   }

   public static String toString(byte[] bytes, int offset, int length) {
      // A range that runs past the array end is cut to the end of the array instead of throwing.
      if(bytes.length < offset + length) {
         length = bytes.length - offset;
      }

      StringBuffer buffer = new StringBuffer(2 * length);
      boolean first = true;

      for(int index = 0; index < length; ++index) {
         if(first) {
            first = false;
         } else {
            buffer.append(":");
         }

         buffer.append(toString(bytes[offset + index]));
      }

      return buffer.toString();
   }

   /**
    * The 240 mask keeps only bits 4 to 7 even for negative bytes, so (byte) 0xFF gives high = 15
    * and low = 15, printed as "FF". Nibbles 10 to 15 map to 'A' to 'F'.
    */
   public static String toString(byte b) {
      StringBuffer buffer = new StringBuffer(2);
      int high = (b & 240) >> 4;
      int low = b & 15;
      buffer.append(new Character((char)(high > 9?65 + high - 10:48 + high)));
      buffer.append(new Character((char)(low > 9?65 + low - 10:48 + low)));
      return buffer.toString();
   }

   /**
    * Prints the four bytes with the most significant first: 258 gives "00:00:01:02".
    */
   public static String toString(int value) {
      byte[] bytes = new byte[]{(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
      return toString(bytes);
   }

   /**
    * Prints the high 32 bits, then the low 32, as eight colon-separated pairs.
    */
   public static String toString(long value) {
      return toString((int)(value >> 32)) + ":" + toString((int)value);
   }
}
