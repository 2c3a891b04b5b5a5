/*
 * Builds the navigation action from the connection-per-app screen to the VPN-behavior screen,
 * carrying the chosen app's package name and name.
 */
package app.ui.connectionperapp;

import androidx.navigation.NavDirections;

/**
 * The actions that leave the connection-per-app screen.
 */
public final class ConnectionPerAppFragmentDirections {
    private ConnectionPerAppFragmentDirections() {
    }

    public static NavDirections actionConnectionPerAppFragmentToVpnBehaviorFragment(String packageName, String appName) {
        return new ActionConnectionPerAppFragmentToVpnBehaviorFragment(packageName, appName);
    }
}
