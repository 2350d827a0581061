/*
 * Adds nothing to SeedKeyGenerator; only exposes it under the jni package.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.SeedKeyGenerator;

public class NSeedKeyGenerator extends SeedKeyGenerator {
}
