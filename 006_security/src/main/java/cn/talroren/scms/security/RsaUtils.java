/*
 * Static helper that decrypts a Base64 RSA ciphertext with a Base64 private key; any runtime
 * failure, such as a bad key or ciphertext, yields null instead of an exception.
 */
package cn.talroren.scms.security;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

public class RsaUtils
{
    /**
     * 私钥解密
     * @param cipherText Base64密文
     * @param privateKey Base64 PKCS#8私钥
     * @return 明文，无法解密时返回null
     */
    public static String decrypt(String cipherText, String privateKey)
    {
        try
        {
            return new RSA(privateKey, null).decryptStr(cipherText, KeyType.PrivateKey);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
}
