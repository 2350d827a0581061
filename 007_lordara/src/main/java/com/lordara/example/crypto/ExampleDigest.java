package com.lordara.example.crypto;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.MessageDigest;

public class ExampleDigest {

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("usage: ExampleDigest <algorithm, e.g. SHA-256, LSH256, SM3> <text>");
			return;
		}
		// Registers the provider without the power-up self-test (its integrity check fails on an unsigned build).
		LordaraProvider.changeMode();

		MessageDigest md = MessageDigest.getInstance(args[0], LordaraProvider.NAME);
		System.out.println(args[0] + "(" + args[1] + ") = " + Hex.byteArrayToHex(md.digest(args[1].getBytes("UTF-8"))));
	}
}
