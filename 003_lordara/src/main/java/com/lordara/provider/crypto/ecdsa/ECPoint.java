/*
 * Represents an affine point on a prime-field curve y^2 = x^3 + ax + b with BigInteger
 * coordinates, and provides point addition, doubling, negation, two scalar multiplications, and
 * conversion to and from a tagged byte encoding. The prime and coefficient a are not stored; they
 * are passed into every arithmetic call, so one curve's parameters must be used throughout. The
 * point at infinity is the coordinate pair (0,0), the value of INFINITY and of the no-argument
 * constructor. Both scalar multiplications are built on add, which handles doubling itself, and
 * decoding a compressed point recovers y through sqrtMod.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;

public class ECPoint {

	private BigInteger xCoord, yCoord;
	/**
	 * Cache of BigInteger 0 to 15 used as constants by the arithmetic below; only some entries are
	 * read.
	 */
	private static BigInteger [] smallInts;

	public final static ECPoint INFINITY;

	static {
		smallInts = new BigInteger [16];
		for (long i = 0; i < 16; i++)
			smallInts[(int) i] = BigInteger.valueOf(i);
		// add tests for infinity by value through equals, so any point whose coordinates are
		// exactly (0,0) is treated as the identity.
		INFINITY = new ECPoint(smallInts[0], smallInts[0]);
	}

	public ECPoint() {
		this.xCoord = new BigInteger("0");
		this.yCoord = new BigInteger("0");
	}

	public ECPoint(BigInteger x, BigInteger y) {
		this.xCoord = new BigInteger(x.toByteArray());
		this.yCoord = new BigInteger(y.toByteArray());
	}

	/**
	 * Splits the bytes after the tag into equal X and Y halves, read as unsigned; a 65-byte input
	 * gives len 64, X from bytes 1 to 32 and Y from 33 to 64. A tag of 2 or 3 skips both
	 * assignments, leaving the coordinates null.
	 */
	public ECPoint(byte[] uncompressed) {
		int len = uncompressed.length - 1;
		if ((uncompressed[0] != 2) && (uncompressed[0] != 3)) {
			byte[] buffer = new byte[len/2];
			System.arraycopy(uncompressed, 1, buffer, 0, len/2);	 		
			xCoord = new BigInteger(1, buffer);
			System.arraycopy(uncompressed, 1+len/2, buffer, 0, len/2);
			yCoord = new BigInteger(1, buffer);
		}
	}

	public ECPoint(byte[] compressed, ECDSA_Fp_ParameterSpec params) {
		int len = compressed.length - 1;
		if ((compressed[0] != 2) && (compressed[0] != 3)) {
			byte[] buffer = new byte[len/2];
			System.arraycopy(compressed, 1, buffer, 0, len/2);	 		
			xCoord = new BigInteger(1, buffer);
			System.arraycopy(compressed, 1+len/2, buffer, 0, len/2);
			yCoord = new BigInteger(1, buffer);
		}
		else {
			// Compressed form: every byte after the tag is X, and y is recovered as a square root
			// of x^3 + ax + b mod p.
			byte[] tmpEnc = new byte[compressed.length-1];
			System.arraycopy(compressed, 1, tmpEnc, 0, tmpEnc.length);
			xCoord = new BigInteger(1, tmpEnc);

			BigInteger p = params.getPrime();
			BigInteger a = params.getA();
			BigInteger b = params.getB();

			BigInteger y = xCoord.pow(3).add(a.multiply(xCoord)).add(b).mod(p);

			y = sqrtMod(y, p);
			// Tag 2 selects the even root and tag 3 the odd one; with p = 7, tag 3 and a root of
			// 4, the parity differs, so y becomes 7 - 4 = 3.
			if (y.mod(BigInteger.valueOf(2)).intValue() == (compressed[0]-2))
				yCoord = y;
			else
				yCoord = p.subtract(y);
		}
	}

	/**
	 * Picks a square-root method from the low bits of p. For p = 3 mod 4 it returns
	 * alpha^((p+1)/4); with p = 7 and alpha = 2 the exponent is 2 and 2^2 = 4, which squares to 16
	 * = 2 mod 7.
	 */
	private BigInteger sqrtMod(BigInteger alpha, BigInteger p) {
		if (p.testBit(1)) {
			BigInteger a = p.shiftRight(2).add(BigInteger.ONE);
			return alpha.modPow(a, p);
		}
		else if (p.testBit(2)) {
			BigInteger a = alpha.shiftLeft(1).mod(p);
			BigInteger b = a.modPow(p.shiftRight(3), p);
			BigInteger c = a.multiply(b).multiply(b).mod(p);
			return alpha.multiply(b).multiply(c.subtract(BigInteger.ONE)).mod(p);
		}
		else {
			// For p = 1 mod 8 it evaluates the Lucas sequence V at index (p+1)/2 with parameters
			// (lucasP, alpha), trying lucasP = 1, 2, 3 and so on until a root is found or alpha is
			// shown to have none.
			BigInteger exp = p.add(BigInteger.ONE).shiftRight(1);
			BigInteger lucasP = BigInteger.ONE;

			while (true) {
				// Compute Lucas sequences V and Q^k for parameters (lucasP, alpha)
				BigInteger vLow = new BigInteger("2");
				BigInteger vHigh = lucasP;
				BigInteger qLow = BigInteger.ONE;
				BigInteger qHigh = BigInteger.ONE;

				// A ladder from the top bit of exp: a set bit moves the index pair (k, k+1) to
				// (2k+1, 2k+2) and a clear bit to (2k, 2k+1), using V(2k) = V(k)^2 - 2Q^k and
				// V(2k+1) = V(k)V(k+1) - P*Q^k with Q = alpha.
				for (int i = exp.bitLength()-1; i >= 0; i--) {
					qLow = qLow.multiply(qHigh).mod(p);

					if (exp.testBit(i)) {
						qHigh = qLow.multiply(alpha).mod(p);
						vLow = vLow.multiply(vHigh).subtract(lucasP.multiply(qLow)).mod(p);
						vHigh = vHigh.multiply(vHigh).subtract(qHigh.shiftLeft(1)).mod(p);
					}
					else {
						qHigh = qLow;
						vHigh = vLow.multiply(vHigh).subtract(lucasP.multiply(qLow)).mod(p);
						vLow = vLow.multiply(vLow).subtract(qLow.shiftLeft(1)).mod(p);
					}
				}

				BigInteger[] tmpArray = new BigInteger[2];
				tmpArray[0] = vLow;
				tmpArray[1] = qLow;

				// V is halved mod p; adding p to an odd value makes the shift exact, since p is
				// odd.
				if (tmpArray[0].testBit(0))
					tmpArray[0] = tmpArray[0].add(p);
				BigInteger root = tmpArray[0].shiftRight(1);
				// A candidate that squares to alpha is the root. Otherwise, if Q^k lies strictly
				// between 1 and p-1 the method returns null, and if it is 1 or p-1 the loop
				// retries with the next lucasP.
				if (root.mod(p).pow(2).mod(p).compareTo(alpha)==0)
					return root.mod(p);
				else if (tmpArray[1].compareTo(BigInteger.ONE)>0 && tmpArray[1].compareTo(p.subtract(BigInteger.ONE))<0)
					return null;
				// try the next Lucas parameter
				lucasP = lucasP.add(BigInteger.ONE);
			}
		}
	}

	public void setX(BigInteger x) {
		this.xCoord = new BigInteger(x.toByteArray());
	}	

	public void setY(BigInteger y) {
		this.yCoord = new BigInteger(y.toByteArray());
	}	

	public BigInteger getX() {
		return xCoord;
	}	

	public BigInteger getY() {
		return yCoord;
	}	

	/**
	 * Sets y to (-y) mod p, so y = 3 with p = 7 becomes 4 and y = 0 stays 0.
	 */
	public void negate(BigInteger p) {
		this.yCoord = this.yCoord.negate();
		this.yCoord = this.yCoord.mod(p);
	}

	/**
	 * Without a modulus y stays negative, and equals, which compares exact values, will not match
	 * it to p - y.
	 */
	public void negate() {
		this.yCoord = this.yCoord.negate();
	}

	public boolean equals(Object obj) {
		if (obj instanceof ECPoint) {
			ECPoint point = (ECPoint) obj;
			if (!xCoord.equals(point.getX())) return false;
			if (!yCoord.equals(point.getY())) return false;
			return true;
		}
		return false;
	}

	/**
	 * Negates a copy, so p2 is not modified.
	 */
	public ECPoint subtract (ECPoint p2, BigInteger prime, BigInteger a) {
		ECPoint p3 = new ECPoint(p2.getX(), p2.getY());
		p3.negate(prime);

		return add(p3, prime, a);
	}

	/**
	 * Chord-and-tangent addition. With p = 7, (2,5) + (3,1): the slope is (1-5)*1^-1 = 3, x =
	 * 9-2-3 = 4, and y = 3*(2-4)-5 = -11, which is 3 mod 7, giving (4,3).
	 */
	public ECPoint add(ECPoint p2, BigInteger p, BigInteger a) {
		BigInteger x1 = this.xCoord;
		BigInteger y1 = this.yCoord;
		BigInteger x2 = p2.getX();
		BigInteger y2 = p2.getY();
		BigInteger slope;

		if (this.equals(INFINITY))
			return new ECPoint(x2, y2);
		else if (p2.equals(INFINITY))
			return new ECPoint(x1, y1);
		if (!x1.equals(x2)) {

			slope = (y2.subtract(y1))
			.multiply(x2.subtract(x1).modInverse(p));
			slope = slope.mod(p);
		}
		else if (y1.equals(y2)) {  // this == p2
			// Equal points with y = 0 have a vertical tangent, so the sum is infinity.
			if (y1.equals(smallInts[0]))
				return new ECPoint(); // this == p2 == (0,0)
			// Tangent slope (3x^2 + a) / (2y) mod p.
			slope = (x1.multiply(x1))
			.multiply(smallInts[3])
			.add(a)
			.multiply((y1.multiply(smallInts[2])).modInverse(p));
			slope = slope.mod(p);
		}
		else
			return new ECPoint();  // this + p2 = INFINITY

		// x3 = s^2 - x1 - x2 and y3 = s(x1 - x3) - y1, each reduced mod p.
		BigInteger outX = slope.pow(2).subtract(x1).subtract(x2);
		outX = outX.mod(p);

		BigInteger outY = slope.multiply(x1.subtract(outX)).subtract(y1);
		outY = outY.mod(p);
		return new ECPoint(outX, outY);
	}

	/**
	 * Comb multiplication with four teeth: |k| is split into four n-bit blocks, where n =
	 * ceil(bitLength(order)/4) (an order of 10 bits gives n = 3). Bits of |k| at or above 4n are
	 * never read.
	 */
	public ECPoint newscalarMultiply(BigInteger k, BigInteger prime, BigInteger a, BigInteger order) {
		BigInteger kNew;

		if(k.equals(smallInts[0]))
			return new ECPoint();

		if (k.compareTo(smallInts[0]) < 0)
			kNew = k.negate();
		else
			kNew = k;

		int n = order.bitLength() / 4;
		if (order.bitLength() % 4 > 0)
			n=n+1;

		int j;

		ECPoint [] plowArray = new ECPoint[5];
		ECPoint [] pArray = new ECPoint[16];

		plowArray[0] = new ECPoint();
		plowArray[1] = new ECPoint(xCoord, yCoord);

		// Doubling n times produces 2^n P; the next two loops continue to 2^(2n) P and 2^(3n) P.
		plowArray[2] = plowArray[1];

		for (j=0; j<n; j++) {
			plowArray[2] = plowArray[2].add(plowArray[2], prime, a);
		}

		plowArray[3] = plowArray[2];

		for (j=0; j<n; j++) {
			plowArray[3] = plowArray[3].add(plowArray[3], prime, a);
		}

		plowArray[4] = plowArray[3];

		for (j=0; j<n; j++) {
			plowArray[4] = plowArray[4].add(plowArray[4], prime, a);
		}

		pArray[0] = plowArray[0];   // 0 times
		pArray[1] = plowArray[1];   // 1 times
		pArray[2] = plowArray[2];   // 2^n times
		pArray[3] = plowArray[1].add(plowArray[2], prime, a);  // (1 + 2^n) times
		pArray[4] = plowArray[3];   // 2^(2n) times
		pArray[5] = pArray[4].add(pArray[1], prime, a);    // (1 + 2^(2n)) times
		pArray[6] = pArray[4].add(pArray[2], prime, a);    // (2^n + 2^(2n)) times
		pArray[7] = pArray[4].add(pArray[3], prime, a);    // (1 + 2^n + 2^(2n)) times
		pArray[8] = plowArray[4];   // 2^(3n) times
		pArray[9] = pArray[8].add(pArray[1], prime, a);    // (1 + 2^(3n)) times
		pArray[10] = pArray[8].add(pArray[2], prime, a);   // (2^n + 2^(3n)) times
		pArray[11] = pArray[8].add(pArray[3], prime, a);   // (1 + 2^n + 2^(3n)) times
		pArray[12] = pArray[8].add(pArray[4], prime, a);   // (2^(2n) + 2^(3n)) times
		pArray[13] = pArray[8].add(pArray[5], prime, a);   // (1 + 2^(2n) + 2^(3n)) times
		pArray[14] = pArray[8].add(pArray[6], prime, a);   // (2^n + 2^(2n) + 2^(3n)) times
		pArray[15] = pArray[8].add(pArray[7], prime, a);   // (1 + 2^n + 2^(2n) + 2^(3n)) times

		ECPoint p_result = new ECPoint();
		int w;


		for (int i = n-1; i >= 0; i--) {   
			// This loop goes through the bits of the exponent from its MSB
			// hence the decrementing order
			int d_temp = 0;
			// Bit j of the index w is bit i of block j; when bits i and i+2n are set, w = 5 and
			// the table entry is (1 + 2^(2n))P.
			for (j = 3; j >= 0; j--) {		   
				// collect bit i of each n-bit block of kNew into a table index
				d_temp = d_temp << 1;
				d_temp = d_temp + (kNew.testBit(i+(j*n))? 1:0);
			}
			w = d_temp;
			// Doubling then adding pArray[w] processes one comb column; when w = 0 the added point
			// is (0,0), which add treats as the identity.
			p_result = p_result.add(p_result, prime, a);
			p_result = p_result.add(pArray[w], prime, a);
		}

		// The table was built from |k|, so a negative k negates the result here.
		if(k.compareTo(smallInts[0]) < 0)
			p_result.negate( prime);

		return p_result;
	}

	/**
	 * Signed-digit multiplication: wherever the bits of h = 3e and e differ, P is added or
	 * subtracted after a doubling. For e = 3, h = 9 (1001b): i = 2 doubles to 2P, and i = 1
	 * doubles to 4P then subtracts P, giving 3P.
	 */
	public ECPoint scalarMultiply(BigInteger e, BigInteger prime, BigInteger a) {
		if (e.equals(smallInts[0]))
			return new ECPoint();

		ECPoint negativeP, calcP;
		BigInteger calcE;

		if (e.compareTo(smallInts[0]) < 0) {
			calcP = new ECPoint(this.xCoord, this.yCoord);
			calcP.negate(prime);
			calcE = e.negate();
		}
		else {
			calcP = new ECPoint(this.xCoord, this.yCoord);
			calcE = new BigInteger(e.toByteArray());
		}

		e = calcE.multiply(smallInts[3]);
		negativeP = new ECPoint(calcP.getX(), calcP.getY());
		negativeP.negate(prime);
		// t starts as P, which stands for the top bit of h, so the loop starts one bit below it.
		ECPoint t = new ECPoint(calcP.getX(), calcP.getY()); 


		for (int i = e.bitLength() - 2; i > 0; i--) {
			t = t.add(t, prime, a); 
			boolean e_i = e.testBit(i);
			boolean ecalc_i = calcE.testBit(i);
			if (e_i && !ecalc_i)
				t = t.add(calcP, prime, a);
			else if (!e_i && ecalc_i)
				t = t.add(negativeP, prime, a);
		}
		return t;
	}

	/**
	 * Doubles p2, not this. lambda = 3x^2 + a, and the point is computed with a scale factor C =
	 * 2y; the final division by C^2 and C^3 returns it to affine coordinates.
	 */
	public ECPoint pdouble(ECPoint p2, BigInteger prime, BigInteger a) {
		BigInteger x = p2.getX();
		BigInteger y = p2.getY();
		BigInteger lambda;

		// When a = p - 3, 3(x+1)(x-1) gives 3x^2 - 3, the same as 3x^2 + a.
		if (a.equals(prime.subtract(smallInts[3]))) {
			BigInteger tmpLambda = x.subtract(smallInts[1]);
			lambda = x.add(smallInts[1])
			.multiply(tmpLambda)
			.multiply(smallInts[3]);

		}
		else {
			lambda = (x.modPow(smallInts[2], prime))
			.multiply(smallInts[3])
			.add(a);
		}

		BigInteger outY, C,D;

		C = y.multiply(smallInts[2]);
		D = y.modPow(smallInts[2], prime);

		BigInteger outX = lambda.modPow(smallInts[2], prime)
		.subtract((x.multiply(D))
				.multiply(smallInts[4])
				.multiply(smallInts[2]));

		outY = (lambda.multiply(((x.multiply(D))
				.multiply(smallInts[4])
				.subtract(outX))))
				.subtract(D.modPow(smallInts[2], prime)
						.multiply(smallInts[8]));

		BigInteger p2Up, p2Down;

		p2Up = C.modPow(smallInts[2], prime)
		.multiply(C);  //C^3

		p2Down = C.modPow(smallInts[2], prime);  //C^2

		BigInteger inverseDown = p2Down.modInverse(prime);
		BigInteger inverseUp = p2Up.modInverse(prime);

		outX = outX
		.multiply(inverseDown)
		.mod(prime);

		outY = outY
		.multiply(inverseUp)
		.mod(prime);

		return new ECPoint(outX, outY);
	}


	/**
	 * Adds using d = x1 - x2 as the denominator: x = ((y1-y2)^2 - (x1+x2)d^2) / d^2 and y =
	 * ((y1-y2)((x1+x2)d^2 - 2xNum) - (y1+y2)d^3) / (2d^3). Equal x values mod prime make
	 * modInverse throw ArithmeticException.
	 */
	public ECPoint padd(ECPoint p2, BigInteger prime, BigInteger a) {

		BigInteger x1Orig = new BigInteger(xCoord.toByteArray());
		BigInteger y1Orig = new BigInteger(yCoord.toByteArray());

		BigInteger x1Minusx2 = this.xCoord.subtract(p2.getX());
		BigInteger y1Minusy2 = this.yCoord.subtract(p2.getY());

		x1Minusx2.equals(smallInts[0]);

		BigInteger t = this.xCoord.multiply(smallInts[2]).subtract(x1Minusx2);
		BigInteger v = (this.yCoord.multiply(smallInts[2])).subtract(y1Minusy2);
		BigInteger x1Minusx2Copy = new BigInteger(x1Minusx2.toByteArray());

		BigInteger tt = x1Minusx2.modPow(smallInts[2], prime);
		BigInteger ttt = x1Minusx2.multiply(tt);
		BigInteger ttTimesT = t.multiply(tt);
		BigInteger y1Minusy2Square = y1Minusy2.modPow(smallInts[2], prime);
		BigInteger xNum = y1Minusy2Square.subtract(ttTimesT);
		BigInteger twoXNum = xNum.multiply(smallInts[2]);
		BigInteger tttTimesV = v.multiply(ttt);
		BigInteger ttTimesTMinusTwoXNum = ttTimesT.subtract(twoXNum);
		BigInteger yNum = y1Minusy2.multiply(ttTimesTMinusTwoXNum).subtract(tttTimesV);
		BigInteger two = smallInts[2];

		yNum = yNum.multiply(two.modInverse(prime));

		BigInteger xTemp = x1Minusx2Copy.modPow(smallInts[2], prime);
		BigInteger xxTemp = x1Minusx2Copy.multiply(xTemp);
		BigInteger inverse = xTemp.modInverse(prime);
		BigInteger inverseCube = xxTemp.modInverse(prime);

		BigInteger calcX = xNum.multiply(inverse);
		calcX = calcX.mod(prime);

		BigInteger calcY = yNum.multiply(inverseCube);
		calcY = calcY.mod(prime);

		return new ECPoint(calcX, calcY);
	}

	/**
	 * Prints both coordinates in decimal.
	 */
	public String toString() {
		return new StringBuffer("[X=").append(xCoord.toString(10)).append(
				"; Y=").append(yCoord.toString(10)).append("]").toString();
	}


	/**
	 * Encodes as 0x04 followed by X and Y, each left-padded with zero bytes to the byte length of
	 * p; a 256-bit p gives 32-byte fields and a 65-byte result.
	 */
	public byte[] toByteArray(BigInteger p) {
		int l = toUnsignedBytes(p).length;
		byte[] a = new byte[1+(l<<1)];

		a[0] = 0x04;

		byte[] bx = toUnsignedBytes(this.xCoord);
		byte[] by = toUnsignedBytes(this.yCoord);

		int i, j;
		for (i=1; i<1+l-bx.length; ++i) {
			a[i] = 0;
		}
		System.arraycopy(bx, 0, a, i, bx.length);
		for (j=1+l; j<1+2*l-by.length; ++j) {
			a[j] = 0;
		}

		System.arraycopy(by, 0, a, j, by.length);
		return a;
	}

	/**
	 * Drops the sign byte that toByteArray adds when the top bit is set, so 2^255 yields 32 bytes
	 * instead of 33, and zero yields an empty array.
	 */
	private static byte[] toUnsignedBytes(BigInteger i) {
		if (i==null) return null;
		byte[] b = i.toByteArray();
		if (b[0]==0) {
			byte[] tmpArray = new byte[b.length-1];
			System.arraycopy(b,1,tmpArray,0,tmpArray.length);
			return tmpArray;
		}
		else
			return b;
	}

}
