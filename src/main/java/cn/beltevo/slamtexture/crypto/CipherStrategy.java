/*
 * Declares one byte-array transform, which CryptoHelper applies to the bytes of a key string
 * before it decrypts.
 */
package cn.beltevo.slamtexture.crypto;

public interface CipherStrategy {

    byte[] transform(byte[] data) throws Exception;
}
