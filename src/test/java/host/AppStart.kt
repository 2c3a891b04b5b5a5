package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): the local API server, the app in Robolectric launched from its launcher
 * intent, and each screen shown printed and drawn to target/screens/. With -Demail and -Dpassword, the
 * server knows that account and the start logs in with it through the log-in screen, as a user would,
 * then shows the main screen and the server list.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val host = AppHost()
        val email = System.getProperty("email")
        val password = System.getProperty("password")
        if (email != null && password != null) host.api.addAccount(email, password)
        host.launch()
        host.waitUntil { destination != "splashFragment" }
        show(host, "start")
        if (email != null && password != null) {
            host.logIn(email, password) { show(host, "login") }
            show(host, "main")
            host.tap("Servers")
            host.idle(2000)
            show(host, "servers")
        }
        host.close()
    }

    private fun show(host: AppHost, name: String) {
        println("SCREEN $name: ${host.screen()}")
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        runCatching { host.screenshot(file) }.onSuccess { println("SCREENSHOT ${file.path}") }
    }
}
