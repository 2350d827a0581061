/*
 * Builds BER encodings of nested constructed values. While every open node is indefinite-length,
 * bytes stream straight to the output; otherwise they are buffered in a node tree.
 * addConstructedNode opens a node on encStack and returns the stack depth, putOctet and putOctets
 * append content to the innermost open node, and endOf with that depth closes it, computing
 * lengths and writing the buffered subtree when it has no buffered parent. Calls must nest: each
 * endOf must match the most recently opened depth. finish clears this state and closes the output
 * when this buffer owns it.
 */
package com.lordara.asn1;

import com.lordara.asn1.util.ASN1ByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

/**
 * Encoder Buffer. A parse-tree based buffer.
 *
 */
public class EncBufTree {
	protected OutputStream output;
	/**
	 * Open ConstructedNodes with the innermost on top; its size is the id returned by
	 * addConstructedNode and checked by endOf.
	 */
	protected Stack encStack;
    /**
     * Outermost open constructed node; it is cleared when the stack empties.
     */
    protected ParseTreeNode root;
    /**
     * Sentinel used as the current node when nothing is open, so top-level octets go straight to
     * output.
     */
    protected RootPrimitivesNode primRoot;
    /**
     * When true, finish closes the output; the no-argument constructor sets it because it creates
     * its own stream.
     */
    protected boolean shouldbeFreed;

    /**
     * Default Constructor. Used internally
     */
    public EncBufTree() {
        this(new ASN1ByteArrayOutputStream(), true);
    }

    /**
     * Constructs an encoder buffer with output stream
     */
    public EncBufTree(OutputStream out) {
       // A caller-supplied stream is not closed by finish.
       this(out, false);
	}

	public EncBufTree(OutputStream out, boolean freed) {
        output = out;
        encStack = new Stack();
        primRoot = new RootPrimitivesNode();
        root = null;
        shouldbeFreed = freed;
    }

    /**
     * Swaps the target stream and returns the previous one so the caller can restore it.
     */
    protected OutputStream setOutputStream(OutputStream out) {
        OutputStream ret = output;
        output = out;
        return ret;
    }

    protected OutputStream getOutputStream() {
        return output;
    }
    
	/**
	 * Writes directly when nothing is open or the innermost node is direct (it and all its
	 * ancestors are indefinite). Otherwise the octet is buffered in that node so its length can be
	 * computed at endOf.
	 */
	protected void putOctet(int o) throws ASN1Exception {
        ParseTreeNode pn = null;
        if(encStack.empty()) {
            pn = primRoot;
        } else {
            pn = (ParseTreeNode)encStack.peek();
        }
        // The cast holds because only ConstructedNodes are ever pushed on encStack.
        if(pn == primRoot || ((ConstructedNode)pn).direct) {
            try{
                output.write(o);
            }catch(IOException ex){
                throw new ASN1Exception(ex);
            }
        } else {
            pn.putOctet(o);
        }
	}
    
	/**
	 * Same routing as putOctet, applied to a slice of data.
	 */
	protected void putOctets(byte[] data, int offset, int len) throws ASN1Exception {
        ParseTreeNode pn = null;
        if(encStack.empty()) {
            pn = primRoot;
        } else {
            pn = (ParseTreeNode)encStack.peek();
        }
        if(pn == primRoot || ((ConstructedNode)pn).direct) {
            try{
                output.write(data, offset, len);
            }catch(IOException ex){
                throw new ASN1Exception(ex);
            }
        } else {
            pn.putOctets(data, offset,len);
        }
	}
    
    /**
     * Opens a constructed node under the innermost open one. A node is direct only if it and every
     * ancestor are indefinite; for example, an indefinite node inside a definite parent is
     * buffered, and writeTo later emits its 0x80 and 00 00.
     */
    public int addConstructedNode(int tag, boolean indef)
        throws ASN1Exception {
        ConstructedNode node = new ConstructedNode(tag, indef);
        if(encStack.empty()) { root = node; node.direct = indef; }
        else {
            ConstructedNode parent = (ConstructedNode)encStack.peek();
            parent.add(node);
            node.direct = indef && parent.direct;
        }
        encStack.push(node);
        if(node.direct){
            // Sets the constructed bit for the streamed header; the node stores tag|0x20 as well.
            tag |= 0x20;
            try{
                output.write(tag);
                // 0x80 is the indefinite-length marker, so content can follow without a known
                // length.
                output.write(0x80);
            }catch(IOException ex){
                throw new ASN1Exception(ex);
            }
        }
        return encStack.size();
    }

