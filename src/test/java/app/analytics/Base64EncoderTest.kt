/*
 * Checks Base64Encoder.encode against the JDK's standard Base64 encoder on an event payload and on
 * one-, two- and three-byte inputs, which need two, one and no padding characters.
 */
package app.analytics

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Base64

class Base64EncoderTest {
    @Test
    fun encodesAnEventPayloadAsStandardBase64() {
        val event = MixpanelEvent(MixpanelEvent.Builder("Connect").putBoolean("kill_switch", true).putInt("port", 443))
        for (payload in listOf("{\"event\":\"${event.name}\",\"properties\":${event.properties}}", "a", "ab", "abc")) {
            val bytes = payload.toByteArray()
            assertEquals(Base64.getEncoder().encodeToString(bytes), String(Base64Encoder.encode(bytes, bytes.size)))
        }
    }
}
