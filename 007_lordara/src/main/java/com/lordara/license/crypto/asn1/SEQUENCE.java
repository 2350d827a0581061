/*
 * Builds an ASN.1 SEQUENCE as a constructed container whose components are the toASN1 results of
 * ASN1Structure objects, added in the given order. parse works in the opposite direction: it
 * creates one instance of a given structure class per component and decodes that component into
 * it.
 */
package com.lordara.license.crypto.asn1;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class SEQUENCE extends Constructed {
  public SEQUENCE() {
    super();
    TYPE = ASN1Type.Sequence;
    constructedFlag = true;
  }

  public SEQUENCE(ASN1Structure[] structure) throws ASN1Exception {
    this();
    // A null or empty array leaves the sequence with no components.
    if (structure == null || structure.length == 0) return;

    for (int n = 0; n < structure.length; n++) {
      super.addComponent(structure[n].toASN1());
    }
  }

  public SEQUENCE(Vector structure) throws ASN1Exception {
    this();

    ASN1Structure[] array = new ASN1Structure[structure.size()];
    Enumeration elements = structure.elements();
    int cnt = 0;
    while (elements.hasMoreElements()) {
      // Every element of the Vector must be an ASN1Structure; any other element fails the cast.
      array[cnt++] = (ASN1Structure) elements.nextElement();
    }

    if (array == null || array.length == 0) return;

    for (int n = 0; n < array.length; n++) {
      super.addComponent(array[n].toASN1());
    }
  }

  public SEQUENCE(boolean indefinite) {
    this();
    indefiniteFlag = indefinite;
  }

  public static ASN1Structure[] parse(ASN1 asn1, Class type) throws ASN1Exception {
    ASN1Structure p[] = null;

    int components = asn1.countComponents();
    // The array is created with the requested runtime type, so callers can cast the result to that
    // specific array type; zero components yield an empty array.
    p = (ASN1Structure[]) Array.newInstance(type, components);

    try {
      for (int n = 0; n < components; n++) {
        // The type needs an accessible no-argument constructor; reflection failures are rethrown
        // as ASN1Exception.
        p[n] = (ASN1Structure) type.newInstance();
        p[n].decode(asn1.getComponentAt(n));
      }
    } catch (InstantiationException e) {
      throw new ASN1Exception(e.toString());
    } catch (IllegalAccessException e) {
      throw new ASN1Exception(e.toString());
    }
    return p;
  }

  public String toString() {
    return super.toString() + contentCount + " 개의 구성요소";
  }
}