	/**
	 * Announces that ASN1 encoding of the SEQUENCE OF/SET OF is finished
	 */
	public void endOf(int x)throws ASN1Exception {
        // A depth other than the current one is ignored, so a mismatched id closes nothing.
        if(encStack.size() != x) return;

        ConstructedNode cn = (ConstructedNode)encStack.pop();
        // Computes totLen from the buffered children before anything reads this node's length.
        cn.finish();

        ConstructedNode parent = null;
        if(cn != root)
            parent= (ConstructedNode)encStack.peek();

        try{
            // With no parent or a direct parent, the node's bytes must reach output now: a direct
            // node only needs its end-of-contents octets, while a definite one has its whole
            // buffered subtree written with tag and length. Under a buffered parent nothing is
            // written, because the parent's writeTo includes it.
            if(
                ((parent != null) && (parent.direct)) ||
                (parent == null)){
                // No parent or indefinite parent ==> copy the child
                if(cn.indefinite){
                    // Indefinite child ==> 00 00
                    output.write(0x00);
                    output.write(0x00);
                }
                else {
                    // Else ==> copy BER encoded child
                    cn.writeTo(output);
                }
            } else if ( parent != null){
                // definite parent ==> the child is written along with the parent
            }
        }catch(IOException ex){
            throw new ASN1Exception(ex);
        }

        if(encStack.empty()) root = null; // free less memory
	}
	/**
	 * Announces that the top-level ASN1 encoding is finished.
	 */
    public void finish() throws ASN1Exception {
        // Drops any nodes still open without writing them.
        encStack.removeAllElements(); // free less memory
        root = null;
        // Errors while closing are ignored.
        if(shouldbeFreed) try { output.close(); } catch(IOException ex) {}
    }

    public void reset() {
        encStack.removeAllElements(); // free less memory
        root = null;

        // Only a ByteArrayOutputStream has its contents discarded; other streams keep what was
        // written.
        if(output instanceof ByteArrayOutputStream) {
            ((ByteArrayOutputStream)output).reset();
        }
    }

    /**
     * Valid only when output is an ASN1ByteArrayOutputStream, as with the no-argument constructor;
     * any other stream type gives a ClassCastException.
     */
    protected byte[] toByteArray() throws ASN1Exception {
        return ((ASN1ByteArrayOutputStream)output).getBuffer();
    }

    /**
     * Same stream-type precondition as toByteArray.
     */
    protected int available() throws ASN1Exception {
        return ((ASN1ByteArrayOutputStream)output).getValidBytes();
    }

    /**
     * Common view of tree nodes: content is appended with putOctet/putOctets, and writeTo emits
     * the node and returns getContentLength.
     */
    interface ParseTreeNode {
        boolean isIndefinite();

        void putOctet(int o) throws ASN1Exception;
        void putOctets(byte[] data, int offset, int len) throws ASN1Exception;

        int getContentLength();
        int writeTo(OutputStream out) throws ASN1Exception, IOException;
    }

    /**
     * Its methods discard data, since EncBufTree writes straight to output whenever this is the
     * current node.
     */
    class RootPrimitivesNode implements ParseTreeNode {
        public RootPrimitivesNode(){
        }

        public boolean isIndefinite(){
            return true;
        }

        public int getContentLength(){
            return 0;
        }

        public void putOctet(int o) throws ASN1Exception {
        }

        public void putOctets(byte[] d, int off, int len) throws ASN1Exception {
        }

        public int writeTo(OutputStream out) throws ASN1Exception, IOException {
            return 0;
        }
    }

    /**
     * Growable chunk of raw content octets lying between constructed children; it starts at 1024
     * bytes, and its encoded size is just its content.
     */
    class PrimitivesNode implements ParseTreeNode {
        byte[] chunk;
        int chunkPos;

        protected PrimitivesNode() {
            this(1024);
        }

        protected PrimitivesNode(int chunksize) {
            chunk = new byte[chunksize];
            chunkPos = 0;
        }

        public void init(){
            chunkPos = 0;
        }

        public boolean isIndefinite() {
            return false; // Always definitive length
        }

        public int getContentLength(){
            return chunkPos;
        }

        public int writeTo(OutputStream out) throws ASN1Exception, IOException {
            out.write(chunk, 0, chunkPos);
            return chunkPos;
        }

        public void putOctet(int o) throws ASN1Exception {
            int newcount = chunkPos+1;
            if (chunk.length < newcount) {
                // Grows to twice the capacity or exactly the needed size, whichever is larger; for
                // example, a full 1024 chunk plus one octet becomes 2048.
                byte newbuf[] = new byte[Math.max(chunk.length << 1,
                                              newcount)];
                System.arraycopy(chunk, 0, newbuf, 0, chunkPos);
                chunk = newbuf;
            }
            chunk[chunkPos] = (byte)o;
            chunkPos = newcount;
        }

        public void putOctets(byte[] d, int off, int len) throws ASN1Exception {
            // Rejects out-of-range slices, including off+len overflowing int, by wrapping
            // IndexOutOfBoundsException in ASN1Exception.
            if((off < 0)||(off > d.length)||(len < 0)||
               ((off+len) > d.length)||((off+len) < 0)) {
                throw
                    new ASN1Exception(new IndexOutOfBoundsException());
            }
            if (len == 0) {
                return;
            }
            int newcount = chunkPos + len;
            if (chunk.length < newcount) {
                byte newbuf[] = new byte[Math.max(chunk.length << 1,
                                              newcount)];
                System.arraycopy(chunk, 0, newbuf, 0, chunkPos);
                chunk = newbuf;
            }
            System.arraycopy(d, off, chunk, chunkPos, len);
            chunkPos = newcount;
        }
    }

