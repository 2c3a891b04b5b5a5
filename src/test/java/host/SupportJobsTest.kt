/*
 * Runs the drawer's support and about flows from launch. Each test opens the drawer and follows
 * its rows, then checks what the local API received as a contact request, or what the about and
 * licence screens show. openContact reaches the support screen and opens one of its two rows, both
 * of which lead to the contact form.
 */
package host

import com.rallerex.vyprvpn.apr.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer's support and about screens, run from the program's start. */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    /** From the main screen, through the drawer's Support row to the support screen's row with this text. */
    private fun openContact(row: String) {
        // The drawer is opened from the main screen, so the test waits for it first.
        host.waitUntil { destination == "mainFragment" }
        host.openDrawer()
        host.tap("Support")
        host.waitUntil { destination == "supportFragment" && texts().containsAll(listOf("Contact support", "Report a bug")) }
        host.tap(row)
        host.waitUntil { destination == "contactFragment" }
    }

    @Test
    fun supportRequestOfASignedOutUserNeedsAnEmail() {
        host.launch()
        openContact("Contact support")
        host.type(R.id.reportBugDescriptionTextbox, "The app does not connect.")
        // Signed out, a description alone leaves submit disabled, and adding an email enables it.
        assertFalse(host.view(R.id.reportBugSubmitButton).isEnabled)
        host.type(R.id.reportBugEmailTextbox, "guest@example.com")
        assertTrue(host.view(R.id.reportBugSubmitButton).isEnabled)
        host.tap("Send to support")
        host.waitUntil { destination == "supportFragment" && api.contactRequests.isNotEmpty() }
        val fields = host.api.contactRequests.single()
        // Without an account the uid sent is "NotLoggedIn" and the type is "support".
        assertEquals(listOf("guest@example.com", "NotLoggedIn", "support", "The app does not connect."),
            listOf(fields["user_email"], fields["uid"], fields["type"], fields["message"]))
        // The version sent ends with a dot, unlike the "4.2.0.11319" the about screen shows.
        assertEquals("4.2.0.11319.", fields["app_version"])
    }

    @Test
    fun bugReportWithLogsReachesTheServerWithTheConnectionLog() {
        host.api.addAccount("user@example.com", "secret")
        host.launch().logIn("user@example.com", "secret")
        openContact("Report a bug")
        host.type(R.id.reportBugDescriptionTextbox, "It drops.")
        host.type(R.id.reportBugTicketNumberTexbox, "42")
        host.tap(R.id.reportBugIncludeLogsCheckBox)
        host.tap("Submit bug report")
        host.waitUntil { destination == "supportFragment" && texts().contains("Bug report sent. Thank you.") }
        val fields = host.api.contactRequests.single()
        // The ticket number is sent in its own field and also as the prefix "Existing Ticket
        // Number: 42" plus a blank line before the description, and the type is "error".
        assertEquals(listOf("user@example.com", "error", "Existing Ticket Number: 42\n\nIt drops.", "42"),
            listOf(fields["user_email"], fields["type"], fields["message"], fields["ticket_number"]))
        assertTrue(fields["uid"]!!.startsWith("user-"))
        // Passing the attachment as the failure message prints the log when the check fails.
        assertTrue(fields["attachment"], fields["attachment"]!!.contains("user: user@example.com"))
    }

    @Test
    fun aboutShowsTheVersionAndTheLicenceListExpandsARow() {
        host.launch().waitUntil { destination == "mainFragment" }
        host.openDrawer()
        host.tap("About")
        host.waitUntil { destination == "aboutFragment" && texts().contains("4.2.0.11319") }
        host.tap("Licenses")
        host.waitUntil { destination == "licenseFragment" && texts().contains("Dagger (Apache License 2.0)") }
        // The licence text stays hidden until its row is tapped.
        assertFalse(host.texts().any { it.startsWith("Apache License, Version 2.0") })
        host.tap("Dagger (Apache License 2.0)")
        host.waitUntil { texts().any { it.startsWith("Apache License, Version 2.0") } }
    }
}
