package com.rallerex.vyprvpn.repository.apimodel

import x.f.c.q.b

/**
 * The annotations give the field names Server and ClientKey; only serverId may be null.
 */
data class WireGuardConnectionRequest(
    @b("Server") val serverId: String?,
    @b("ClientKey") val publicKey: String
)
