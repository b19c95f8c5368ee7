/*
 * Maps a JSON string to an AdRequestResponse through its constructor.
 */
package com.eltetor.mobileadssdk.internal

internal object VastAdResponseMapper: (String)->AdRequestResponse {
    override fun invoke(json: String): AdRequestResponse {
        return AdRequestResponse(json)
    }
}
