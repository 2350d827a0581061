/*
 * Defines ASN.1 type descriptors (tag number, tag class and display name) and links each one to an
 * implementation class through a single ASN1Register. The static block at the end builds the
 * registry once all the constant descriptors exist, then init() registers a class for each
 * supported universal type and one shared class for every context-specific tag. create() asks the
 * registry for an instance of the class registered for a descriptor; for context-specific types it
 * afterwards copies the requested tag number onto the new object's TYPE. Descriptors compare and
 * hash by tag number and tag class only; the name plays no part.
 */
package com.lordara.license.crypto.asn1;

public class ASN1Type implements Cloneable, ASN1Constant {
   /**
    * Lazily filled cache of the resolved implementation classes; init() resolves each name through
    * getCls only while its field is still null, so a repeated init() call does no further
    * Class.forName lookups.
    */
   private static Class asn1BitStr;
   private static Class asn1Boolean;
   private static Class asn1OID;
   private static Class asn1Null;
   private static Class asn1UTCTime;
   private static Class asn1GenTime;
   private static Class asn1Integer;
   private static Class asn1ConSpec;
   private static Class asn1Sequence;
   private static Class asn1Set;
   private static Class asn1OctetStr;
   private static Class asn1Object;
   public static final ASN1Type Unknown = new ASN1Type(0, "UNKNOWN", 0);
   public static final ASN1Type Boolean = new ASN1Type(1, "BOOLEAN", 0);
   public static final ASN1Type Integer = new ASN1Type(2, "INTEGER", 0);
   public static final ASN1Type BitString = new ASN1Type(3, "BIT STRING", 0);
   public static final ASN1Type OctetString = new ASN1Type(4, "OCTET STRING", 0);
   public static final ASN1Type Null = new ASN1Type(5, "NULL", 0);
   public static final ASN1Type OID = new ASN1Type(6, "OBJECT IDENTIFIER", 0);
   public static final ASN1Type Enumerated = new ASN1Type(10, "ENUMERATED", 0);
   public static final ASN1Type Sequence = new ASN1Type(16, "SEQUENCE", 0);
   public static final ASN1Type Set = new ASN1Type(17, "SET", 0);
   public static final ASN1Type UTF8String = new ASN1Type(12, "UTF8String", 0);
   public static final ASN1Type NumericString = new ASN1Type(18, "NumericString", 0);
   public static final ASN1Type PrintableString = new ASN1Type(19, "PrintableString", 0);
   public static final ASN1Type T61String = new ASN1Type(20, "T61String", 0);
   public static final ASN1Type IA5String = new ASN1Type(22, "IA5String", 0);
   public static final ASN1Type UTCTime = new ASN1Type(23, "UTCTime", 0);
   public static final ASN1Type GeneralizedTime = new ASN1Type(24, "GeneralizedTime", 0);
   public static final ASN1Type VisibleString = new ASN1Type(26, "VisibleString", 0);
   public static final ASN1Type GeneralString = new ASN1Type(27, "GeneralString", 0);
   public static final ASN1Type UniString = new ASN1Type(30, "UNIString", 0);
   /**
    * Public descriptor for context-specific tags; its tag number 128 is not 0, so under equals it
    * does not match NewAsn1Type, the key that context-specific classes are registered under.
    */
   public static final ASN1Type ConSpec = new ASN1Type(128, "CONTEXT-SPECIFIC", 128);
   /**
    * Registry key for every context-specific tag: tag number 0, class 128. create() maps any
    * descriptor whose class is 128 onto this key, so one registration covers all context-specific
    * tag numbers.
    */
   private static final ASN1Type NewAsn1Type = new ASN1Type(0, "CONTEXT-SPECIFIC", 128);
   private static final Class Asn1Cls;
   /**
    * Set only in the static block; register() and create() depend on it, so init() must not run
    * before that assignment.
    */
   private static final ASN1Register ASN1Registry;
   protected int TagNo;
   protected int TagClass;
   protected String TypeName;

