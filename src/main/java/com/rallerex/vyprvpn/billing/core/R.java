package com.rallerex.vyprvpn.billing.core;

public final class R {}
