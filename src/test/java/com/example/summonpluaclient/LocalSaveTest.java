/*
 * Checks that LocalSave's cipher round-trips text under a fixed key and IV. Decrypting with a
 * different key must yield an empty string instead of throwing, and initUtil must make a fresh
 * 16-character key and IV that still round-trip.
 */
package com.example.summonpluaclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalSaveTest {
    @Test
    public void encryptRoundTripsAndWrongKeyGivesEmpty() {
        LocalSave.setSecretKey("0123456789abcdef");
        LocalSave.setIvParameter("fedcba9876543210");
        String secret = LocalSave.encrypt("pass word");
        assertEquals("pass word", LocalSave.decrypt(secret));
        // Numbers and other objects come back as their toString text, e.g. 42 as "42".
        assertEquals("42", LocalSave.decrypt(LocalSave.encrypt(42)));
        assertEquals("7", LocalSave.decrypt(LocalSave.encrypt(Long.valueOf(7))));
        assertEquals("seq", LocalSave.decrypt(LocalSave.encrypt(new StringBuilder("seq"))));
        LocalSave.setSecretKey("abcdef0123456789");
        assertEquals("", LocalSave.decrypt(secret));
        LocalSave.initUtil();
        assertEquals(16, LocalSave.getSecretKey().length());
        assertEquals(16, LocalSave.getIvParameter().length());
        assertEquals("pass word", LocalSave.decrypt(LocalSave.encrypt("pass word")));
    }
}
