/*
 * Adds nothing to SeedKeyFactory; only exposes it under the jni package.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.SeedKeyFactory;

public class NSeedKeyFactory extends SeedKeyFactory {
}
