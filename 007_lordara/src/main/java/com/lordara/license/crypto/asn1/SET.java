/*
 * Builds an ASN.1 SET as a constructed container whose components are the toASN1 results of
 * ASN1Structure objects, kept in the order in which they are given. A null array or an empty
 * Vector leaves it with no components.
 */
package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.Vector;

public class SET extends Constructed {
  public SET() {
    super();
    TYPE = ASN1Type.Set;
    constructedFlag = true;
  }

  public SET(ASN1Structure[] structure) throws ASN1Exception {
    this();
    if (structure == null) return;

    for (int n = 0; n < structure.length; n++) {
      super.addComponent(structure[n].toASN1());
    }
  }

  public SET(Vector structure) throws ASN1Exception {
    this();

    ASN1Structure[] array = new ASN1Structure[structure.size()];
    Enumeration elements = structure.elements();
    int cnt = 0;
    while (elements.hasMoreElements()) {
      array[cnt++] = (ASN1Structure) elements.nextElement();
    }

    if (array == null) return;

    for (int n = 0; n < array.length; n++) {
      super.addComponent(array[n].toASN1());
    }
  }

  public String toString() {
    return super.toString() + contentCount + " 개의 구성요소";
  }
}
