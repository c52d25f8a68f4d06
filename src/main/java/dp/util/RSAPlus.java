/*
 * Generates RSA key pairs and encrypts or decrypts strings of any length by cutting them into
 * blocks that fit one RSA operation each. The constructor decodes Base64 keys, X.509 for the
 * public key and PKCS#8 for the private one, then sizes the blocks from the key modulus and
 * prepares one encrypt and one decrypt cipher per key. The encrypt methods turn text into
 * ciphertext blocks, join them and Base64-encode the result. Each decrypt method splits the
 * decoded bytes back into key-length blocks and rebuilds the text. The static initKey,
 * getPublicKey and getPrivateKey methods produce the Base64 strings that the constructor accepts.
 */
package dp.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * RSA非对称加密
 *
 */
public class RSAPlus {

    /**
     * 非对称密钥算法
     */
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * 公钥在密钥map中的键
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";

    /**
     * 私钥在密钥map中的键
     */
    private static final String PRIVATE_KEY = "RSAPrivateKey";


    /**
     * RSA最大加密明文大小: the key length in bytes less the 11 bytes of PKCS#1 padding, 117 for a
     * 1024-bit key and 245 for a 2048-bit one.
     */
    private int maxEncryptBlock;

    /**
     * RSA最大解密密文大小: the key length in bytes, 128 for a 1024-bit key and 256 for a 2048-bit one.
     */
    private int maxDecryptBlock;

    /**
     * A cipher stays null when its key string is blank, so only methods backed by a supplied key
     * work; the others fail with a NullPointerException that gets wrapped as a RuntimeException.
     * These Cipher objects are built once and reused by every call on this instance.
     */
    private Cipher publicKeyEncryptCipher = null, publicKeyDecryptCipher = null;
    private Cipher privateKeyEncryptCipher = null, privateKeyDecryptCipher = null;

    public RSAPlus(String publicKeyStr, String privateKeyStr){
        try {

            if(StringUtils.isNotBlank(publicKeyStr)){
                byte[] keyBytes = Base64.decodeBase64(publicKeyStr);
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                Key publicKey = keyFactory.generatePublic(x509KeySpec);
                // When both keys are given, the private key's call runs second and overwrites
                // these sizes.
                initBlockSize(publicKey);

                // 1.获取cipher实例
                publicKeyEncryptCipher = Cipher.getInstance(keyFactory.getAlgorithm());
                publicKeyEncryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // 2.获取cipher实例
                publicKeyDecryptCipher = Cipher.getInstance(keyFactory.getAlgorithm());
                publicKeyDecryptCipher.init(Cipher.DECRYPT_MODE, publicKey);

            }


            if(StringUtils.isNotBlank(privateKeyStr)){
                byte[] keyBytes = Base64.decodeBase64(privateKeyStr);
                PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
                initBlockSize(privateKey);

                // 1.获取cipher实例
                privateKeyEncryptCipher = Cipher.getInstance(keyFactory.getAlgorithm());
                privateKeyEncryptCipher.init(Cipher.ENCRYPT_MODE, privateKey);

                // 2.获取cipher实例
                privateKeyDecryptCipher = Cipher.getInstance(keyFactory.getAlgorithm());
                privateKeyDecryptCipher.init(Cipher.DECRYPT_MODE, privateKey);

            }

        } catch (Exception e) {
            // A Base64, key-spec or cipher-init failure surfaces here as an unchecked exception
            // that keeps the original cause.
            throw new RuntimeException(e);
        }

    }

    /**
     * Both keys of a pair have the same modulus, so either one sets the block sizes.
     */
    private void initBlockSize(Key key) {
        // Rounds the modulus bit length up to whole bytes, so 2048 bits gives (2048 + 7) / 8 = 256
        // and leaves 256 - 11 = 245 for each plaintext block.
        maxDecryptBlock = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        maxEncryptBlock = maxDecryptBlock - 11;
    }

