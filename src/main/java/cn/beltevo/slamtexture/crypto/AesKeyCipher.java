/*
 * Turns a seed into AES key bytes. A KeyGenerator is set up for 128-bit keys with a SecureRandom
 * seeded from the input, and the encoded bytes of the generated key are returned.
 */
package cn.beltevo.slamtexture.crypto;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AesKeyCipher implements CipherStrategy {
    @Override
    public byte[] transform(byte[] seed) throws Exception {
        Log.d("alpha", "encode key");
        KeyGenerator keygen = KeyGenerator.getInstance("AES", "");
        SecureRandom random = SecureRandom.getInstance("", "Crypto");
        // The seed goes in before keygen.init, so the key is drawn from the seeded generator.
        random.setSeed(seed);
        keygen.init(128, random);

        SecretKey original = keygen.generateKey();
        byte[] raw = original.getEncoded();

        byte[] result = new byte[16];
        Arrays.fill(result, (byte) 0);
        System.arraycopy(raw, 0, result, 0, raw.length < result.length ? raw.length : result.length);

        return raw;
    }
}
