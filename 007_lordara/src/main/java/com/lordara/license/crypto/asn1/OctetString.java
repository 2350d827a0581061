/*
 * Holds the content of an ASN.1 OCTET STRING in one of three forms: a primitive byte array, an
 * input stream (primitive, or constructed with a block size), or a constructed list of child
 * OctetString components added through addComponent. decode fills the byte form or hands
 * constructed input to Constructed, and encode writes the content of whichever form is set.
 * makeOctets walks the form recursively to produce raw content bytes, either written straight
 * through (toByteArray, writeTo) or cut into definite-length 0x04 segments (encodeAsIndefinite).
 * Any path that reads the stream form reads it to its end.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class OctetString extends Constructed {
  /**
   * Primitive content; when set, it takes priority over the stream and the children in encode and
   * getValue.
   */
  private byte[] octetBytes;
  private InputStream octetStream;
  /**
   * -1 means no block size is set; a positive value switches stream encoding to fixed-size
   * segments and is the fallback size for encodeAsIndefinite.
   */
  private int blockSize = -1;

  public OctetString() {
    super();
    TYPE = ASN1Type.OctetString;
  }

  public OctetString(byte[] octetBytes) {
    this();
    this.octetBytes = octetBytes;
    this.constructedFlag = false;
  }

  public OctetString(InputStream octetStream) {
    this();
    this.octetStream = octetStream;
    this.constructedFlag = false;
  }

  /**
   * Constructed, indefinite form whose stream content is later split into segments of blockSize
   * bytes.
   */
  public OctetString(InputStream octetStream, int blockSize) {
    this();
    this.octetStream = octetStream;
    this.blockSize = blockSize;
    this.indefiniteFlag = true;
    this.constructedFlag = true;
  }

  /**
   * Children are only accepted while the instance holds neither bytes nor a stream, and they must
   * be OctetString because makeOctets, equals and toString cast every child to that type.
   */
  public synchronized void addComponent(ASN1 oneComponent, int order) {
    if (oneComponent instanceof OctetString == false) throw new RuntimeException(
        "OctetString의 인스턴스만으로는 현재 객체에 추가할 수 없습니다.");

    if (this.octetBytes == null && this.octetStream == null) {
      super.addComponent(oneComponent, order);
    } else {
      throw new RuntimeException("단순히 OctetString 객체에 구성요소를 추가할 수는 없습니다.");
    }
  }

  /**
   * Streams are compared with their own equals method, not by content, while byte arrays are
   * compared by value through ASN1Util.equals.
   */
  private boolean checkEquality(Object obj1, Object obj2, OctetString a1, OctetString a2) {
    boolean result = true;

    if (obj1 == null && obj2 == null)
      return true;
    else if (obj1 == null && obj2 != null)
      return false;
    else if (obj1 != null && obj2 == null) return false;

    if (obj1 instanceof InputStream) {
      if (obj2 instanceof InputStream == false) return false;
      if (((InputStream) obj1).equals((InputStream) obj2) == true) return true;
      return false;
    } else if (obj2 instanceof byte[] == false) {
      return false;
    }

    byte[] v1 = null, v2 = null;
    if (obj1 != null) v1 = (byte[]) obj1;
    if (obj2 != null) v2 = (byte[]) obj2;

    result &= (v1 != null && v2 != null && ASN1Util.equals(v1, v2));

    return result;
  }

  protected void decode(InputStream is, int length) throws IOException, ASN1Exception {
    if (constructedFlag) {
      super.decode(is, length);
    } else {
      // A primitive value needs a known length; exactly that many bytes are read into a new array.
      if (length >= 0) {
        octetBytes = new byte[length];
        ASN1Util.fillArray(octetBytes, is);
        this.constructedFlag = false;
      } else
        throw new IOException("DER 복호화 오류: 무한(indefinite) 길이의 부호화는 기본형(primitive) "
            + "옥텟 문자열에 허용되지 않습니다.");
    }
  }

  protected void encode(OutputStream os) throws IOException {
    //본 인스턴스가 octetBytes이면 바로 출력
    if (octetBytes != null) {
      os.write(octetBytes);
      return;
    } else if (constructedFlag && octetStream == null) super.encode(os); // 본 인스턴스가 구성요소로 이루어짐

    else if (constructedFlag) { //본 인스턴스가 octetStream
      //스트림 모드로 부호화
      if (streamMode && blockSize > 0) {
        byte[] bbuf = new byte[blockSize];
        int ch = -1;
        while ((ch = octetStream.read(bbuf)) >= 0) {
          if (ch > 0) {
            os.write(0x04);
            new DERCoder().writeDefiniteTo(null, ch, os);
            os.write(bbuf, 0, ch);
          }
        }
        return;
      }
      // Without stream mode, the whole stream is buffered so that a single segment with a known
      // length can be written.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      In2OutStream io2o = new In2OutStream(octetStream, baos);
      io2o.copy();
      byte[] bbuf = baos.toByteArray();
      os.write(0x04);
      new DERCoder().writeDefiniteTo(null, bbuf.length, os);
      os.write(bbuf);
    } else {
      // A primitive stream is copied raw, either straight to the output or through a buffer first.
      if (streamMode) {
        In2OutStream io2o = new In2OutStream(octetStream, os);
        io2o.copy();
      }
      else {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        In2OutStream io2o = new In2OutStream(octetStream, baos);
        io2o.copy();
        os.write(baos.toByteArray());
      }
    }
  }

  /**
   * 주어진 블록 크기로 부정 길이 부호화 메소드이다.
   * @param os
   * @param blockSize
   * @throws IOException
   */
  public void encodeAsIndefinite(OutputStream os, int blockSize) throws IOException {
    // The size comes from the argument, then from the field, and finally defaults to 1024.
    if (blockSize <= 0) blockSize = this.blockSize;
    if (blockSize <= 0) blockSize = 1024;

    // 0x24 is the constructed OCTET STRING tag and 0x80 marks an indefinite length; the two zero
    // bytes at the end close it as end-of-contents.
    os.write(0x24);
    os.write(0x80);

    ByteArrayOutputStream baos = null;
    // makeOctets flushes only full segments, so the bytes it returns in the buffer still have to
    // be written as the last, shorter segment.
    baos = makeOctets(os, (OctetString) this, new ByteArrayOutputStream(blockSize), blockSize);

    int bsize = baos.size();
    if (bsize > 0) {
      os.write(0x04);
      new DERCoder().writeDefiniteTo(null, bsize, os);
      os.write(baos.toByteArray());
    }

    os.write(0x0);
    os.write(0x0);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    if (obj instanceof OctetString == false) return false;

    OctetString a2 = (OctetString) obj;

    boolean result = true;

    // Both instances must agree on the constructed and indefinite flags before their content is
    // compared.
    if (this.isConstructed() != a2.isConstructed()) return false;
    if (this.isIndefinite() != a2.isIndefinite()) return false;

    if (this.isConstructed() == false) {
      //내부 Value만 볼 때
      result &= checkEquality(this.getValue(), a2.getValue(), this, a2);
      return result;
    } else {
      int items = this.countComponents();
      if (items != a2.countComponents()) {
        return false;
      }
      //내부 요소가 없을 때
      if (items == 0) {
        if (blockSize != a2.getBlockSize()) return false;
        result &= checkEquality(this.getValue(), a2.getValue(), this, a2);
        return result;
      }
      //내부 요소가 있을 경우
      for (int n = 0; n < items; n++) {
        result &= ((OctetString) this.getComponentAt(n)).equals(a2.getComponentAt(n));
        if (result == false) break;
      }
      return result;
    }
  }

  public int getBlockSize() {
    return blockSize;
  }

  /**
   * The result shares the same array or stream reference; a children-based instance is flattened
   * into one byte array through toByteArray.
   */
  public OctetString getSimpleOctetString() throws IOException {
    if (octetBytes != null) return new OctetString(octetBytes);
    if (octetStream != null) return new OctetString(octetStream);
    if (this.toByteArray() != null) return new OctetString(this.toByteArray());
    return null;
  }

  /**
   * Returns null for an instance that is built only from children.
   */
  public Object getValue() {
    if (octetBytes != null) return octetBytes;
    else
      return octetStream;
  }

  private void in2OutStream(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[1024];
    int len = -1;
    while ((len = in.read(buf)) != -1) {
      out.write(buf, 0, len);
    }
  }

  /**
   * With blockSize 0, content is written directly to os and the buffer is not used; with a
   * positive blockSize, content is gathered into the shared buffer. Because children reuse that
   * buffer, a segment can span child boundaries.
   */
  private ByteArrayOutputStream makeOctets(OutputStream os, OctetString p, ByteArrayOutputStream in,
      int blockSize) throws IOException {
    ByteArrayOutputStream baos = in;

    //p == parent
    if (p.isConstructed() == false) {
      if (p.octetBytes != null) {
        if (blockSize > 0) {
          baos = makeOutStream(new ByteArrayInputStream(p.octetBytes), os, baos, blockSize);
        } else {
          //본인이 byte[]이면
          os.write(p.octetBytes);
        }
      } else if (p.octetStream != null) {
        //본인이 Octet Stream이면
        InputStream is = p.octetStream;

        if (blockSize > 0) {
          baos = makeOutStream(is, os, baos, blockSize);
        } else {
          in2OutStream(is, os);
        }
      } else {
        // A primitive instance with neither bytes nor a stream has no content to produce.
        throw new IOException("octetStream is null");
      }
    } else { //constructedFlag
      if (p.octetStream != null) {
        InputStream is = p.octetStream;

        if (blockSize > 0)
          baos = makeOutStream(is, os, baos, blockSize);
        else
          in2OutStream(is, os);
      }
      //구성요소로 이루어졌을 때
      else {
        Enumeration elements = p.getComponents();
        while (elements.hasMoreElements()) {
          makeOctets(os, (OctetString) elements.nextElement(), baos, blockSize);
        }
      }
    }
    return baos;
  }

  /**
   * Works one byte at a time and flushes a segment only when a new byte arrives while the buffer
   * is full. Up to blockSize trailing bytes therefore remain for the caller; with blockSize 4 and
   * 10 bytes, segments of 4 and 4 are written and 2 bytes remain.
   */
  private ByteArrayOutputStream makeOutStream(InputStream is, OutputStream os,
      ByteArrayOutputStream baos, int blockSize) throws IOException {
    int ch = -1;
    while ((ch = is.read()) != -1) {
      int bsize = baos.size();
      if (bsize < blockSize) {
        baos.write(ch);
      } else {
        os.write(0x04);
        new DERCoder().writeDefiniteTo(null, bsize, os);
        os.write(baos.toByteArray());
        baos.reset();
        baos.write(ch);
      }
    }
    return baos;
  }

  public void setIndefinite(boolean indefinite) {
    indefiniteFlag = indefinite;

    // The primitive check comes last, so a primitive instance with data stays definite even when a
    // block size is set.
    if (blockSize > 0) indefiniteFlag = true;
    if (isConstructed() == false && (octetBytes != null || octetStream != null)) {
      indefiniteFlag = false;
    }
  }

  /**
   * 겍체의 내부 데이터를 변경한다. 만약, <code>value</code>의 객체 타입이 바뀌면 모든 부가 정보는 클리어 
   * 되므로 주의한다. 
   */
  public void setValue(Object value) {
    // The old value and any children are dropped first; a value that is neither a byte array nor a
    // stream, null included, leaves the instance empty.
    octetBytes = null;
    octetStream = null;
    this.contentData = null;
    this.contentCount = 0;

    if (value instanceof byte[]) {
      octetBytes = (byte[]) value;
      indefiniteFlag = false;
      constructedFlag = false;
      blockSize = -1;
    } else if (value instanceof InputStream) {
      // With a block size already set, the existing constructed and indefinite flags are kept for
      // the new stream.
      octetStream = (InputStream) value;
      // 블럭 사이즈가 정해지지 않았을 때는 indefiniteFlag 는 무시되므로
      // 확실히 비활성화한다. 
      if (blockSize == -1) {
        indefiniteFlag = false;
        constructedFlag = false;
      }
    }
  }

  /**
   * 객체의 ASN.1 부호화값을 byte 배열으로 변환한다. 만약, octetStream가 입력 스트림인 경우에는 wrap되지 않는다.
   * @return ASN.1 부호화값
   * @throws IOException 입출력 오류
   */
  public byte[] toByteArray() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Passing blockSize 0 selects the direct-write path of makeOctets, so no buffer is needed.
    makeOctets(baos, (OctetString) this, null, 0);
    return baos.toByteArray();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Shows at most the first five bytes of primitive content, followed by "..." when there are
    // more.
    StringBuffer buf = new StringBuffer();

    buf.append(super.toString());
    if (constructedFlag == true) {
      if (contentCount > 0)
        buf.append(contentCount + " 개의 요소");
      else
        buf.append("블럭 크기: " + blockSize + " 스트림: " + octetStream);
    } else {
      if (octetBytes != null) {
        buf.append(octetBytes.length + " 바이트: "
            + ASN1Util.toString(octetBytes, 0, 5));
        if (octetBytes.length > 5) {
          buf.append("...");
        }
      } else {
        buf.append(octetStream);
      }
    }
    return buf.toString();
  }

  /**
   * Always produces the full hex listing, with no indent.
   */
  public String toString(boolean displayHex) {
    return toString(true, "");
  }

  /**
   * Each nesting level adds one space of indent to the children's lines.
   */
  private String toString(boolean displayHex, String indent) {
    StringBuffer buf = new StringBuffer();

    buf.append(indent + super.toString());
    if (constructedFlag == true) {
      if (contentCount > 0) {
        String space = indent + " ";
        buf.append(contentCount + " 개의 요소\n");
        for (int n = 0; n < contentCount; n++) {
          OctetString c = (OctetString) this.contentData[n];
          buf.append(c.toString(true, space));
        }
      } else //block mode encoding
      {
        buf.append("블럭 크기: " + blockSize + " 출처: " + octetStream + "\n");
      }
    } else {
      if (octetBytes != null) {
        if (displayHex) {
          buf.append(octetBytes.length + " 바이트: "
              + ASN1Util.toString(octetBytes, 0, octetBytes.length) + "\n");
        } else {
          buf.append(octetBytes.length + " 바이트: "
              + ASN1Util.toString(octetBytes, 0, 5));
          if (octetBytes.length > 5) {
            buf.append("...\n");
          } else {
            buf.append("\n");
          }
        }
      } else {
        buf.append(octetStream + "\n");
      }
    }
    return buf.toString();
  }

  /**
   * 객체의 ASN.1 부호화값을 주어진 출력 스트림에 씁니다. 만약, octetStream가 입력 스트림인 경우에는 wrap되지 않습니다.
   * @param os 출력 스트림
   * @throws IOException 입출력 오류
   */
  public void writeTo(OutputStream os) throws IOException {
    // Children are written one after another with no tag or length headers between them.
    makeOctets(os, (OctetString) this, null, 0);
  }
}
