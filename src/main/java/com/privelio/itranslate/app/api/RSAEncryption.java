/*
 * Offers encrypt and decrypt methods that take an Android Context and a string; both return null
 * without reading either argument.
 */
package com.privelio.itranslate.app.api;

import android.content.Context;

public class RSAEncryption {

    public String encrypt(Context context, String encryptedData) {

        return null;
    }

    public String decrypt(Context context, String encryptedData) {

        return null;
    }
}
