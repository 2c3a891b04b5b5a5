package app.security

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordCipherTest {
    @Test
    fun encryptedPasswordDecryptsWithItsKeyOnly() {
        val sealed = PasswordCipher.encrypt("s3cret pass", "device-id")
        assertNotEquals("s3cret pass", sealed)
        assertEquals("s3cret pass", PasswordCipher.decrypt(sealed, "device-id"))
        // A wrong key or damaged text gives "" (the caller then treats the password as absent).
        assertNotEquals("s3cret pass", PasswordCipher.decrypt(sealed, "other-device"))
        assertEquals("", PasswordCipher.decrypt("not base64 at all", "device-id"))
    }
}
