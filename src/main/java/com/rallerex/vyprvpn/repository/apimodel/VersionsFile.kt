/*
 * Gson model of a versions file holding the minimum supported and latest deployment versions, both
 * nullable strings.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class VersionsFile(
        @SerializedName("minSupportedVersion")
        var minSupportedVersion: String? = null,

        @SerializedName("latestDeploymentTarget")
        var latestDeploymentTarget: String? = null)
