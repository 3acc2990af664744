package org.egret.launcher.versioncontroller1_0;

public final class RSAUtils {
    private static String ALGORITHM = "RSA";

    /**
     * Encrypt String with public key
     *
     * @param encryptStr plain text, encoded as UTF-8 before encryption
     * @param publicKey  hex encoded X.509 public key
     * @return URL-safe Base64 encoded encrypted string, or an empty string on failure
     */
    public static String encryptBase64DataWithPublicKey(String encryptStr, String publicKey) {
        String ret = "";
        byte[] pubKeyBytes = RsaBlockCipher.hexToBytes(publicKey);
        try {
            byte[] encryptedData = RsaBlockCipher.encrypt(encryptStr.getBytes("UTF-8"), pubKeyBytes);
            ret = RsaBlockCipher.toBase64UrlSafe(encryptedData);
        } catch (Exception e) {
        }
        return ret;
    }
}
