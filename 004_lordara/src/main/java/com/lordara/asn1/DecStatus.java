package com.lordara.asn1;

/**
 * Tracks one constructed value being decoded: its tag, content length and the position where its
 * contents start.
 */
class DecStatus {
	int tag;
	int valLen;
	int startPos;
	boolean isIndef;    // no use now.

	public DecStatus(int tag, int valLen, int offset) {
		this.tag = tag;
		this.valLen = valLen;
		this.startPos = offset;
	}

	/*
     * return this constructed type tag
	 */
	public int getTag() {
		return this.tag;
	}

	/*
	 * Check end of step.
	 */
	public boolean isEnd(int pos) throws ASN1Exception {
		// A position past the declared length means a child overran its parent, so this throws
		// instead of returning false.
		if (pos - startPos > valLen) {
			throw new ASN1Exception("Fatal decoding error. read too much");
		}

		return pos - startPos == valLen;
	}

	/*
	 * length is indefinite
	 */
	public boolean isIndefinite() {
		return valLen == ASN1Tag.INDEF_LEN;
	}
}
