/*
 * Shows the malicious-content warning modal over a transparent window and wires its two actions to
 * the DNS filter, blocking or allowing the name passed in the uri_blocking extra.
 */
package com.rallerex.vyprvpn.apr.ui

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper

class ContentBlockingActivity : FragmentActivity() {

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val uriBlocking = intent.getStringExtra("uri_blocking")
    // A missing extra becomes an empty string, which is still handed to both actions.
    val contentBlockingState = uriBlocking ?: ""

    //Transparent background behind the dialog
    window.decorView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))

    // Passes a block action (kind 0), an allow action (kind 1) and a lambda that finishes this
    // activity.
    ModalHelper.createModal(
        this,
        ModalHelper.MODAL.MALICIOUS_WARNING, null,
        PacketAction(0, contentBlockingState), PacketAction(1, contentBlockingState),
        {finish()})
  }

  /**
   * Kind 0 blocks the name and kind 1 allows it; any other kind throws.
   */
  private class PacketAction internal constructor(private val kind: Int, private val name: String) : Function0<Unit> {
    override fun invoke() {
      when (kind) {
        0 -> {
          //Block
          VpnApplication.InstanceHolder.getInstance().businessLogic.dnsComponents.dnsFilter.blockPacket(
            name)
        }
        1 -> {
          //allow
          VpnApplication.InstanceHolder.getInstance().businessLogic.dnsComponents.dnsFilter.allowPacket(
            name)
        }
        else -> throw NullPointerException()
      }
    }
  }
}
