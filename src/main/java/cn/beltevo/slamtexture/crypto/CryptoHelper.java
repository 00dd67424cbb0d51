/*
 * Decrypts hex-encoded ciphertext with key material taken from a second string. decryptHex picks a
 * CipherStrategy and turns the key string's bytes into key bytes. It converts the hex text to
 * bytes and passes both to aesDecrypt, which gets its algorithm and transformation names by
 * running byte arrays through StringDecoder. Any exception along the way is printed and the method
 * returns null.
 */
package cn.beltevo.slamtexture.crypto;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    public static final byte[] cipherTransform = {
        };

    public static final byte[] saltBytes = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    public static final byte[] keyAlgorithm = {
    };
    public static final byte[] spareBytesOne = {

    };
    public static final byte[] spareBytesTwo = {
    
    };
    public static final byte[] paddingBytes = {
    
    };
    public static final byte[] emptyPayload = {
        
    };

    public static int getVersion() {
        return 2;
    }

    public static CipherStrategy selectCipher() {
        // getVersion returns 2, so 1 / getVersion() is integer division and gives 0. The product
        // with Math.random() is then always 0, which is never above 0.5, so this method always
        // returns a PassthroughCipher.
        if (1 / getVersion() * Math.random() > 0.5) {
            Log.d("alpha", "formal version");
            return new AesKeyCipher();
        } else {
            Log.d("alpha", "debug version");
            return new PassthroughCipher();
        }
    }

    public static String decryptHex(String hexA, String hexB) {
        try {
            CipherStrategy cipher = selectCipher();
            byte[] prepared = cipher.transform(hexA.getBytes());
            byte[] out = aesDecrypt(prepared, hexToBytes(hexB));
            return new String(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads two hex digits per output byte and drops an odd trailing digit. A non-hex pair throws
     * NumberFormatException from Integer.valueOf. Example: "0aFF" gives {10, -1}, because
     * byteValue keeps only the low 8 bits of 255.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return out;
    }

    public static byte[] aesDecrypt(byte[] keyHex, byte[] data) throws Exception {
        SecretKeySpec skey = new SecretKeySpec(keyHex, StringDecoder.decode(keyAlgorithm));
        Cipher cipher = Cipher.getInstance(StringDecoder.decode(cipherTransform));
        // The IV is all zero bytes, sized to the cipher's block size, so the result depends only
        // on the key and the data.
        cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(data);
    }
}