   public static void init() {
      register(BitString, asn1BitStr != null?asn1BitStr:(asn1BitStr = getCls("com.lordara.license.crypto.asn1.BitString")));
      register(Boolean, asn1Boolean != null?asn1Boolean:(asn1Boolean = getCls("com.lordara.license.crypto.asn1.BOOLEAN")));
      register(OID, asn1OID != null?asn1OID:(asn1OID = getCls("com.lordara.license.crypto.asn1.ObjectID")));
      register(Integer, asn1Integer != null?asn1Integer:(asn1Integer = getCls("com.lordara.license.crypto.asn1.INTEGER")));
      register(Null, asn1Null != null?asn1Null:(asn1Null = getCls("com.lordara.license.crypto.asn1.NULL")));
      register(OctetString, asn1OctetStr != null?asn1OctetStr:(asn1OctetStr = getCls("com.lordara.license.crypto.asn1.OctetString")));
      register(UTCTime, asn1UTCTime != null?asn1UTCTime:(asn1UTCTime = getCls("com.lordara.license.crypto.asn1.UTCTime")));
      register(GeneralizedTime, asn1GenTime != null?asn1GenTime:(asn1GenTime = getCls("com.lordara.license.crypto.asn1.GeneralizedTime")));
      register(Sequence, asn1Sequence != null?asn1Sequence:(asn1Sequence = getCls("com.lordara.license.crypto.asn1.SEQUENCE")));
      register(Set, asn1Set != null?asn1Set:(asn1Set = getCls("com.lordara.license.crypto.asn1.SET")));
      register(NewAsn1Type, asn1ConSpec != null?asn1ConSpec:(asn1ConSpec = getCls("com.lordara.license.crypto.asn1.ConSpec")));
   }

   /**
    * A null type is treated as NULL. For example, asking for context-specific [3] looks up
    * NewAsn1Type (0, 128), which equals no other registered key, and then sets TagNo 3 on the
    * created object's TYPE.
    */
   static ASN1 create(ASN1Type type) throws InstantiationException {
      if(type == null) {
         type = Null;
      }

      if(type.TagClass == 128) {
         // context-specific types share one registered class; the tag number is set afterwards
         ASN1 asn = (ASN1)ASN1Registry.create(Asn1Cls, NewAsn1Type, false);
         if(asn == null) {
            throw new InstantiationException("asn1 is null");
         } else {
            asn.TYPE.TagNo = type.TagNo;
            return asn;
         }
      } else {
         return (ASN1)ASN1Registry.create(Asn1Cls, type, false);
      }
   }

   /**
    * The value is applied through setValue only after the instance exists, so it reaches the
    * object regardless of which class the registry chose.
    */
   static ASN1 create(ASN1Type type, Object value) throws InstantiationException {
      ASN1 asn = create(type);
      if(asn == null) {
         throw new InstantiationException();
      } else {
         asn.setValue(value);
         return asn;
      }
   }

   public ASN1Type(int tagNo, String typeName, int tagClass) {
      this.TagNo = tagNo;
      this.TypeName = typeName;
      this.TagClass = tagClass;
   }

   /**
    * Builds a new plain ASN1Type from the three fields rather than calling super.clone(), so a
    * subclass instance clones into a base ASN1Type.
    */
   public Object clone() {
      return new ASN1Type(this.TagNo, this.TypeName, this.TagClass);
   }

   /**
    * The type name is not compared, so two descriptors with the same tag number and class but
    * different names are equal.
    */
   public boolean equals(Object o) {
      if(o instanceof ASN1Type) {
         ASN1Type type = (ASN1Type)o;
         return this.TagNo == type.TagNo && this.TagClass == type.TagClass?true:false;
      } else {
         return false;
      }
   }

   /**
    * Turns a missing class into NoClassDefFoundError, which needs no throws clause and escapes
    * static initialization as an Error.
    */
   private static Class getCls(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   public String getName() {
      return this.TypeName;
   }

   public int getTagClass() {
      return this.TagClass;
   }

   public int getTagNumber() {
      return this.TagNo;
   }

   /**
    * Puts the tag class above bit 24 and the tag number below it; for ConSpec, 128 | 128 << 24
    * gives 0x80000080. It uses the same two fields as equals, so equal descriptors always hash
    * alike.
    */
   public int hashCode() {
      return this.TagNo | this.TagClass << 24;
   }

   static void register(ASN1Type type, Class c) {
      ASN1Registry.register(Asn1Cls, type, c);
   }

   /**
    * Class values 64, 128 and 192 get their names; any other value, including 0, is printed as
    * UNIVERSAL.
    */
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("ASN.1 ");
      if(this.TagClass == 64) {
         buffer.append("APPLICATION");
      } else if(this.TagClass == 128) {
         buffer.append("CONTEXT-SPECIFIC");
      } else if(this.TagClass == 192) {
         buffer.append("PRIVATE");
      } else {
         buffer.append("UNIVERSAL");
      }

      // For INTEGER the result reads "ASN.1 UNIVERSAL 클래스 [타입명 = INTEGER | 태그 번호 = 2]".
      buffer.append(" " + "클래스" + " [" + "타입명" + " = " + this.TypeName + " | " + "태그 번호" + " = " + this.TagNo + "]");
      return buffer.toString();
   }

   static {
      // Static initializers run in textual order, so every descriptor constant above already
      // exists when this block runs, and the registry is created before init() registers classes
      // against it.
      Class cls = asn1Object != null?asn1Object:(asn1Object = getCls("com.lordara.license.crypto.asn1.ASN1"));
      Asn1Cls = cls;
      ASN1Registry = new ASN1Register();
      init();
   }
}
