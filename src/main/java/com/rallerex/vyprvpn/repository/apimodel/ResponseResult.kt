/*
 * Wraps an API call's status, its result and an optional error.
 */
package com.rallerex.vyprvpn.repository.apimodel

data class ResponseResult<T>(val status: ResponseStatus, val result: T, val throwable: Throwable? = null) {
    val isSuccess
        get() = status == ResponseStatus.OK
}
