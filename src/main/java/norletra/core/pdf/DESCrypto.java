/*
 * Encrypts a file with DES in CBC mode, deriving both key and IV from an MD5 digest of a
 * caller-supplied mark. The mark is stored ahead of the ciphertext so decryptFile can rebuild the
 * same cipher without being given it. Both directions stream through an 8 KB buffer; encryption
 * reports through a callback, decryption through its return value.
 */
package norletra.core.pdf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 描述：下载的PDF加密保存，阅读时解密。
 * The encrypted file holds the mark (length and UTF-8 bytes), then the DES/CBC encryption of the
 * plain file under a key made from the mark.
 */
public class DESCrypto {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    public interface EncryptCallback {
        void callback(int resultCode);
    }

    /**
     * Encrypts plainPath into encryptedPath on the caller's thread, then calls callback (if any)
     * with SUCCESS or FAILURE.
     */
    public static void encryptFileWithMark(String plainPath, String encryptedPath, String mark,
                                           EncryptCallback callback) {
        int result = SUCCESS;
        try (InputStream in = new FileInputStream(plainPath);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(encryptedPath))) {
            // writeUTF stores a two-byte length first, so a mark whose modified UTF-8 form exceeds
            // 65535 bytes throws and the result is FAILURE.
            out.writeUTF(mark);
            OutputStream cipherOut = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, mark));
            copy(in, cipherOut);
            // Closing the cipher stream writes the final padded block and closes the file stream
            // beneath it, before try-with-resources closes its own resources.
            cipherOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = FAILURE;
        }
        // The callback runs on the caller's thread after the streams are closed, on failure as
        // well as success.
        if (callback != null) {
            callback.callback(result);
        }
    }

    /**
     * Reads a file written by encryptFileWithMark back into plainPath.
     *
     * @return SUCCESS or FAILURE
     */
    public static int decryptFile(String encryptedPath, String plainPath) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(encryptedPath));
             OutputStream out = new FileOutputStream(plainPath)) {
            // readUTF consumes exactly the header written by writeUTF, leaving the stream at the
            // first ciphertext byte.
            String mark = in.readUTF();
            copy(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, mark)), out);
            return SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return FAILURE;
        }
    }

    private static Cipher cipher(int mode, String mark) throws Exception {
        // MD5 yields 16 bytes: DESKeySpec takes the first 8 as the key and bytes 8 to 15 become
        // the IV, so equal marks give equal key and IV.
        byte[] digest = MessageDigest.getInstance("MD5").digest(mark.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(digest)),
                new IvParameterSpec(Arrays.copyOfRange(digest, 8, 16)));
        return cipher;
    }

    /**
     * Neither stream is closed here; the callers own them.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
