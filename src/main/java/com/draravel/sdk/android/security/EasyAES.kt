package com.draravel.sdk.android.security

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The ad server's request encoding: AES/CBC/PKCS5 of the UTF-8 text, in Base64 (which wraps
 * lines, hence the callers' "\n" stripping).
 */
object EasyAES {
    private val KEY = "bbads-request-k1".toByteArray()
    private val IV = "bbads-request-iv".toByteArray()

    @JvmStatic
    fun encryptString(text: String): String {
        // A new Cipher on each call, since an instance holds state and must not be shared between
        // threads.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY, "AES"), IvParameterSpec(IV))
        // Base64.DEFAULT wraps at 76 characters and ends with "\n".
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
    }
}
