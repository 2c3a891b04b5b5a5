package com.rallerex.vyprvpn.repository.apimodel

import x.f.c.q.b

/**
 * Either version stays null when its field is absent.
 */
data class VersionsFile(
        @b("minSupportedVersion")
        var minSupportedVersion: String? = null,

        @b("latestDeploymentTarget")
        var latestDeploymentTarget: String? = null)
