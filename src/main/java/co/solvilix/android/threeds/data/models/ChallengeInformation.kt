package co.solvilix.android.threeds.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@Suppress("KDocUnresolvedReference")
data class ChallengeInformation(
    val threeDSServerTransactionID: String, // 3DS Server Transaction ID
    val acsTransactionID: String, // ACS Transaction ID
    val acsSignedContent: String, // ACS signed content
    val sdkTransID: String, // SDK Transaction ID
    val threeDSRequestorAppURL: String?, // URL associated with the requestor app
    val messageVersion: String, // 3DS message version of the transaction
    val sdkReferenceNumber: String // SDK reference number
) : Parcelable
