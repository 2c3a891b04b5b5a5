/*
 * Drives the whole app through AppHost against a local API server, covering log-in, sign-up,
 * e-mail confirmation, password reset, log-out, the account screen and the forced update. Each
 * test seeds accounts or server settings and launches the app. It then taps and types by view id
 * or by visible text. Before asserting, it waits on the navigation destination, the visible texts
 * or the dialog texts, and the assertions look at the server's recorded requests and the app's
 * log-in state. A new AppHost per test, closed after it, keeps state from one test out of the
 * next.
 */
package host

import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import app.common.event.ForceUpdateEvent
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.Key
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The constructor points the API and download host preferences at this host's server before
     * anything is launched.
     */
    private val host = AppHost()

    /**
     * Closing destroys the activity, stops the server and resets process state.
     */
    @After
    fun close() = host.close()

    /** From the main screen of a signed-out user to the log-in form. */
    private fun openLogInForm() {
        // For a signed-out user, Connect shows the sign-up form; the log-in link then switches to
        // the log-in form.
        host.launch().waitUntil { destination == "mainFragment" }
        host.tap(R.id.mainConnectDisconnectButton)
        host.tap(R.id.loginLink)
    }

    /**
     * The sign-up form uses these same ids, as the create-account test shows when it calls this
     * right after Connect.
     */
    private fun submit(email: String, password: String) {
        host.type(R.id.logInEmailTextbox, email)
        host.type(R.id.logInPasswordTextbox, password)
        host.tap(R.id.logInButton)
    }

    @Test
    fun logInWithAWrongThenTheRightPassword() {
        host.api.addAccount("user@example.com", "secret")
        // onForm runs while the log-in form is shown, so the wrong password is submitted first.
        // logIn then types the right one and waits for the signed-in main screen.
        host.launch().logIn("user@example.com", "secret") {
            submit("user@example.com", "wrong")
            host.waitUntil { texts().contains("Incorrect email or password.") }
            // The failure has to be reported as a credentials error, not as a network one.
            assertFalse(host.texts().contains("No internet connection."))
            assertFalse(host.app.accountManager.isLoggedIn())
        }
        assertTrue(host.app.accountManager.isLoggedIn())
    }

    @Test
    fun createAccountLeadsToThePlansWhereTheStoreSellsNothing() {
        host.launch().waitUntil { destination == "mainFragment" }
        host.tap(R.id.mainConnectDisconnectButton)
        submit("new@example.com", "secret")
        // Sign-up leads to the plans screen, where loading fails because the store offers nothing.
        host.waitUntil { destination == "plansFragment" && dialogTexts().contains("Plans could not be loaded. Please try again later.") }
        assertTrue(host.api.accounts.getValue("new@example.com").partialSignUp)
        // The products request was made, but no purchase token was used, and the user stays logged
        // out.
        assertTrue(host.api.requests.contains("GET /vyprvpn/products/googleplay"))
        assertTrue(host.api.usedPurchaseTokens.isEmpty())
        assertFalse(host.app.accountManager.isLoggedIn())
    }

    @Test
    fun confirmEmailWithAWrongThenTheRightCodeAfterAResend() {
        // The account starts unconfirmed, with 111111 as its code.
        val account = host.api.addAccount("new@example.com", "secret").apply { confirmed = false; confirmationCode = "111111" }
        openLogInForm()
        submit("new@example.com", "secret")
        host.waitUntil { destination == "emailConfirmationFragment" && texts().contains("Enter the code we sent to new@example.com.") }
        host.tap(R.id.resendLink)
        host.waitUntil { texts().contains("A new code has been sent.") }
        // 111111 was the code before the resend. Here it is expected to fail, while the code read
        // from the account after the resend succeeds.
        host.type(R.id.confirmEmailTextbox, "111111")
        host.tap(R.id.emailConfirmButton)
        host.waitUntil { dialogTexts().contains("The code could not be checked. Please try again.") }
        // The error dialog is dismissed before the next try.
        host.tapDialog("OK")
        assertFalse(account.confirmed)
        host.type(R.id.confirmEmailTextbox, account.confirmationCode)
        host.tap(R.id.emailConfirmButton)
        host.waitUntil { destination == "mainFragment" && app.accountManager.isLoggedIn() }
        assertTrue(account.confirmed)
    }

    @Test
    fun resendForAnAddressConfirmedMeanwhileSaysSo() {
        val account = host.api.addAccount("new@example.com", "secret").apply { confirmed = false }
        openLogInForm()
        submit("new@example.com", "secret")
        host.waitUntil { destination == "emailConfirmationFragment" }
        account.confirmed = true // through the e-mail's link
        // The resend now meets an account that is already confirmed, and a dialog says so.
        host.tap(R.id.resendLink)
        host.waitUntil { dialogTexts().contains("This e-mail address is already confirmed.") }
    }

    @Test
    fun resetPasswordFromTheLogInForm() {
        host.api.addAccount("user@example.com", "secret")
        openLogInForm()
        host.type(R.id.logInEmailTextbox, "user@example.com")
        // Nothing is typed on the reset form, so the request depends on the e-mail typed here
        // being carried over.
        host.tap("Forgot password?")
        host.waitUntil { destination == "resetPasswordFragment" }
        host.tap(R.id.resetPasswordButton)
        host.waitUntil { destination == "loginFragment" && texts().contains("Reset instructions sent.") }
        // The request is matched by its path ending alone.
        assertTrue(host.api.requests.any { it.endsWith("/accounts/password_reset") })
    }

    @Test
    fun logOutFromTheDrawer() {
        ShadowVpnService.setPrepareResult(null) // the user allowed the app's VPN before
        host.api.addAccount("user@example.com", "secret")
        host.launch().logIn("user@example.com", "secret")
        host.openDrawer()
        host.tap("Log out")
        host.waitUntil { destination == "loginFragment" && !app.accountManager.isLoggedIn() }
        host.idle(1000) // the log-in form stays: the earlier log-in's result leads nowhere
        assertEquals("loginFragment", host.destination)
        // Log-out clears the stored e-mail to an empty string.
        assertEquals("", host.app.vyprPreferences.getString2(Key.EMAIL))
    }

    @Test
    fun accountScreenOpensTheControlPanel() {
        host.api.addAccount("user@example.com", "secret")
        host.launch().logIn("user@example.com", "secret")
        host.openDrawer()
        host.tap("Account")
        host.waitUntil { destination == "accountFragment" && texts().containsAll(listOf("user@example.com", "Premium")) }
        host.tap("Manage account")
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity below can
        // still take it.
        host.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The link has to go to the local server's control panel with a sul parameter; the
        // parameter's value is not checked.
        assertTrue(intent.dataString!!.startsWith("http://${host.api.host()}/control-panel?sul="))
    }

    @Test
    fun forceUpdateScreenWhenTheVersionsFileSaysSo() {
        // A minimum version this high forces the update screen on launch.
        host.api.minSupportedVersion = "999.0"
        host.launch().waitUntil { destination == "forceUpdateFragment" }
        assertTrue(host.texts().any { it.startsWith("Please update the app") })
        // the event a versions check posts: no store app is installed here, so the notification's button opens the store's web page
        host.app.globalStateManager.connectionInfo.postValue(ForceUpdateEvent(true, SystemClock.elapsedRealtime()))
        val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        // The test waits until the notification with id 3 has been posted.
        host.waitUntil { notifications.getNotification(3) != null }
        // The notification's only action has to open the store's web page, read from the intent
        // saved in its PendingIntent.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.vpnclient",
            shadowOf(notifications.getNotification(3).actions.single().actionIntent).savedIntent.dataString)
    }
}
