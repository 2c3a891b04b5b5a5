/*
 * Opens the RATE_US modal through ModalHelper for the given context, as a (Context) -> Unit
 * action.
 */
package com.rallerex.vyprvpn.apr.common.util

import android.content.Context
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper

object ShowRateUsModal : (Context) -> Unit {
    override fun invoke(context: Context) {
        ModalHelper.createModal(context, ModalHelper.MODAL.RATE_US)
    }
}
