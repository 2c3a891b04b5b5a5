/*
 * Drives the app's AccountManager against AppHost's local API server. Each test seeds accounts
 * through host.api, starts an async job and reads the job's LiveData through settled. Because
 * settled only waits for a value that is not LOADING, a test that runs a job twice first resets
 * the LiveData to null, so the earlier result is not read again.
 */
package com.rallerex.vyprvpn.apr.common

import androidx.lifecycle.LiveData
import app.common.Resource
import com.rallerex.vyprvpn.apr.common.AccountManager.ConfirmEmailResult
import com.rallerex.vyprvpn.apr.common.AccountManager.ResendEmailResult
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/** The account jobs of the app's own AccountManager against the local API server. */
@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {
    private val host = AppHost()
    private val accounts = host.app.accountManager

    @After
    fun close() = host.close()

    /**
     * Waits through host.waitUntil until the LiveData holds a Resource whose status is not
     * LOADING; a null value keeps it waiting.
     */
    private fun <T> LiveData<Resource<T>>.settled(): Resource<T> {
        host.waitUntil { value != null && value!!.status != Status.LOADING }
        return value!!
    }

    @Test
    fun logInStoresTheSettingsAndTheServerList() {
        host.api.addAccount("user@example.com", "secret")
        accounts.loginAsync("user@example.com", "secret", true)
        assertEquals(Status.SUCCESS, accounts.loginResult.settled().status)
        assertTrue(accounts.isLoggedIn())
        // The server count is read on a thread of its own rather than the test thread, and get
        // waits for that thread's result.
        val servers = Executors.newSingleThreadExecutor().submit<Int> {
            VyprDatabase.getInstance(host.app).serverDao().getServers().size
        }.get()
        assertEquals(4, servers) // the locations the local server lists
    }

    @Test
    fun aWrongPasswordIsALoginErrorNotANetworkOne() {
        host.api.addAccount("user@example.com", "secret")
        accounts.loginAsync("user@example.com", "wrong", true)
        // The message, not only the status, is what separates a refused password from a failed
        // request.
        assertEquals("login_error", accounts.loginResult.settled().message)
        assertFalse(accounts.isLoggedIn())
    }

    @Test
    fun anUnconfirmedAccountAsksForConfirmation() {
        host.api.addAccount("user@example.com", "secret").confirmed = false
        accounts.loginAsync("user@example.com", "secret", true)
        assertEquals("need_confirmation", accounts.loginResult.settled().message)
    }

    @Test
    fun createAccountThenTheSameAddressAgain() {
        accounts.createAccountAsync("new@example.com", "secret")
        assertEquals(Status.SUCCESS, accounts.createAccountLiveData.settled().status)
        // The local server records a new account as a partial sign-up.
        assertTrue(host.api.accounts.getValue("new@example.com").partialSignUp)
        accounts.createAccountLiveData.value = null
        accounts.createAccountAsync("new@example.com", "secret")
        assertEquals("error_already_exists", accounts.createAccountLiveData.settled().message)
    }

    @Test
    fun confirmEmailWithAWrongThenTheRightCode() {
        val account = host.api.addAccount("user@example.com", "secret").apply { confirmed = false; confirmationCode = "123456" }
        accounts.confirmEmailAsync("user@example.com", "secret", "654321")
        assertEquals(ConfirmEmailResult.WRONG_CREDENTIALS, accounts.confirmEmailLiveData.settled().data)
        accounts.confirmEmailAsync("user@example.com", "secret", "123456")
        // This uses waitUntil rather than settled because the LiveData still holds the settled
        // WRONG_CREDENTIALS result, which settled would return at once.
        host.waitUntil { accounts.confirmEmailLiveData.value?.data == ConfirmEmailResult.SUCCESS }
        assertTrue(account.confirmed)
    }

    @Test
    fun resendSendsANewCodeUnlessConfirmedOrUnknown() {
        val account = host.api.addAccount("user@example.com", "secret").apply { confirmed = false; confirmationCode = "123456" }
        accounts.resendEmailAsync("user@example.com")
        assertEquals(ResendEmailResult.SUCCESS, accounts.resendEmailLiveData.settled().data)
        // Resending replaces the stored code with another one.
        assertNotEquals("123456", account.confirmationCode)
        // This account keeps the default confirmation state, and the ALREADY_CONFIRMED answer
        // below relies on that.
        host.api.addAccount("done@example.com", "secret")
        accounts.resendEmailLiveData.value = null
        accounts.resendEmailAsync("done@example.com")
        assertEquals(ResendEmailResult.ALREADY_CONFIRMED, accounts.resendEmailLiveData.settled().data)
        accounts.resendEmailLiveData.value = null
        accounts.resendEmailAsync("nobody@example.com")
        assertEquals(ResendEmailResult.USER_NOT_EXIST, accounts.resendEmailLiveData.settled().data)
    }

    @Test
    fun resetPasswordForAKnownAndAnUnknownAddress() {
        host.api.addAccount("user@example.com", "secret")
        accounts.resetPassword("user@example.com")
        assertEquals(Status.SUCCESS, accounts.resetPasswordResult.settled().status)
        accounts.resetPasswordResult.value = null
        accounts.resetPassword("nobody@example.com")
        // An unknown address ends the reset in ERROR rather than SUCCESS.
        assertEquals(Status.ERROR, accounts.resetPasswordResult.settled().status)
    }
}