    /**
     * 生成密钥对
     */
    public static Map<String, Key> initKey() {
        try {
            // The key size is fixed at 2048 bits, so pairs made here yield 256-byte ciphertext
            // blocks and 245-byte plaintext blocks.
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            // 密钥位数
            keyPairGen.initialize(2048);
            // 密钥对
            KeyPair keyPair = keyPairGen.generateKeyPair();

            // 公钥
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

            // 私钥
            RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

            // 将密钥存储在map中
            Map<String, Key> keyMap = new HashMap<String, Key>(2);
            // These map keys are the same constants that getPublicKey and getPrivateKey read back.
            keyMap.put(PUBLIC_KEY, publicKey);
            keyMap.put(PRIVATE_KEY, privateKey);
            return keyMap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    /**
     * 获取私钥
     *
     * @param keyMap
     *            密钥对
     */
    public static String getPrivateKey(Map<String, Key> keyMap) {
        try{
            Key key = keyMap.get(PRIVATE_KEY);
            // An RSA private key encodes as PKCS#8, the form the constructor parses; a map without
            // this entry gives a NullPointerException, wrapped as unchecked.
            return Base64.encodeBase64String(key.getEncoded());
        }catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 获取公钥
     *
     * @param keyMap
     *            密钥对
     */
    public static String getPublicKey(Map<String, Key> keyMap) {
        try{
            Key key = keyMap.get(PUBLIC_KEY);
            // The public key encodes as X.509, matching the spec the constructor builds.
            return Base64.encodeBase64String(key.getEncoded());
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 公钥加密
     *
     * @param dataStr
     *            源数据
     */
    public String encryptByPublicKey(String dataStr) {
        // The bytes use the platform default charset, and decryption rebuilds the text with the
        // default charset too, so a round trip matches only when both sides share that default.
        byte[] data = dataStr.getBytes();
        int inputLen = data.length;
        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;

            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Every block but the last is full. With 300 bytes and a 2048-bit key, the cipher
                // gets 245 bytes and then 55 bytes, and each call returns 256 bytes, for 512 in
                // all.
                if (inputLen - offSet > maxEncryptBlock) {
                    cache = publicKeyEncryptCipher.doFinal(data, offSet, maxEncryptBlock);
                } else {
                    cache = publicKeyEncryptCipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // Recomputing from the block count matches adding a full block, because only the
                // final block is ever short.
                offSet = i * maxEncryptBlock;
            }
        }catch(Exception e) {
            // Only the message is carried over here; the original exception and its stack trace
            // are dropped.
            throw new RuntimeException(e.getMessage());
        }finally {
            IOUtils.closeQuietly(out);
        }

        // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here.
        // Empty input skips the loop and yields an empty Base64 string.
        return Base64.encodeBase64String(out.toByteArray());
    }

    /**
     * 公钥解密
     *
     * @param dataStr
     *            已加密数据
     */
    public String decryptByPublicKey(String dataStr) {
        // The ciphertext length must be a multiple of the key length in bytes. Any remainder is
        // sent to doFinal as a short final block, which fails to decrypt.
        byte[] encryptedData = Base64.decodeBase64(dataStr);

        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = null;

        try{
            out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;

            // 对数据分段解密
            while(inputLen - offSet > 0) {
                // With 512 bytes and a 256-byte block size, the loop decrypts bytes 0 to 255 and
                // then 256 to 511.
                if (inputLen - offSet > maxDecryptBlock) {
                    cache = publicKeyDecryptCipher.doFinal(encryptedData, offSet, maxDecryptBlock);
                } else {
                    cache = publicKeyDecryptCipher.doFinal(encryptedData, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * maxDecryptBlock;
            }
        }catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }finally {
            IOUtils.closeQuietly(out);
        }

        // Turns the decrypted bytes into text using the platform default charset.
        return out.toString();
    }

    /**
     * 私钥加密
     *
     * @param dataStr
     *            源数据
     */
    public String encryptByPrivateKey(String dataStr) {
        // This uses the same block loop as encryptByPublicKey but runs on the private-key cipher,
        // so its output is meant for decryptByPublicKey.
        byte[] data = dataStr.getBytes();
        int inputLen = data.length;
        ByteArrayOutputStream out = null;

        try{
            out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > maxEncryptBlock) {
                    cache = privateKeyEncryptCipher.doFinal(data, offSet, maxEncryptBlock);
                } else {
                    cache = privateKeyEncryptCipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * maxEncryptBlock;
            }
        }catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }finally {
            IOUtils.closeQuietly(out);
        }

        return Base64.encodeBase64String(out.toByteArray());
    }

    /**
     * 私钥解密
     *
     * @param dataStr
     *            已加密数据
     */
    public String decryptByPrivateKey(String dataStr) {
        // This pairs with encryptByPublicKey and uses the same key-length blocks.
        byte[] encryptedData = Base64.decodeBase64(dataStr);
        // Ciphertext from encryptByPublicKey comes in full key-length blocks, so every doFinal
        // here gets exactly maxDecryptBlock bytes.
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = null;

        try{
            out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;

            int i = 0;

            // 对数据分段解密
            while(inputLen - offSet > 0) {
                if (inputLen - offSet > maxDecryptBlock) {

                    cache = privateKeyDecryptCipher.doFinal(encryptedData, offSet, maxDecryptBlock);
                } else {
                    cache = privateKeyDecryptCipher.doFinal(encryptedData, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * maxDecryptBlock;
            }
        }catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }finally {
            IOUtils.closeQuietly(out);
        }

        return out.toString();

    }

    /**
     * Makes a fresh pair, prints both keys and round-trips a mixed Chinese and ASCII text in each
     * direction, which spans several plaintext blocks.
     */
    public static void main(String[] args) {

        Map<String, Key> keys = initKey();
        String publicKey = getPublicKey(keys);
        String privateKey = getPrivateKey(keys);

        System.out.println("publicKey:" + publicKey);
        System.out.println("privateKey:" + privateKey);
        String text1 = "楼房卡上的放老卡就开饭h地方豆腐干梵蒂冈豆腐sdfsdfsdgsgsdgsafsas放松放松斯蒂芬森个豆腐干大概岁的个豆腐干干豆腐干大概广覆盖多个地方规定地方规定郭德纲的郭德纲梵蒂冈啦sdfghssdcx's'z'c";
        // Both keys are passed, so all four ciphers are set up.
        RSAPlus rsa = new RSAPlus(publicKey, privateKey);
        System.out.println("================================私钥加密----公钥解密测试=====================================");
        System.out.println("加密前数据:" + text1);
        String encodedData1 = rsa.encryptByPrivateKey(text1);

        System.out.println("私钥加密后:" + encodedData1);

        String decodedData1 = rsa.decryptByPublicKey(encodedData1);

        System.out.println("公钥解密后:" + decodedData1);

        System.out.println("================================公钥加密----私钥解密测试=====================================");
        System.out.println("加密前数据:" + text1);
        String encodedData2 = rsa.encryptByPublicKey(text1);

        System.out.println("公钥加密后:" + encodedData2);

        String decodedData2 = rsa.decryptByPrivateKey(encodedData2);

        System.out.println("私钥解密后:" + decodedData2);

    }

}
