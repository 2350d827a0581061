/*
 * Assembles nested TLV encodings so that each constructed value's length can be computed before
 * its header is written. Octets written while no node is open collect in primBuf.
 * addConstructedNode pushes a ConstructedNode onto encStack beneath the current top, and
 * putOctet/putOctets add to the top node's buffers. endOf pops the node and writes it to output
 * once it has no buffered parent. Indefinite nodes whose ancestors are all indefinite skip
 * buffering and stream straight to output.
 */
package com.lordara.asn1;

import com.lordara.asn1.util.ASN1ByteArrayOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

public class EncBufTree {
	/**
	 * getContentLength gives a node's full encoded size, and writeTo emits exactly that many
	 * octets.
	 */
	interface ParseTreeNode {
		abstract int getContentLength();
		abstract boolean isIndefinite();
		abstract void putOctet(int i) throws ASN1Exception;
		abstract void putOctets(byte[] buf, int offset, int len) throws ASN1Exception;
		abstract int writeTo(OutputStream out) throws ASN1Exception, IOException;
	}

	class ConstructedNode implements ParseTreeNode {
		int tag;
		int totLen;
		Vector children;    // contains PrimitivesNode, ConstructedNode
		boolean finished;
		boolean indefinite;
		/**
		 * Set by addConstructedNode: true only for an indefinite node whose ancestors are all
		 * direct, so its octets bypass the buffers.
		 */
		boolean direct;     // header and contents go straight to the output

		protected ConstructedNode(int tag, boolean rule) {
			this.children = new Vector();
			this.indefinite = rule;
			this.tag = tag | 0x20;  // must apply constructed flag..
			this.totLen = 0;
			this.finished = false;
		}

		public void add(ParseTreeNode node) {
			this.children.addElement(node);
			return ;
		}

		private ParseTreeNode addPrimitivesNode() {
			ParseTreeNode node = new PrimitivesNode();
			this.children.addElement(node);
			return node;
		}

		/*
		 * Sums the encoded sizes of all children (definite length only).
		 */
		public void finish() {

			// Lengths are summed for every node except a direct one, whose content went straight
			// to the output. totLen is reset first, so a repeated call recounts.
			totLen = 0;

			if (this.indefinite == false || this.direct == false) {
				Enumeration en = this.children.elements();
				while (en.hasMoreElements()) {
					Object obj = en.nextElement();
					if (obj instanceof PrimitivesNode) {
						PrimitivesNode node = (PrimitivesNode)obj;
						totLen += node.getContentLength();    // available
					} else {                              // ConstructedNode
						ConstructedNode cnode = (ConstructedNode)obj;
						totLen += cnode.getContentLength();
					}
				}
			}
			this.finished = true;
		}

		/*
		 * Size of tag, length, contents and, if indefinite, end-of-contents octets.
		 */
		public int getContentLength() {
			int le, lend;

			lend = 0;

			// The length-field size matches what writeTagLength emits. For totLen 300 that is 0x82
			// plus two octets, giving 1 + 3 + 300 = 304. An indefinite node counts 0x80 and the
			// two end-of-contents octets instead.
			if (this.isIndefinite()) {
				le = 1; // 0x80
				lend = 2; // 0x0000
			} else if (totLen > 0x7f) {
				if (totLen > 0xff) {
					if (totLen > 0xffff) {
						if (totLen > 0xffffff) {
							le = 5; // L4
						} else {
							le = 4; // L3
						}
					} else {
						le = 3; // L2
					}
				} else {
					le = 2; // L1
				}
			} else {
				le = 1;
			}

			return 1 + le + totLen + lend; // 1: tag octets
		}

		public boolean isIndefinite() {
			return this.indefinite;
		}

		public void putOctet(int i) throws ASN1Exception {
			ParseTreeNode node = null;
			try {
				// A new PrimitivesNode is started when the last child is a nested node, or, via
				// the exception, when there are no children yet, so octets written after a nested
				// value stay after it.
				node = (ParseTreeNode)this.children.lastElement();
				if (node instanceof ConstructedNode) {
					node = this.addPrimitivesNode();
				}
			} catch (NoSuchElementException e) {
					node = this.addPrimitivesNode();
			}
			node.putOctet(i);
		}

		public void putOctets(byte[] buf, int offset, int len) throws ASN1Exception {
			ParseTreeNode node = null;
			try {
				node = (ParseTreeNode)this.children.lastElement();
				if (node instanceof ConstructedNode) {
					node = this.addPrimitivesNode();
				}
			} catch (NoSuchElementException e) {
					node = this.addPrimitivesNode();
			}
			node.putOctets(buf, offset, len);
		}

