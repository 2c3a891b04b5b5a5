package host

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    @Test
    fun launchesToTheSplashThenTheMainScreen() {
        host.launch()
        assertEquals("splashFragment", host.destination)
        host.waitUntil { destination == "mainFragment" }
        assertTrue(host.texts().contains("Connect"))
    }

    @Test
    fun logInFromTheStartShowsTheMainScreenAndTheServerList() {
        host.api.addAccount("user@example.com", "secret")
        host.launch().logIn("user@example.com", "secret")
        host.tap("Servers")
        host.waitUntil { destination == "serverFragment" && texts().contains("Amsterdam") }
    }
}
