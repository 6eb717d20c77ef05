/*
 * Encrypts or decrypts a whole stream with DES under a key given as a string, in one call. Both
 * public methods go through cipherStream, which builds the key and cipher, wraps the input side
 * for encryption or the output side for decryption, and then hands off to copyStream, which drains
 * the input and closes both streams. Key and algorithm errors leave as unchecked exceptions.
 */
package brariria.calculator.photo.vault.glidehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesStreamCipher {
  public DesStreamCipher() {
  }

  public static void decrypt(String cryptkey, InputStream is, OutputStream os) throws IOException {
    cipherStream(cryptkey, Cipher.DECRYPT_MODE, is, os);
  }

  /**
   * Both streams are closed in the finally block even when a read or write fails, so callers
   * cannot reuse them. For a CipherOutputStream, close is the step that runs the cipher's final
   * step and writes the last block.
   */
  private static void copyStream(InputStream input, OutputStream output)
      throws IOException {
    try {
      byte[] buffer = new byte[4096];
      int bytesRead;
      while ((bytesRead = input.read(buffer)) != -1) {
        output.write(buffer, 0, bytesRead);
      }
      output.flush();
    } finally {
      output.close();
      input.close();
    }

  }

  public static void encrypt(String cryptkey, InputStream is, OutputStream os) throws IOException {
    cipherStream(cryptkey, Cipher.ENCRYPT_MODE, is, os);
  }

  private static void cipherStream(String cryptkey, int opmode, InputStream is, OutputStream os) throws IOException {
    try {
      SecretKey secretkey;
      // getBytes uses the platform default charset. DESKeySpec takes the first 8 bytes and throws
      // InvalidKeyException when there are fewer.
      DESKeySpec ks = new DESKeySpec(cryptkey.getBytes());
      SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
      secretkey = kf.generateSecret(ks);

      // The bare algorithm name leaves the mode and padding to the provider's defaults, so encrypt
      // and decrypt agree only while both resolve to the same defaults.
      final Cipher cipher = Cipher.getInstance("DES");

      if (opmode == Cipher.ENCRYPT_MODE) {
        cipher.init(Cipher.ENCRYPT_MODE, secretkey);
        CipherInputStream cis = new CipherInputStream(is, cipher);
        copyStream(cis, os);
      } else if (opmode == Cipher.DECRYPT_MODE) {
        cipher.init(Cipher.DECRYPT_MODE, secretkey);
        CipherOutputStream cos = new CipherOutputStream(os, cipher);
        copyStream(is, cos);
      }
    } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the checked exception is thrown unchanged even though no caller
    // declares it.
    throw (T) thrown;
  }
}
