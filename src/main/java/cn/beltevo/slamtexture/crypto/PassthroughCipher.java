/*
 * Ignores its input and returns the shared CryptoHelper.emptyPayload array as the transformed
 * bytes.
 */
package cn.beltevo.slamtexture.crypto;

public class PassthroughCipher implements CipherStrategy {

    @Override
    public byte[] transform(byte[] data) throws Exception {
        return CryptoHelper.emptyPayload;
    }
}