    /**
     * Buffered constructed value whose children are PrimitivesNodes and nested ConstructedNodes in
     * write order; direct marks nodes whose header addConstructedNode already streamed.
     */
    class ConstructedNode implements ParseTreeNode {
        int tag;
        int totLen;
        Vector children = new Vector();
        boolean indefinite;
        boolean finished;
        boolean direct;

        protected ConstructedNode(int tag, boolean indef){
            indefinite = indef;
            // Stores the tag with the constructed bit so writeTagLength can emit it as is.
            this.tag = tag | 0x20;
            this.totLen = 0;
            this.finished = false;
        }

        /**
           finish calculates the total content length, so it is always
           called before the parent is finished or the node is written.
        */
        public void finish(){
            totLen = 0;
            // A direct indefinite node keeps totLen 0, since its content went straight to output.
            // Otherwise totLen is the sum of each child's full encoded size; for example, a
            // 3-octet chunk plus a definite child with 10 content octets gives 3 + (1+1+10) = 15.
            if(!indefinite || !direct) {
                Object v;
                for(Enumeration e = children.elements(); e.hasMoreElements();){
                    v = e.nextElement();
                    if(v instanceof PrimitivesNode){
                        totLen += ((PrimitivesNode)v).getContentLength();
                    } else {
                        totLen += ((ConstructedNode)v).getContentLength();
                    }
                }
            }
            finished = true;
        }

        public void add(ParseTreeNode node){
            children.addElement(node);
        }

        private ParseTreeNode addPrimitivesNode(){
            PrimitivesNode node = new PrimitivesNode();
            children.addElement(node);
            return node;
        }

        public boolean isIndefinite(){
            return indefinite;
        }

        /**
         * Appends to the last child if it is a chunk. After a nested constructed child, or with no
         * children (lastElement throws), a new chunk is started so octets keep their order.
         */
        public void putOctet(int o) throws ASN1Exception {
            ParseTreeNode node = null;
            try{
                node = (ParseTreeNode)children.lastElement();
                if(node instanceof ConstructedNode)
                    node = addPrimitivesNode();
            }catch(NoSuchElementException ex){
                node = addPrimitivesNode();
            }

            node.putOctet(o);
        }
        
        /**
         * Same chunk selection as putOctet.
         */
        public void putOctets(byte[] d, int off, int len) throws ASN1Exception {
            ParseTreeNode node = null;

            try{
                node = (ParseTreeNode)children.lastElement();
                if(node instanceof ConstructedNode)
                    node = addPrimitivesNode();
            }catch(NoSuchElementException ex){
                node = addPrimitivesNode();
            }

            node.putOctets(d,off,len);
        }

        /**
         * Full encoded size: one tag octet, the length field, totLen, and two end-of-contents
         * octets when indefinite. A definite length field is one octet up to 0x7f, or else a
         * 0x81–0x84 prefix plus 1–4 octets; for example, totLen 300 gives 1+3+300 = 304.
         */
        public int getContentLength(){
            int length = 0;
            int eoc = 0;
            if(indefinite) {
                length = 1;
                eoc = 2;
            } else {
                if(totLen > 0x7f){
                    if(totLen > 0xff){
                        if(totLen > 0xffff){
                            if(totLen > 0xffffff) length = 5;
                            else length = 4;
                        }
                        else length = 3;
                    }
                    else length = 2;
                } else length = 1;
            }
            return 1 + // tag
                length + // length field
                totLen + // content
                eoc;
        }

        private void writeTagLength(OutputStream out)
            throws ASN1Exception, IOException{
            out.write(tag);
            if(indefinite){
                out.write(0x80);
                return;
            }

            if(totLen == 0){ // zero length
                out.write(0x00);
            } else if(totLen < 0x80){ // pri-type short definitive one-byte length
                out.write(totLen);
            } else {            // pri-type long definitive two- or multi-byte length
                // Takes the minimal big-endian bytes of totLen. toByteArray adds a leading 0x00
                // when the top bit is set (200 gives 00 C8); that byte is dropped so the output is
                // 81 C8, matching the size counted in getContentLength, while 300 gives 82 01 2C.
                String ls = Integer.toString(totLen);
                BigInteger bi = new BigInteger(ls);
                byte[] llb = bi.toByteArray();
                int startPos = 0, llen = llb.length;

                if(llb[0] == 0){
                    startPos = 1;
                    llen = llb.length - 1;
                }
                out.write(llen|0x80);
                out.write(llb, startPos, llen);
            }            
        }

        public int writeTo(OutputStream out) throws ASN1Exception, IOException {
            // Computes totLen if endOf has not, so the length is ready before the header is
            // written.
            if(!finished) finish();
            writeTagLength(out);

            ParseTreeNode v;
            for(Enumeration e = children.elements(); e.hasMoreElements();){
                v = (ParseTreeNode)e.nextElement();

                v.writeTo(out);
            }
            // End-of-contents octets for an indefinite node emitted from the buffer.
            if(indefinite){
                out.write(0x00);
                out.write(0x00);
            }
            // Returns the full encoded size, not just the content length.
            return getContentLength();
        }
    }
}
