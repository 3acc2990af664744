/*
 * Encrypts bytes with an RSA public key supplied as hex-encoded X.509 bytes and returns the result
 * as URL-safe Base64. hexToBytes decodes the key. encrypt builds the public key and a PKCS#1
 * cipher. doFinalInBlocks encrypts the input chunk by chunk and joins the ciphertexts, and
 * toBase64UrlSafe encodes the joined bytes. Any failure is thrown on as the original exception
 * through rethrow, not wrapped.
 */
package org.egret.launcher.versioncontroller1_0;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RsaBlockCipher {
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        byte[] buffer = new byte[len / 2];
        // Each pair of hex digits becomes one byte, high digit first, so "3fa0" gives {0x3f,
        // (byte)0xa0}. The loop reads index i+1, so the input needs an even number of digits.
        for (int i = 0; i < len; i += 2) {
            buffer[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return buffer;
    }

    public static byte[] encrypt(byte[] data, byte[] pubKey) {
        return encryptWithKey(data, pubKey, Cipher.ENCRYPT_MODE);
    }

    private static byte[] encryptWithKey(byte[] data, byte[] keybytes, int opmode) {
        X509EncodedKeySpec pkcspec = new X509EncodedKeySpec(keybytes);
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey pubkey = (RSAPublicKey) keyFactory.generatePublic(pkcspec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(opmode, pubkey);
            // 117-byte blocks when encrypting, 128-byte blocks in any other mode
            int blocksize = 117;
            if (opmode != Cipher.ENCRYPT_MODE) {
                blocksize = 256 / 2;
            }
            return doFinalInBlocks(data, cipher, blocksize);
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    /**
     * Each chunk of at most blockSize bytes is encrypted on its own. With a 1024-bit key, 117 is
     * the PKCS#1 v1.5 limit (128 minus 11 bytes of padding). So 300 input bytes become chunks of
     * 117, 117 and 66, and 3 × 128 = 384 output bytes. Empty input skips the loop and returns an
     * empty array.
     */
    public static byte[] doFinalInBlocks(byte[] data, Cipher cipher, int blockSize) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            int start = 0;
            int len = 0;
            while (start < data.length) {
                len = data.length - start;
                if (len >= blockSize) {
                    len = blockSize;
                }
                bout.write(cipher.doFinal(data, start, len));
                start += len;
            }
            return bout.toByteArray();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static String toBase64UrlSafe(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return makeUrlSafe(base64);
    }

    public static String makeUrlSafe(String base64) {
        if (base64 != null) {
            // Only the two Base64 characters that are unsafe in URLs are swapped; '=' padding
            // stays.
            return base64.replace('+', '-').replace('/', '_');
        }
        return null;
    }

    /**
     * The unchecked cast to T lets a checked exception escape without being declared. The
     * RuntimeException return type exists so callers can write "throw rethrow(e)" and satisfy the
     * compiler's flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
