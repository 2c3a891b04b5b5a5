/*
 * Navigates to the force-update screen through the global action on the navHostFragment
 * controller. Nothing happens when the context is not an Activity.
 */
package com.rallerex.vyprvpn.apr.common.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.navigation.Navigation.findNavController
import com.rallerex.vyprvpn.apr.R

object OpenForceUpdateScreen : (Context) -> Unit {
    override fun invoke(context: Context) {
        (context as? Activity)?.apply {
            val navController = findNavController(this, R.id.navHostFragment)
            navController.navigate(R.id.action_global_forceUpdateFragment, Bundle(), null, null)
        }
    }
}
