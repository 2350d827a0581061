/*
 * Represents a point on an elliptic curve y^2 = x^3 + ax + b over a prime field, using affine
 * BigInteger coordinates, with (0,0) serving as the point at infinity. Points are read from the
 * 0x04 uncompressed octet form, or, when curve parameters are given, from the 0x02/0x03 compressed
 * form via a modular square root (sqrtPrime, backed by lucas), then checked with isOnCurve. The
 * arithmetic methods take the prime and coefficient a on every call rather than storing a curve.
 * add is the group law that subtract, scalarMultiply and newscalarMultiply build on. toByteArray
 * writes the uncompressed form back out.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;

public class ECPoint {
	private BigInteger X;
	private BigInteger Y;
	/**
	 * Caches the values 0 to 15. The static block must stay above INFINITY, because static
	 * initializers run in textual order and INFINITY reads posConst[0].
	 */
	private static BigInteger[] posConst = new BigInteger[16];
	static {
		for(long i=0; i<16; i++)
			posConst[(int)i] = BigInteger.valueOf(i);
	}
	
	/**
	 * Because equals compares coordinates, add treats any point whose coordinates are both zero as
	 * this identity.
	 */
	public static final ECPoint INFINITY = new ECPoint(posConst[0], posConst[0]);
	
	public ECPoint() {
		this.X = new BigInteger("0");
		this.Y = new BigInteger("0");	
	}
	
	public ECPoint(BigInteger x, BigInteger y) {
		this.X = new BigInteger(x.toByteArray());
		this.Y = new BigInteger(y.toByteArray());	
	}
	
	/**
	 * Splits the bytes after the prefix into two equal halves for X and Y; for example, 65 bytes
	 * give l = 32, with X from bytes 1..32 and Y from bytes 33..64. A 0x02 or 0x03 prefix returns
	 * early and leaves X and Y null.
	 */
	public ECPoint(byte[] arr) {
		if(arr.length == 0)
			throw new IllegalArgumentException("empty point encoding");
		int l = arr.length - 1;
		if(arr[0] == 0x02 || arr[0] == 0x03) {
			// compressed form is not decoded without curve parameters
			return;
		}
		l = l/2;
		byte[] t = new byte[l];
		System.arraycopy(arr, 1, t, 0, l);
		this.X = new BigInteger(1, t);
		System.arraycopy(arr, 1+l, t, 0, l);
		this.Y = new BigInteger(1, t);
	}
	
	public ECPoint(byte[] arr, ECDSA_Fp_ParameterSpec param) {
		if(arr.length == 0)
			throw new IllegalArgumentException("empty point encoding");
		int l = arr.length - 1;
		if(arr[0] == 0x02 || arr[0] == 0x03) {
			// compressed notation
			byte[] t = new byte[arr.length-1];
			System.arraycopy(arr, 1, t, 0, t.length);
			this.X = new BigInteger(1, t);
			BigInteger p = param.getPrime();
			BigInteger a = param.getA();
			BigInteger b = param.getB();
			// Computes the right-hand side of the curve equation; its square root is Y up to sign.
			BigInteger tmp = X.pow(3).add(a.multiply(X)).add(b).mod(p);
			BigInteger z = sqrtPrime(tmp, p);
			if(z == null)
				throw new IllegalArgumentException("point is not on the curve");
			// arr[0]-2 is 0 for prefix 0x02 and 1 for 0x03, and it must match Y's parity. Since p
			// is odd, p - z flips the parity; for example, with p = 23, z = 4 and prefix 0x03, Y
			// becomes 19.
			if(z.mod(BigInteger.valueOf(2)).intValue()
				== (arr[0]-2)) {
				this.Y = z;
			} else {
				this.Y = p.subtract(z);
			}
		} else {
			l = l/2;
			byte[] t = new byte[l];
			System.arraycopy(arr, 1, t, 0, l);
			this.X = new BigInteger(1, t);
			System.arraycopy(arr, 1+l, t, 0, l);
			this.Y = new BigInteger(1, t);
		}
		// Checks both decoded forms, which also rejects a value from the p ≡ 3 mod 4 root branch
		// that is not really a root.
		if(!isOnCurve(this.X, this.Y, param))
			throw new IllegalArgumentException("point is not on the curve");
	}

	private static boolean isOnCurve(BigInteger x, BigInteger y, ECDSA_Fp_ParameterSpec param) {
		// Accepts (0,0) as infinity without testing the curve equation.
		if(x.signum() == 0 && y.signum() == 0) return true;
		BigInteger p = param.getPrime();
		if(x.signum() < 0 || x.compareTo(p) >= 0) return false;
		if(y.signum() < 0 || y.compareTo(p) >= 0) return false;
		BigInteger lhs = y.multiply(y).mod(p);
		BigInteger rhs = x.pow(3).add(param.getA().multiply(x)).add(param.getB()).mod(p);
		return lhs.equals(rhs);
	}

	private BigInteger sqrtPrime(BigInteger a, BigInteger p) {
		// For odd p, bit 1 set means p ≡ 3 mod 4, and (p>>2)+1 equals (p+1)/4; for example, p = 23
		// gives 5+1 = 6 = 24/4.
		if(p.testBit(1)) {
			// sqrt(a) mod p = a^{(p+1)/4} mod p
			return a.modPow(p.shiftRight(2).add(BigInteger.ONE), p);
		} else if(p.testBit(2)) {
			// p = 5 mod 8
			BigInteger b = a.shiftLeft(1).mod(p);
			// For p ≡ 5 mod 8, p>>3 equals (p-5)/8 (13>>3 = 1), so t0 = (2a)^((p-5)/8) and t1 =
			// 2a·t0^2, and the root is a·t0·(t1-1).
			BigInteger t0 = b.modPow(p.shiftRight(3), p);
			BigInteger t1 = b.multiply(t0).multiply(t0).mod(p);
			return a.multiply(t0).multiply(t1.subtract(BigInteger.ONE)).mod(p);
		} else {
			// p = 1 mod 8: search with Lucas sequences
			BigInteger t0 = p.add(BigInteger.ONE).shiftRight(1);
			// t2 is the Lucas parameter P being tried, starting at 1, with Q = a and k = (p+1)/2.
			BigInteger t2 = BigInteger.ONE;
			do {
				BigInteger[] t1 = lucas(t2, a, t0, p);
				// Adds p when the value is odd so the shift halves exactly, which gives V/2 mod p.
				if(t1[0].testBit(0)) t1[0]=t1[0].add(p);
				t1[0] = t1[0].shiftRight(1);
				BigInteger t3 = t1[0].mod(p);
				// Compares against a directly, so a must already be reduced mod p, as the
				// constructor's tmp is.
				if(t3.pow(2).mod(p).compareTo(a)==0) return t3;
				// When the second value from lucas lies strictly between 1 and p-1, the search
				// gives up with null, and the constructor turns that into an off-curve error.
				if(t1[1].compareTo(BigInteger.ONE)>0 &&
				   t1[1].compareTo(p.subtract(BigInteger.ONE))<0)
					return null;
				t2 = t2.add(BigInteger.ONE);
			} while (true);
		}
	}
	
	/**
	 * Scans k from its top bit down, keeping v_0 and v_1 as consecutive Lucas V terms mod p. A 1
	 * bit forms V_{2m+1} = V_m·V_{m+1} - P·Q^m and V_{2m+2} = V_{m+1}^2 - 2Q^{m+1}, while a 0 bit
	 * forms V_{2m} and V_{2m+1}.
	 */
	private BigInteger[] lucas(BigInteger P, BigInteger Q, BigInteger k, BigInteger p) {
		BigInteger v_0 = new BigInteger("2");
		BigInteger v_1 = P;
		BigInteger q_0 = BigInteger.ONE;
		BigInteger q_1 = BigInteger.ONE;
		int i;
		for(i=k.bitLength()-1; i>=0; i--) {
			q_0 = q_0.multiply(q_1).mod(p);
			if(k.testBit(i)) {
				q_1 = q_0.multiply(Q).mod(p);
				v_0 = v_0.multiply(v_1).subtract(P.multiply(q_0)).mod(p);
				v_1 = v_1.multiply(v_1).subtract(q_1.shiftLeft(1)).mod(p);
			} else {
				q_1 = q_0;
				v_1 = v_0.multiply(v_1).subtract(P.multiply(q_0)).mod(p);
				v_0 = v_0.multiply(v_0).subtract(q_0.shiftLeft(1)).mod(p);
			}
		}
		return new BigInteger[]{v_0, q_0};
	}
	
	public void setX(BigInteger X) {
		this.X = new BigInteger(X.toByteArray());
	}

	public void setY(BigInteger Y) {
		this.Y = new BigInteger(Y.toByteArray());
	}
	
	public BigInteger getX() {
		return X;
	}

	public BigInteger getY() {
		return Y;
	}

	/**
	 * Maps Y to p - Y within [0, p), and leaves 0 at 0, so (0,0) negates to itself.
	 */
	public void negate(BigInteger prime) {
		this.Y = this.Y.negate();
		this.Y = this.Y.mod(prime);
	}

	/**
	 * Leaves Y negative, so the point no longer equals its reduced form under equals.
	 */
	public void negate() {
		this.Y = this.Y.negate();
	}

	public boolean equals (Object O) {
		if(O instanceof ECPoint) {
			ECPoint P = (ECPoint) O;
			if(!X.equals(P.getX())) return false;	
			if(!Y.equals(P.getY())) return false;	
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Negates a copy, so P itself is not changed.
	 */
	public ECPoint subtract(ECPoint P, BigInteger prime, BigInteger a) {
		ECPoint n = new ECPoint(P.getX(), P.getY());
		n.negate(prime);
		return this.add(n, prime, a);
	}
	
	public ECPoint add(ECPoint P, BigInteger prime, BigInteger a) {
		BigInteger x1 = X;
		BigInteger y1 = Y;
		BigInteger x2 = P.getX();
		BigInteger y2 = P.getY();

		// Handles the identity before the slope code, which would otherwise treat (0,0) as an
		// ordinary point.
		if(this.equals(INFINITY)) return new ECPoint(x2, y2);
		if(P.equals(INFINITY)) return new ECPoint(x1, y1);

		BigInteger l, t1, t2;

		// An equal x with a different y means the points are mutual negatives, and y = 0 means a
		// vertical tangent; both cases give infinity.
		if(x1.equals(x2)) {
			if(!y2.equals(y1)) return new ECPoint();
			if(y1.equals(posConst[0])) return new ECPoint();
			// Uses the tangent slope (3x^2 + a)/(2y). For example, on y^2 = x^3+2x+2 mod 17 with
			// the point (5,1), l = 77·9 mod 17 = 13.
			t1 = x1.multiply(x1);
			t1 = t1.multiply(posConst[3]);
			t1 = t1.add(a);
			t2 = y1.multiply(posConst[2]);
			t2 = t2.modInverse(prime);	
			l = t1.multiply(t2);
			l = l.mod(prime);
		} else {
			t1 = y2.subtract(y1);
			t2 = x2.subtract(x1).modInverse(prime);
			l = t1.multiply(t2);
			l = l.mod(prime);
		}

		// Continuing that example, x3 = 169-10 mod 17 = 6 and y3 = 13·(5-6)-1 mod 17 = 3, so
		// 2·(5,1) = (6,3).
		BigInteger x3 = l.pow(2).subtract(x1).subtract(x2).mod(prime);
		t1 = x1.subtract(x3);
		BigInteger y3 = l.multiply(t1).subtract(y1).mod(prime);

		return new ECPoint(x3, y3);		
	}	

	public ECPoint newscalarMultiply(BigInteger n, BigInteger prime, BigInteger a, BigInteger order) {
		BigInteger k = null;
		int d = 0;
		if(n.equals(posConst[0])) return new ECPoint();
		if(n.compareTo(posConst[0])<0) { k = n.negate(); }
		else { k = n; }
		// Prepare pts
		d = order.bitLength()/4;
		// d = ceil(bitLength(order)/4); for example, a 255- or 256-bit order gives d = 64. Bits of
		// |n| at or above 4d are never read.
		if((order.bitLength()%4) > 0) d++;
		ECPoint[] pts = new ECPoint[5];
		ECPoint[] vec = new ECPoint[16];
		pts[0] = new ECPoint();
		pts[1] = new ECPoint(X, Y);
		int i;
		pts[2] = pts[1];
		for(i=0; i<d; i++)
			pts[2] = pts[2].add(pts[2], prime, a);
		pts[3] = pts[2];
		for(i=0; i<d; i++)
			pts[3] = pts[3].add(pts[3], prime, a);
		pts[4] = pts[3];
		for(i=0; i<d; i++)
			pts[4] = pts[4].add(pts[4], prime, a);
		// vec[A] sums 2^{3d}P, 2^{2d}P, 2^dP and P according to bits 3..0 of A, so each of the 16
		// bit patterns costs a single add in the main loop.
		vec[0] = pts[0];
		vec[1] = pts[1];
		vec[2] = pts[2];
		vec[3] = pts[1].add(pts[2], prime, a);
		vec[4] = pts[3];
		vec[5] = vec[4].add(vec[1], prime, a);
		vec[6] = vec[4].add(vec[2], prime, a);
		vec[7] = vec[4].add(vec[3], prime, a);
		vec[8] = pts[4];
		vec[9] = vec[8].add(vec[1], prime, a);
		vec[10] = vec[8].add(vec[2], prime, a);
		vec[11] = vec[8].add(vec[3], prime, a);
		vec[12] = vec[8].add(vec[4], prime, a);
		vec[13] = vec[8].add(vec[5], prime, a);
		vec[14] = vec[8].add(vec[6], prime, a);
		vec[15] = vec[8].add(vec[7], prime, a);
		ECPoint S = new ECPoint();
		int j;
		// A gathers bits i+3d, i+2d, i+d and i of k, most significant first. Adding vec[0]
		// (infinity) returns S unchanged.
		for(i=d-1; i>=0; i--) {
			int A = 0;
			for(j=3; j>=0; j--) {
				A *= 2;
				A += (k.testBit(i+j*d)?1:0);
			}
			S = S.add(S, prime, a);
			S = S.add(vec[A], prime, a);
		}
		// The sign of n is applied once, at the end.
		if(n.compareTo(posConst[0])<0) {
			S.negate(prime);
		}
		return S;
	}

	public ECPoint scalarMultiply(BigInteger n, BigInteger prime, BigInteger a) {
		if(n.equals(posConst[0])) return new ECPoint();
		ECPoint Q;
		BigInteger k;
		if(n.compareTo(posConst[0])<0) {
			// negative
			Q = new ECPoint(X,Y);
			Q.negate(prime);
			k = n.negate();
		} else {
			Q = new ECPoint(X,Y);
			k = new BigInteger(n.toByteArray());
		}

		// Uses h = 3k for signed-digit recoding. For example, k = 7 gives h = 10101b; starting
		// from S = Q, the steps 2Q, 4Q, 8Q follow, and bit 1 has k set and h clear, so Q is
		// subtracted to give 7Q.
		BigInteger h = k.multiply(posConst[3]);
		ECPoint nQ = new ECPoint(Q.getX(), Q.getY());
		nQ.negate(prime);
		ECPoint S = new ECPoint(Q.getX(), Q.getY());
		// Starting at bitLength-2 accounts for h's top bit through the initial S = Q; the loop
		// stops before bit 0.
		for(int i=h.bitLength()-2; i>=1; i--) {
			S = S.add(S, prime, a);
			boolean hOn = h.testBit(i);
			boolean kOn = k.testBit(i);
			if( hOn && !kOn) S = S.add(Q, prime, a);
			else if (!hOn && kOn) S = S.add(nQ, prime, a);
		}
		return S;
	}
	
	/**
	 * Doubles the argument P (not this) in Jacobian coordinates with input Z = 1, giving Z3 = 2Y,
	 * X3 = M^2 - 8XY^2 and Y3 = M(4XY^2 - X3) - 8Y^4, then divides by Z3^2 and Z3^3 to return to
	 * affine form.
	 */
	public ECPoint pdouble(ECPoint P, BigInteger prime, BigInteger a) {
		BigInteger X1 = P.getX();
		BigInteger Y1 = P.getY();
		BigInteger T1 = X1;
		BigInteger T2 = Y1;
		BigInteger T3 = posConst[1];
		BigInteger T4;
		// When a = p-3, M = 3(x-1)(x+1) = 3x^2 - 3 equals 3x^2 + a.
		if(a.equals(prime.subtract(posConst[3]))) {
			BigInteger T5 = X1.subtract(posConst[1]);
			T4 = X1.add(posConst[1]);
			T5 = T4.multiply(T5);
			T4 = T5.multiply(posConst[3]);
		} else {
			T4 = X1.modPow(posConst[2], prime);
			T4 = T4.multiply(posConst[3]);
			T4 = T4.add(a);
		}
		T3 = Y1.multiply(posConst[2]);
		T2 = Y1.modPow(posConst[2], prime);
		BigInteger T5 = X1.multiply(T2);
		T5 = T5.multiply(posConst[4]);
		T1 = T4.modPow(posConst[2], prime);
		BigInteger T6 = T5.multiply(posConst[2]);
		T1 = T1.subtract(T6);
		T2 = T2.modPow(posConst[2], prime);
		T2 = T2.multiply(posConst[8]);
		T5 = T5.subtract(T1);
		T5 = T4.multiply(T5);
		T2 = T5.subtract(T2);
		T5 = T3.modPow(posConst[2], prime);
		T6 = T5.multiply(T3);
		T5 = T5.modInverse(prime);
		T6 = T6.modInverse(prime);
		BigInteger X2 = T1.multiply(T5);
		X2 = X2.mod(prime);
		BigInteger Y2 = T2.multiply(T6);
		Y2 = Y2.mod(prime);
		return new ECPoint(X2, Y2);
	}
	
	/**
	 * Adds P to this in Jacobian form with both Z = 1, where W = x1-x2, R = y1-y2 and Z3 = W. The
	 * halving of Y3 is done by multiplying by the inverse of 2 mod prime.
	 */
	public ECPoint padd(ECPoint P, BigInteger prime, BigInteger a) {
		BigInteger T1 = new BigInteger(this.X.toByteArray());
		BigInteger T2 = new BigInteger(this.Y.toByteArray());
		BigInteger T4 = this.X.subtract(P.getX());
		BigInteger T5 = this.Y.subtract(P.getY());
		T4.equals(posConst[0]);
		T1 = this.X.multiply(posConst[2]);
		T1 = T1.subtract(T4);
		T2 = this.Y.multiply(posConst[2]);
		T2 = T2.subtract(T5);
		BigInteger T3 = new BigInteger(T4.toByteArray());
		BigInteger T7 = T4.modPow(posConst[2], prime);
		T4 = T4.multiply(T7);
		T7 = T1.multiply(T7);
		T1 = T5.modPow(posConst[2], prime);
		T1 = T1.subtract(T7);
		BigInteger T6 = T1.multiply(posConst[2]);
		T7 = T7.subtract(T6);
		T5 = T5.multiply(T7);
		T4 = T2.multiply(T4);
		T2 = T5.subtract(T4);
		T6 = posConst[2].modInverse(prime);
		T2 = T2.multiply(T6);
		T5 = T3.modPow(posConst[2], prime);
		T6 = T5.multiply(T3);
		T5 = T5.modInverse(prime);
		T6 = T6.modInverse(prime);
		BigInteger X2 = T1.multiply(T5);
		X2 = X2.mod(prime);
		BigInteger Y2 = T2.multiply(T6);
		Y2 = Y2.mod(prime);
		return new ECPoint(X2, Y2);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer("[X=");
		sb.append(X.toString(10));
		sb.append("; ");
		sb.append("Y=");
		sb.append(Y.toString(10));
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Writes 0x04 followed by X and Y, each left-padded with zeros to the prime's byte length; a
	 * 256-bit prime gives 65 bytes.
	 */
	public byte[] toByteArray(BigInteger prime) {
		byte[] b = bigNumToByteArray(prime);
		byte[] ret = new byte[1+b.length*2];
		ret[0] = 0x04;
		byte[] x = bigNumToByteArray(X);
		byte[] y = bigNumToByteArray(Y);
		int i=1;
		for(; i<1+b.length-x.length; i++)
			ret[i] = 0;
		System.arraycopy(x, 0, ret, i, x.length);
		for(i=1+b.length; i<1+2*b.length-y.length; i++)
			ret[i] = 0;
		System.arraycopy(y, 0, ret, i, y.length);		
		return ret;
	}
	
	/**
	 * Drops the leading sign byte that toByteArray adds when the top bit is set, so 255 becomes
	 * {0xFF}; zero yields an empty array, so infinity encodes as all zeros.
	 */
	private byte[] bigNumToByteArray(BigInteger p) {
		if(p == null) return null;
		byte[] b = p.toByteArray();
		if(b[0] == 0) {
			byte[] c = new byte[b.length-1];
			System.arraycopy(b, 1, c, 0, c.length);
			return c;
		}
		return b;
	}
}
