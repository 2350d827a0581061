package com.lordara.asn1;

import java.security.MessageDigest;
import java.util.Stack;

/**
 * <code>DigestedDEREncoder</code>: 인코딩되는 byte를 message digest에도 전달하는 DER encoder.
 */
public class DigestedDEREncoder extends DEREncoder
{
    //////////////////////////////////////////////////////////////
    // Private                                                  //
    private Stack digestStack;
    private boolean digesting;

    //////////////////////////////////////////////////////////////
    // Public                                                   //

    /**
     * <code>DigestedDEREncoder</code> 을 생성한다.
     */
    public DigestedDEREncoder() {
        super();
        
        digestStack = new Stack();
        // Pushed digests receive nothing until digestStart is called.
        digesting = false;
    }


    /*
     * digest 중일 때 byte가 출력되면 message digest를 갱신하도록
     * putOctet() 메소드를 overriding한다.
     */
    protected void putOctet(final int v) throws ASN1Exception {
        // Only octets passed to putOctet and putOctets are digested. Tags of constructed nodes go
        // straight to encTree and do not pass through here. The digests are updated before the
        // octet is stored.
        if (digesting == true) {
            try {
                for (int i = 0; i < digestStack.size(); i++) {
                    MessageDigest[] mds = (MessageDigest[])digestStack.elementAt(i);
                    for (int j = 0; j < mds.length; j++) {
                        mds[j].update((byte)(v)); 
                    }
                }            
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new ASN1Exception(e.toString());
            }
        }
        
        super.putOctet(v);
    }


    /*
     * digest 중일 때 byte가 출력되면 message digest를 갱신하도록
     * putOctets() 메소드를 overriding한다.
     */
    protected void putOctets(final byte[] v, final int s, final int l)
      throws ASN1Exception
    {
        if (digesting == true) {
            try {
                for (int i = 0; i < digestStack.size(); i++) {
                    MessageDigest[] mds = (MessageDigest[])digestStack.elementAt(i);
                    for (int j = 0; j < mds.length; j++) {
                        mds[j].update(v, s, l); 
                    }
                }            
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new ASN1Exception(e.toString());
            }
        }
        super.putOctets(v, s, l);
    }

    
    /** 
     * encoding되는 ASN.1 value에 대해 message digest 연산을 수행할
     * MessageDigest를 설정한다.
     * 
     * @param d hash 연산에 사용될 MessageDigest
     */
    public void pushMessageDigest(final MessageDigest[] d) {
        digestStack.push(d);
    }


    public MessageDigest[] popMessageDigest() {
        return (MessageDigest[])digestStack.pop();
    }


    /**
     * Turns digesting on for every pushed digest at once, and always returns true.
     */
    public boolean digestStart() {
        digesting = true;
        return true;
    }


    public void digestStop() {
        digesting = false;
    }
}