		private void writeTagLength(OutputStream out) throws ASN1Exception, IOException {

			// tag
			out.write(this.tag);

			// length
			if (this.indefinite) {
				out.write(0x80);
			} else {
				if (this.totLen == 0) {
					out.write(0);           // no length
				} else if (this.totLen < 128) {
					out.write(this.totLen);
				} else {
					// Long form: BigInteger gives big-endian octets with a leading 0x00 when the
					// top bit is set. For 200 that is 00 C8, so the sign octet is skipped and 0x81
					// C8 is written.
					String l = Integer.toString(totLen);
					BigInteger ilen = new BigInteger(l);
					byte[] sh_en = ilen.toByteArray();

					// local variable
					int spos, epos;

					// remove sign byte if exists
					spos = 0;
					epos = sh_en.length;
					if (sh_en[0] == 0) {
						spos = 1;
						epos = sh_en.length -1;
					}
					// count number in length octect
					out.write(0x80 | epos);
					// put length value
					out.write(sh_en, spos, epos);
				}
			}
		}

		/*
		 * Writes tag, length and all children.
		 */
		public int writeTo(OutputStream out) throws ASN1Exception, IOException {

			// finish is run here if endOf has not already done it, so totLen is valid before the
			// header is written.
			if (this.finished == false) {
				this.finish();
			}

			// tag && length field
			this.writeTagLength(out);

			// value fields
			Enumeration en = children.elements();
			while (en.hasMoreElements()) {
				ParseTreeNode node = (ParseTreeNode)en.nextElement();
				node.writeTo(out);
			}
			if (this.indefinite) {
				out.write(0x00); // end-of-contents octets
				out.write(0x00);
			}

			return this.getContentLength();
		}
	}

	/**
	 * Growable byte buffer for primitive content; chunkPos is both the count of bytes filled and
	 * the next write position.
	 */
	class PrimitivesNode implements ParseTreeNode {
		byte[] chunk;
		int chunkPos;

		protected PrimitivesNode() {
			this(1024);
		}

		protected PrimitivesNode(int size) {
			this.chunk = new byte[size];
			this.chunkPos = 0;
		}

		public int getContentLength() {
			return chunkPos;
		}

		public void init(){
			chunkPos = 0;
		}

		public boolean isIndefinite() {
			return false;
		}

		public void putOctet(int i) throws ASN1Exception {
			chunkPos ++;

			// copy if necessary.
			if (chunk.length < chunkPos) {
				byte[] new_chunk = new byte [
					Math.max(chunk.length<<1,chunkPos)
				];
				System.arraycopy(chunk, 0, new_chunk, 0, chunkPos -1); // chunkpos-1 bytes are copied
				chunk = new_chunk;
			}

			// copy byte and move offset
			chunk[chunkPos-1] = (byte)i;
		}

		public void putOctets(byte[] buf, int offset, int len) throws ASN1Exception {

			// check boundary
			if (offset < 0 || offset > buf.length ||
				len < 0 || (offset + len) > buf.length ||
				((offset + len) < 0) ) {
				throw new ASN1Exception(new IndexOutOfBoundsException());
			}
			if (len == 0) { return; }

			int afterOp = chunkPos + len;
			// copy if necessary.
			if (chunk.length < afterOp) {
				// For example, with 1024 bytes of capacity all filled and len 3000, afterOp is
				// 4024, which beats the doubled 2048, so the new buffer holds exactly 4024 bytes.
				byte[] new_chunk = new byte [
					Math.max(chunk.length<<1,afterOp)
				];
				System.arraycopy(chunk, 0, new_chunk, 0, chunkPos); // chunkpos bytes are copied
				chunk = new_chunk;
			}

			System.arraycopy(buf, offset, chunk, chunkPos, len);
			chunkPos = afterOp;
		}

		public int writeTo(OutputStream out) throws ASN1Exception, IOException {
			out.write(chunk, 0, chunkPos);
			return getContentLength();
		}
	}

	/**
	 * encStack holds the open constructed nodes, innermost on top. Its size is the depth handed
	 * out by addConstructedNode and checked by endOf.
	 */
	protected Stack encStack;
	protected OutputStream output;

	/**
	 * root is the outermost open node; primBuf holds octets written while no node is open, until a
	 * flush writes them to output.
	 */
	protected ParseTreeNode root;
	protected PrimitivesNode primBuf;

	/**
	 * When true, finish closes output; the no-argument constructor sets it for the stream it
	 * creates.
	 */
	protected boolean shouldbeFreed;

	public EncBufTree() {
		this (new ASN1ByteArrayOutputStream(), true);
	}

	public EncBufTree(OutputStream out) {
		this(out, false);
	}

