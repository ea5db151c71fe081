package app.threeds.setup

import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider

/**
 * The initial setup that SdkFacadeImpl.initialize runs; constructing it does the work.
 */
internal class SdkBootstrap {
    /**
     * Constructing it again replaces any key pair made before.
     */
    init {
        // The AReq's sdkEphemPubKey and the challenge's secure channel both need this key pair.
        SDKEphemeralKeyProvider.createKey()
    }
}
