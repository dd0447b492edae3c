/*
 * `DESCrypto.encryptFileWithMark` writes an encrypted copy and reports its code through a
 * callback, while `decryptFile` returns its code. The first test checks that the stored bytes
 * differ from the input and that decrypting them restores the original. The second checks that a
 * missing input reports `FAILURE`, and that a null callback is accepted.
 */
package norletra.core.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DESCryptoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptedPdfDiffersAndReadsBackToTheSameBytes() throws Exception {
        File plain = folder.newFile("lesson.pdf");
        // About 55 bytes, more than one 8-byte DES block, so data spanning several blocks is
        // exercised.
        byte[] bytes = "%PDF-1.4 a lesson that spans more than one cipher block".getBytes("UTF-8");
        Files.write(plain.toPath(), bytes);
        File encrypted = new File(folder.getRoot(), "lesson-ecypt.pdf");
        // The callback's code replaces the 99 the holder starts with.
        AtomicInteger result = new AtomicInteger(99);

        DESCrypto.encryptFileWithMark(plain.getPath(), encrypted.getPath(), "!#1234@", result::set);

        assertEquals(DESCrypto.SUCCESS, result.get());
        byte[] stored = Files.readAllBytes(encrypted.toPath());
        assertFalse(Arrays.equals(bytes, stored));
        File back = new File(folder.getRoot(), "back.pdf");
        // Decrypting needs only the two paths; the mark is not given again.
        assertEquals(DESCrypto.SUCCESS, DESCrypto.decryptFile(encrypted.getPath(), back.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void missingPlainFileReportsFailure() {
        AtomicInteger result = new AtomicInteger(99);
        File dir = folder.getRoot();
        DESCrypto.encryptFileWithMark(new File(dir, "none.pdf").getPath(), new File(dir, "out.pdf").getPath(),
                "m", result::set);
        assertEquals(DESCrypto.FAILURE, result.get());
        // With a null callback, a failing call must still return without throwing.
        DESCrypto.encryptFileWithMark(new File(dir, "none.pdf").getPath(), new File(dir, "out.pdf").getPath(),
                "m", null);
    }
}
