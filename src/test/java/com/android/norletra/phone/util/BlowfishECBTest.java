/*
 * `BlowfishECB` turns the same key and text into the same lowercase hex. It is keyed by user name
 * plus salt, the same shape the server's `decryptPassword` uses. A key longer than Blowfish allows
 * is accepted.
 */
package com.android.norletra.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlowfishECBTest {

    @Test
    public void sameInputGivesSameHexAndKeysDiffer() {
        String once = new BlowfishECB("ann" + "gikoo@2013").encrypt("secret");
        assertEquals(once, new BlowfishECB("ann" + "gikoo@2013").encrypt("secret"));
        // The 6 bytes of "secret", padded to one 8-byte block, give 16 hex digits.
        assertTrue(once.matches("[0-9a-f]{16}"));
        assertNotEquals(once, new BlowfishECB("bob" + "gikoo@2013").encrypt("secret"));
        // a key past Blowfish's 56 bytes is cut, not refused
        new BlowfishECB("a-very-long-address-of-someone@some-company.example" + "gikoo@2013").encrypt("x");
    }
}
