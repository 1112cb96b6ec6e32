/*
 * Encrypts strings with a fixed embedded RSA public key and returns Base64 text, using one lazily
 * created shared instance. Callers get that instance from getInstance and then call encrypt, or
 * encryptPassword, which wraps encrypt and appends a marker suffix. Both methods report any
 * failure by returning null instead of throwing.
 */
package lion.android.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密工具类
 * 实现 RSA 公钥加密功能
 * 
 * 使用示例：
 * RSASecurity rsa = RSASecurity.getInstance();
 * String encrypted = rsa.encrypt("plain text");
 */
public class RSASecurity {
    
    /**
     * PEM text whose header, footer and line breaks encrypt strips before Base64-decoding the
     * X.509 key bytes.
     */
    private static final String PUBLIC_KEY =
            "-----BEGIN PUBLIC KEY-----\n" +
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4juOc5iyP+n1xZCtEtT4lZNeZ\n" +
                    "9UsFMla+t/+wIEx62Kwej7fiMZq04XfeS9yJQ1yTIT+08xezGGOo06H9OeKXy4et\n" +
                    "WZ/tRqrSp8Qv/IOJO+RxgcarrZqdSKZaoygscePqWaZzWv0z26vkY43z5tdm7MSC\n" +
                    "CAwbgL5zteyGGD5gmQIDAQAB\n" +
                    "-----END PUBLIC KEY-----";
    private static final String RSA_ALGORITHM = "RSA";
    /**
     * PKCS#1 v1.5 padding is randomized, so the same input gives different ciphertext on each
     * call, and input longer than the key's modulus size minus 11 bytes fails.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile RSASecurity instance;
    
    // 私有构造函数，实现单例模式
    private RSASecurity() {
    }
    
    /**
     * 获取 RSA 单例实例
     */
    public static RSASecurity getInstance() {
        if (instance == null) {
            synchronized (RSASecurity.class) {
                if (instance == null) {
                    instance = new RSASecurity();
                }
            }
        }
        return instance;
    }
    
    /**
     * RSA 公钥加密
     *
     * @param data 待加密的明文
     * @return 加密后的 Base64 字符串，失败返回 null
     */
    public String encrypt(String data) {
        // The key is re-parsed on every call rather than cached.
        try {
            // 清理公钥字符串，移除多余字符
            String pubKeyString = PUBLIC_KEY
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            
            // Base64 解码公钥
            byte[] keyBytes = Base64.decode(pubKeyString, Base64.DEFAULT);
            
            // 生成 X.509 公钥规范
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
            PublicKey publicKey = kf.generatePublic(spec);
            
            // 使用公钥加密
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] bytes = data.getBytes("UTF-8");
            byte[] encryptBytes = cipher.doFinal(bytes);
            return Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 加密密码，并在密文后拼接 _RSA
     *
     * @param password 密码
     * @return 加密后的Base64字符串拼接 _RSA，失败返回null
     */
    public String encryptPassword(String password) {
        String result=encrypt(password);
        if(result!=null){
            // Appended only on success, so null still signals failure.
            result+= "_RSA";
        }
        return result;
    }
}
