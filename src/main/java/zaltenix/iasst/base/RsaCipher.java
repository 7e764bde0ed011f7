/*
 * Wraps javax.crypto RSA with PKCS#1 padding to transform strings, byte arrays or streams, using
 * keys given as Base64 strings at construction. transform handles the text form, with UTF-8 on the
 * plain side and Base64 on the encrypted side, and passes the bytes to transformBytes.
 * transformBytes wraps the arrays in in-memory streams for transformStream, which picks the key
 * and direction from CipherMode. The data is then processed in blocks whose size comes from
 * KeySize. Either key may be left out, but a mode that uses the missing key then initialises the
 * cipher with a null key.
 */
package zaltenix.iasst.base;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.IOUtils;

public class RsaCipher{

    /**
     * Only sets the block sizes; it is never compared with the length of the parsed keys, so it
     * must match them.
     */
    public enum KeySize {
        SIZE_1024(1024),
        SIZE_2048(2048),
        SIZE_768(768);

        private int bits;

        KeySize(int bits) {
            this.bits = bits;
        }

        public int getBits() {
            return bits;
        }
    }

    /**
     * The prefix picks which key is used. The ENCRYPT modes give Base64 output from transform, and
     * the DECRYPT modes expect Base64 input.
     */
    public enum CipherMode {
        PUBKEY_ENCRYPT,
        PUBKEY_DECRYPT,
        PRIKEY_ENCRYPT,
        PRIKEY_DECRYPT
    }

    /**
     * 公钥.
     */
    private PublicKey publicKey;
    private PrivateKey privateKey;
    /**
     * 用于指出公钥私钥位数.
     */
    private KeySize keySize;

    public RsaCipher(String publicKey, String privateKey, KeySize keySize) throws PrivateKeyException, PublicKeyException {
        this.keySize = keySize;

        // A null string leaves that key unset; a string that fails to parse raises the matching
        // wrapper exception.
        if (publicKey != null) {
            this.publicKey = this.parsePublicKey(publicKey);
        }
        if (privateKey != null) {
            this.privateKey = this.parsePrivateKey(privateKey);
        }
    }

    /**
     * RSA加/解密
     *
     * @param input 输入信息(解密时为Base64编码).
     * @param mode  操作方式.
     * @return 加密/解密后信息.
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public String transform(String input, CipherMode mode) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result = null;

        // Null input returns null without creating a cipher.
        if (input != null) {
            if (mode == CipherMode.PUBKEY_ENCRYPT || mode == CipherMode.PRIKEY_ENCRYPT) {
                // For example, "abc" with a 1024-bit key makes one 128-byte block, which becomes
                // 172 Base64 characters with no line breaks.
                result = Base64.encodeToString(this.transformBytes(input.getBytes("UTF-8"), mode), Base64.NO_WRAP);
            } else {
                // Base64 is decoded back to the concatenated cipher blocks, and the joined
                // plaintext is read as UTF-8.
                result = new String(this.transformBytes(Base64.decode(input, Base64.NO_WRAP), mode), "UTF-8");
            }
        }

        return result;
    }

    public byte[] transformBytes(byte[] input, CipherMode mode) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] result = null;
        if (input != null) {
            ByteArrayOutputStream output = null;
            ByteArrayInputStream in = null;
            try {
                output = new ByteArrayOutputStream();
                in = new ByteArrayInputStream(input);

                this.transformStream(in, output, mode);

                result = output.toByteArray();
            } finally {
                // Closing in-memory byte streams has no effect, so these calls just release the
                // references; any close error is ignored.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(in);
            }
        }

        return result;
    }

    public void transformStream(InputStream input, OutputStream output, CipherMode mode) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // A new Cipher is made for every call, so no cipher state carries over between calls or
        // threads.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        switch (mode) {
            case PUBKEY_ENCRYPT:
                cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
                encryptBlocks(cipher, input, output);
                break;
            case PUBKEY_DECRYPT:
                cipher.init(Cipher.DECRYPT_MODE, this.publicKey);
                decryptBlocks(cipher, input, output);
                break;
            case PRIKEY_ENCRYPT:
                cipher.init(Cipher.ENCRYPT_MODE, this.privateKey);
                encryptBlocks(cipher, input, output);
                break;
            case PRIKEY_DECRYPT:
                cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
                decryptBlocks(cipher, input, output);
                break;
            default:
                break;
        }
    }

    /**
     * 加密分块.
     *
     * @param cipher RSA加密器.
     * @param input  输入流.
     * @param output 输出流.
     */
    private void encryptBlocks(Cipher cipher, InputStream input, OutputStream output) throws IOException, BadPaddingException, IllegalBlockSizeException {
        // PKCS#1 v1.5 padding uses 11 bytes per block, so a 1024-bit key takes 117 plaintext
        // bytes. For example, 300 input bytes are read as 117, 117 and 66 bytes and give three
        // 128-byte blocks, 384 bytes in all.
        byte[] bytes = new byte[this.keySize.getBits() / 8 - 11];

        int count;
        // read can return fewer bytes than the buffer holds, so only count bytes go into each
        // doFinal. Each block is encrypted on its own and the results are concatenated.
        while ((count = input.read(bytes)) != -1) {
            output.write(cipher.doFinal(bytes, 0, count));
        }
    }

    /**
     * 解密分块.
     *
     * @param cipher RSA加密器.
     * @param input  输入流.
     * @param output 输出流.
     */
    private void decryptBlocks(Cipher cipher, InputStream input, OutputStream output) throws IOException,
            BadPaddingException, IllegalBlockSizeException {
        // A cipher block is exactly the key length: 128 bytes for 1024 bits and 256 for 2048.
        // doFinal gets the whole buffer each time, so the input is consumed as consecutive full
        // blocks.
        byte[] bytes = new byte[this.keySize.getBits() / 8];

        while (input.read(bytes) != -1) {
            output.write(cipher.doFinal(bytes));
        }
    }

    /**
     * 加载公钥.
     *
     * @param key 密钥字符串(Base64编码).
     * @return 公钥.
     */
    private PublicKey parsePublicKey(String key) throws PublicKeyException {
        try {
            // Expects a Base64 DER SubjectPublicKeyInfo. Any failure, including bad Base64,
            // becomes a PublicKeyException with the original as cause.
            byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            throw new PublicKeyException(e);
        }
    }

    /**
     * 加载私钥.
     *
     * @param key 密钥字符串(Base64编码).
     * @return 私钥.
     */
    private PrivateKey parsePrivateKey(String key) throws PrivateKeyException {
        try {
            // Expects a Base64 PKCS#8 private key; any decoding or key-spec failure becomes a
            // PrivateKeyException.
            byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        } catch (Exception e) {
            throw new PrivateKeyException(e);
        }
    }

    /**
     * An inner non-static class, so each instance is tied to an RsaCipher; the two exceptions let
     * callers tell a public-key parse failure from a private-key one.
     */
    public class PublicKeyException extends Exception {
        public PublicKeyException(Throwable throwable){
            super(throwable);
        }
    }

    public class PrivateKeyException extends Exception {
        public PrivateKeyException(Throwable throwable){
            super(throwable);
        }
    }
}
