/*
 * Runs a DnsFilterRelay between two named pipes, one for the server side and one for the tun side,
 * and checks what the filter lets through. The relay thread starts when the test object is built,
 * and stop ends it after each test.
 */
package app.vpn.dns

import com.rallerex.vyprvpn.apr.VpnApplication
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.EngineTestRunner
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Malicious-site blocking in the tunnel: DNS answers coming in pass through the app's DNS filter on
 * their way to the tun interface.
 */
@RunWith(EngineTestRunner::class)
class DnsFilterRelayTest {
    private val app = VpnApplication.getInstance()
    private val filter = app.businessLogic.dnsComponents.dnsFilter
    // each pipe has one end for the relay and one for the test
    private val fromServer = fifo()
    private val toTun = fifo()
    /**
     * A one-party CyclicBarrier trips on its own await, so the relay never waits for a partner.
     */
    private val relay = DnsFilterRelay(open(fromServer), open(toTun), CyclicBarrier(1), filter, app.businessLogic.businessLogicVpn.openVpnManager.vpnServiceHelper)
    private val server = open(fromServer)
    private val tun = open(toTun)
    private val reader = Executors.newSingleThreadExecutor()

    init {
        filter.prepare()
        Thread(relay).start()
    }

    @After
    fun stop() {
        relay.running = false
        // shutdownNow interrupts a read that is still waiting on the tun pipe.
        reader.shutdownNow()
    }

    @Test
    fun anAllowedAnswerPassesAndABlockedOneWaitsForTheUsersChoice() {
        val allowed = dnsAnswer("example.org")
        server.write(ByteBuffer.wrap(allowed))
        assertArrayEquals(allowed, read())

        server.write(ByteBuffer.wrap(dnsAnswer("ads.example.com")))
        assertNull(read(500))
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals("ads.example.com", prompt.getStringExtra("uri_blocking"))

        // Byte 31 lies past the 20-byte IPv4 header and the 8-byte UDP header, 3 bytes into the
        // DNS header, and its low four bits hold the response code.
        filter.blockPacket("ads.example.com")
        // answered "no such domain"
        assertEquals(3, read()!![31].toInt() and 0x0F)
    }

    @Test
    fun bothRelaysEndAndReportItWhenTheDaemonsSideReachesItsEnd() {
        // Each relay reads an empty file, so its first read hits end of stream; both must stop
        // within two seconds and call the handler, which brings the latch to zero.
        val told = CountDownLatch(2)
        val handler = ChannelErrorHandler { told.countDown() }
        fun ended() = RandomAccessFile(File.createTempFile("relay", null), "r").channel
        for (relay in listOf(DnsFilterRelay(ended(), open(toTun), CyclicBarrier(1), filter, handler), PassThroughRelay(ended(), open(toTun), CyclicBarrier(1), filter, handler))) {
            val thread = Thread(relay).apply { start() }
            thread.join(2000)
            assertFalse(thread.isAlive)
        }
        assertEquals(0, told.count)
    }

    /**
     * A read that timed out is kept and waited on by the next call, so no second read competes for
     * the pipe.
     */
    private var pending: java.util.concurrent.Future<ByteArray>? = null

    /** The next datagram the relay writes towards the tun interface, or null if none comes in time. */
    private fun read(timeoutMillis: Long = 5000): ByteArray? {
        val result = pending ?: reader.submit<ByteArray> {
            val buffer = ByteBuffer.allocate(1500)
            tun.read(buffer)
            buffer.array().copyOf(buffer.position())
        }
        pending = result
        return try {
            result.get(timeoutMillis, TimeUnit.MILLISECONDS).also { pending = null }
        } catch (e: TimeoutException) {
            null
        }
    }

    private fun fifo(): File {
        // The temp file is deleted so that mkfifo can make a pipe at its unique path.
        val file = File.createTempFile("relay", null).apply { delete() }
        check(ProcessBuilder("mkfifo", file.path).start().waitFor() == 0)
        return file
    }

    private fun open(fifo: File): FileChannel = RandomAccessFile(fifo, "rw").channel

    /** An IPv4/UDP datagram from port 53 answering an A query for the name. */
    private fun dnsAnswer(name: String): ByteArray {
        // For example.org the question is 1+7+1+3 label bytes, a zero byte, and four bytes for
        // QTYPE and QCLASS 1 (an A record, class IN), which makes 17 bytes, so the datagram is
        // 28+12+17 = 57 bytes.
        val question = ByteBuffer.allocate(512)
        for (label in name.split('.')) {
            question.put(label.length.toByte()).put(label.toByteArray())
        }
        question.put(0).putShort(1).putShort(1)
        val dnsLength = 12 + question.position()
        val packet = ByteBuffer.allocate(28 + dnsLength)
        packet.put(0x45).put(0).putShort((28 + dnsLength).toShort()).putInt(0).put(64).put(17).putShort(0)
        packet.put(byteArrayOf(10, 8, 0, 1)).put(byteArrayOf(10, 8, 0, 2))
        packet.putShort(53).putShort(40000.toShort()).putShort((8 + dnsLength).toShort()).putShort(0)
        // Flags 0x8180 mark a response with recursion desired and available and response code 0;
        // the header declares one question and no answers.
        packet.putShort(0x1234).putShort(0x8180.toShort()).putShort(1).putShort(0).putShort(0).putShort(0)
        packet.put(question.array(), 0, question.position())
        return packet.array()
    }
}
