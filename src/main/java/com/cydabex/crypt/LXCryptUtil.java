package com.cydabex.crypt;

import java.nio.charset.StandardCharsets;

public class LXCryptUtil
{
    /** MD5 digest size in bytes. */
    public static final int MD5_LENGTH = 16;

    /**
     * Upper-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String MD5HashString(String string)
    {
        HASH hash = new HASH("MD5", MD5_LENGTH);
        hash.update(string, StandardCharsets.UTF_8);
        hash.finalize();
        return hash.DigestText();
    }
}
