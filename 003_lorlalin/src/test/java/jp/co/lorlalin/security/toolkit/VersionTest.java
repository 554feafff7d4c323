/*
 * Captures what Version.main writes to standard output and compares the trimmed text with one
 * fixed tag.
 */
package jp.co.lorlalin.security.toolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void mainPrintsTheVersionTag() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Version.main(new String[0]);
        } finally {
            // Restored in finally, so a throwing main cannot leave System.out pointing at the
            // buffer for later tests.
            System.setOut(out);
        }
        assertEquals("V4_01_101028", buffer.toString().trim());
    }
}
