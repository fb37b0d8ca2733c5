/*
 * Checks that CryptoUtils.sha256 gives the lowercase hex digest, with the accented second input
 * showing the text is hashed as UTF-8 bytes.
 */
package com.ixtevel.sdk;

import static org.junit.Assert.assertEquals;

import com.ixtevel.sdk.utils.CryptoUtils;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void sha256IsTheLowercaseHexDigestOfTheUtf8Bytes() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.sha256("abc"));
        assertEquals("0664077f33cc3ebbaa4bbdacac0eb70e740983080f01dce29929e73b7785a7ad", CryptoUtils.sha256("ação"));
    }
}