	public EncBufTree(OutputStream out, boolean shouldbeFreed) {
		this.output = out;
		this.encStack = new Stack();
		this.primBuf = new PrimitivesNode();
		this.root= null;
		this.shouldbeFreed =shouldbeFreed;
	}

	public int addConstructedNode(int tagNum, boolean indefinite) throws ASN1Exception {
		ConstructedNode node = new ConstructedNode(tagNum, indefinite);

		if (this.encStack.empty()) {
			this.root = node;
			node.direct = indefinite;

			// flush any pending primitives
			try {
				// Top-level octets buffered so far are flushed before the new root, which keeps
				// them ahead of it in the output.
				this.primBuf.writeTo(output);
				this.primBuf.init();
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
		} else {
			ConstructedNode prev_node = (ConstructedNode)this.encStack.peek();
			prev_node.add(node);
			// A child may stream directly only if it is indefinite and its parent streams too.
			// Under a definite-length parent everything stays buffered until the parent's length
			// is known.
			node.direct = indefinite && prev_node.direct;
		}

		this.encStack.push(node);

		// A direct node's header is written at once: the tag with the constructed bit, then 0x80
		// for indefinite length.
		if (node.direct) {
			try {
				output.write(tagNum | 0x20);
				output.write(0x80);
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
		}

		return this.encStack.size();
	}

	protected int available() throws ASN1Exception {
		// flush
		try {
			this.primBuf.writeTo(output);
			this.primBuf.init();
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}

		// The cast requires output to be an ASN1ByteArrayOutputStream, as the no-argument
		// constructor makes; any other stream raises ClassCastException.
		return ((ASN1ByteArrayOutputStream)output).getValidBytes();
	}

	/*
	 * Closes the constructed node at the given stack depth
	 * (as returned by addConstructedNode); other depths are ignored.
	 */
	public void endOf(int tagNum) throws ASN1Exception {

		// pre-checking
		if (this.encStack.size() != tagNum) {
			return ;
		}

		ConstructedNode top = (ConstructedNode)this.encStack.pop();

		top.finish();

		ConstructedNode parent = null;

		if (top != this.root) {
			parent = (ConstructedNode)this.encStack.peek();
		}

 		try {
			// A node is written here only if it is the root or its parent streams directly. An
			// indefinite node in this case is itself direct, so only the end-of-contents octets
			// remain. A definite node is written whole. Under a buffered parent, the node stays
			// among the parent's children and goes out with the parent.
			if ((parent != null && parent.direct) ||
				(parent == null) ) {

				if (top.isIndefinite() == true) {
					output.write(0x00); // end-of-contents octets
					output.write(0x00);
				} else {
					top.writeTo(output);
				}

			} else if (( parent != null && parent.direct == false ))
			{ // nothing to do
			}
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}

		if (this.encStack.empty()) {
			this.root = null;
		}
	}

	public void finish() throws ASN1Exception {
		// Resets the tree for reuse; open nodes and any top-level octets not yet flushed are
		// dropped.
		this.encStack.removeAllElements();
		this.root = null;
		this.primBuf.init();

		if (this.shouldbeFreed) {
			try {
				this.output.close();
			} catch (IOException e) {}
		}
		System.gc();
	}

	protected OutputStream getOutputStream() {

		return this.output;
	}

	protected void putOctet(int i) throws ASN1Exception {
		ParseTreeNode node =null;

		// 0. check root, primBuf
		if (this.encStack.empty()) {
			node = this.primBuf;
		} else {
			node = (ParseTreeNode)this.encStack.peek();
		}

		// 1. decide where to write
		if (node instanceof ConstructedNode && ((ConstructedNode)node).direct) {
			try {
				this.output.write(i);
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
		} else { // write to mem buf.
			node.putOctet(i);
		}
	}

	protected void putOctets(byte[] buf, int offset, int length) throws ASN1Exception {
		ParseTreeNode node = null;

		// 0. check root, primBuf
		if (this.encStack.empty()) {
			node = this.primBuf;
		} else {
			node = (ParseTreeNode)this.encStack.peek();
		}

		// 1. decide where to write
		if (node instanceof ConstructedNode && ((ConstructedNode)node).direct) {
			try {
				this.output.write(buf, offset, length);
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}

		} else { // write to mem buf.
			node.putOctets(buf, offset, length);
		}
	}

	protected OutputStream setOutputStream(OutputStream out) {
		OutputStream org = this.output;
		this.output = out;
		return org;
	}

	protected byte[] toByteArray() throws ASN1Exception {

		// flush pending primitives
		try {
			this.primBuf.writeTo(output);
			this.primBuf.init();
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}

		// Returns the stream's whole buffer; DEREncoder pairs this with available() to know how
		// many bytes are valid.
		return ((ASN1ByteArrayOutputStream)this.output).getBuffer();
	}
}
