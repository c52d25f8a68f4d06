/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, returning Base64 text.
 * The constructor derives a 16-byte key from the password and prepares one cipher for each
 * direction, which every later call reuses.
 */
package dp.util;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESPlus {
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public AESPlus(String password) {
        try {
            // Keeps the first 16 bytes of the password in the platform charset and pads shorter
            // ones with zero bytes. The 18-character sample password in main therefore loses its
            // last two characters.
            byte[] keyBytes = Arrays.copyOf(password.getBytes(), 16);
            Key key = new SecretKeySpec(keyBytes, "AES");

            this.encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            this.decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            this.decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    public String encrypt(String strIn) {
        try {
            return Base64.encodeBase64String(this.encryptCipher.doFinal(strIn.getBytes()));
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    public String decrypt(String strIn) {
        try {
            // Input must be Base64 produced by encrypt with the same password; a wrong key or
            // malformed input usually fails the padding check and is rethrown as RuntimeException.
            return new String(this.decryptCipher.doFinal(Base64.decodeBase64(strIn.getBytes())));
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    public static void main(String[] args) {
        String test = "abc绿卡就是的飞机";
        AESPlus aes = new AESPlus("111111111111111199");
        String test2 = aes.encrypt(test);
        System.out.println(test2);
        System.out.println(aes.decrypt(test2));
    }
}
