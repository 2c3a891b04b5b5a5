/*
 * Gson request body naming a WireGuard server and the client public key.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class WireGuardConnectionRequest(
    @SerializedName("Server") val serverId: String?,
    @SerializedName("ClientKey") val publicKey: String
)
