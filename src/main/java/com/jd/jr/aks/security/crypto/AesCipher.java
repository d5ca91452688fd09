/*
 * Decrypts and encrypts text with AES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64 and cleartext as UTF-8. The key is either passed in ready-made or derived by genKey from
 * a password. That password is read from an environment variable, then a system property, then a
 * built-in constant. Both constructors report to the monitor, and a failed key derivation is
 * reported with its exception before construction fails.
 */
package com.jd.jr.aks.security.crypto;

import com.jd.jr.aks.security.exception.DecryptException;
import com.jd.jr.aks.security.monitor.MonitorMessageBuilder;
import com.jd.jr.aks.security.utils.Verifys;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * <b>Description:</b>
 *
 * <p>
 * 基于AES的加解密工具
 * </p>
 */
public class AesCipher implements Decryption {

    /**
     * 系统环境变量保存的密码KEY
     */
    private static final String ENV_PASSWORD_KEY = "AKS_CONFIG_SECURITY_AES_PASSWORD";

    /**
     * AES-CRYPTO ALGO
     */
    private static final String ALGO = "AES/ECB/PKCS5Padding";

    /**
     * A KEY IS NOT TO BE USED ONLY FOR TEST
     */
    private static final String DEAD_KEY = "This is a key";

    /**
     * SEC KEY ALWAYS AES
     */
    private static final String KEYSPECALGO = "AES";

    private final Key key;

    public AesCipher() {

        String password = System.getenv(ENV_PASSWORD_KEY);
        if (password == null || "".equals(password)) {
            password = System.getProperty(ENV_PASSWORD_KEY);
        }

        if (password == null || "".equals(password)) {
            password = DEAD_KEY;
        }

        try {
            key = genKey(password);

        } catch (Exception e) {
            new MonitorMessageBuilder().className("AesCipher").methodName("constructor()").exception(e).send();
            throw new RuntimeException(e);
        }

        new MonitorMessageBuilder().className("AesCipher").methodName("constructor()").send();
    }

    public AesCipher(Key key) {
        this.key = key;
        new MonitorMessageBuilder().className("AesCipher").methodName("constructor(K)").send();
    }

    @Override
    public String decrypt(String ciphertext) throws DecryptException {
        try {
            // A new Cipher is created per call because Cipher instances hold state and are not
            // thread-safe; the key is the only state shared between calls.
            Cipher cipher = Cipher.getInstance(ALGO);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(DatatypeConverter.parseBase64Binary(ciphertext)), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as a padding error from a wrong key or malformed input, surfaces
            // as DecryptException.
            throw new DecryptException(e);
        }
    }

    public String encrypt(String cleartext) {
        try {
            Cipher cipher = Cipher.getInstance(ALGO);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return DatatypeConverter.printBase64Binary(cipher.doFinal(cleartext.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Key genKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        byte[] bytes;
        // A password is used as raw key bytes only if it decodes from Base64 to exactly 16 bytes.
        // The assignment inside the condition runs only when the Base64 check passes; otherwise
        // the UTF-8 bytes are used. For example, a 24-character Base64 string ending in == yields
        // 16 key bytes, while the text abcdefghijklmnop ends up as its 16 UTF-8 bytes either way.
        if (Verifys.notBase64(password) || (bytes = DatatypeConverter.parseBase64Binary(password)).length != 16) {
            bytes = password.getBytes("UTF-8");

        }

        if (bytes.length == 16) {
            return new SecretKeySpec(bytes, KEYSPECALGO);
        } else {
            // Any other length, such as the 6 bytes of secret, gets a 128-bit key generated from a
            // SHA1PRNG seeded with the password bytes.
            KeyGenerator kgn = KeyGenerator.getInstance(KEYSPECALGO);
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(password.getBytes("UTF-8"));
            kgn.init(128, secureRandom);
            return kgn.generateKey();

        }

    }

    /**
     * Derives a key from the given password through genKey and uses it in place of the stored key.
     */
    public String encrypt(String cleartext, String password) {
        try {
            Key key = genKey(password);
            Cipher cipher = Cipher.getInstance(ALGO);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return DatatypeConverter.printBase64Binary(cipher.doFinal(cleartext.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
