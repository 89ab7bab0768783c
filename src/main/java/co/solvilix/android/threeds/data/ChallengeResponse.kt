package co.solvilix.android.threeds.data

import android.os.Parcelable

import co.solvilix.android.threeds.data.conditional.ChallengeResponseConditional
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.validation.Equal
import co.solvilix.android.threeds.data.validation.MaxItem
import co.solvilix.android.threeds.data.validation.MaxLength
import co.solvilix.android.threeds.data.validation.NotEmpty
import co.solvilix.android.threeds.data.validation.UUID

import com.fasterxml.jackson.annotation.JsonProperty

import kotlinx.android.parcel.Parcelize

@Conditional(using = ChallengeResponseConditional::class)
@Parcelize
data class ChallengeResponse(
    @Equal("CRes") override val messageType: MessageType,
    @NotEmpty override val messageVersion: String,
    @UUID val threeDSServerTransID: String, // 3DS Server Transaction ID

    // msgType = CRes: Required = C Format/Value = 3 numeric characters
    // ACS To SDK Counter
    // Counter used to verify communication between ACS and SDK, incremented by one for
    // each challenge message sent by the ACS and each response sent by the SDK.
    @MaxLength(length = 3) val acsCounterAtoS: String? = null,

    // msgType = CRes: Required = R Format/Value = 00000000-0000-0000-0000-000000000000
    // max. 36
    // ACS Transaction ID
    // Universally unique ID for the transaction assigned by the ACS to identify a single
    // transaction.
    @UUID val acsTransID: String,

    // msgType = CRes: Required = C Format/Value = S: max. 100,000
    // C: Required when ACS UI Type for the transaction equals 08,09,10, 81, 82, 83, or
    // 84.In BRW,Not Present for 01,02,03,04,05, or 06.
    //
    // ACS HTML
    // HTML provided for the OOB switch to native application flow. Only applicable for
    // ACS UI Type = 84 and transStatus = D.
    @NotEmpty val acsHTML: String? = null,

    @NotEmpty val acsHTMLRefresh: String? = null,

    // msgType = CRes: Required = R Format/Value = S 2 numeric characters
    val acsUiType: ACSUiType? = null,

    // msgType = CRes: Required = O MaxLength = V 256
    // ACS Additional Info
    // Summary of the reason the ACS is seeking additional information is provided to
    // the consumer.
    val challengeAddInfo: String? = null,

    // msgType = CRes: Required = R MaxLength = S 2 characters
    // Challenge That Has Been Completed
    val challengeCompletionInd: ChallengeCompletionIndicator,

    // msgType = CRes: Required = O MaxLength = S 45 characters
    // Challenge Information Header
    // Provides optional text to the cardholder in the form of a heading
    @MaxLength(length = 45) val challengeInfoHeader: String? = null,

    // msgType = CRes: Required = O MaxLength = S 45 characters
    // Challenge Information Label
    // Used by the ACS Label to identify type of data to be entered in Challenge
    // Information Text. For example, Card Number or Mobile Number.
    @MaxLength(length = 45) val challengeInfoLabel: String? = null,

    // msgType = CRes: Required = O MaxLength = S 350 characters
    // Challenge Information Text
    // Text provided by the ACS/Issuer to the Cardholder. For OOB, field may be empty.
    // <br> only supported for BRW. DS may remove HTML tags
    @MaxLength(length = 350) val challengeInfoText: String? = null,

    // msgType = CRes: Required = O MaxLength = S 1 character
    // Challenge Additional Code Indicator
    // Indicator to the SDK to display the OnScreen Information and Screen
    // information texts.
    val challengeInfoTextIndicator: ChallengeInfoTextIndicator? = null,

    // msgType = CRes: Required = C Format/Value = A
    // Attributes
    // Challenge Field Name: challengeSelectInfo element (1-99)
    // Mandatory/Optional: Required C conditional See 7.1 for details.
    // Field Type: Complex Data Type
    // Field Content: Text information requested by the ACS, displayed on the screen.
    // Attributes: See 7.1 for details
    // Note: If the ACS needs to send values to be shown on the popup(s) triggered from
    // onScreen information texts then those values should be sent in thischallengeSelectInfo
    // datatype element.
    @JsonProperty("challengeSelectInfo") val challengeSelectInfoList: List<ChallengeSelectInfo>? = null,

    // msgType = CRes: Required = O MaxLength = S 45 characters
    // Expand Information Label
    // Used by the ACS Label to identify type of data to be entered in Expansion
    // Information. For example, Card Number or Mobile Number.
    val expandInfoLabel: String? = null,

    // msgType = CRes: Required = O MaxLength = S 256 characters
    // Expand Information Text
    // Text provided by the ACS to the Cardholder to enter additional information.
    // <br> only supported for BRW. DS may remove HTML tags
    val expandInfoText: String? = null,

    // msgType = CRes: Required = C Format/Value = F
    // Attributes
    // ACS can optionally provide a single URL to an image associated with the
    // Issuer.
    // Challenge Field Name: Issuer Image
    // Mandatory/Optional: Conditional
    val issuerImage: ImageInfo? = null,

    // msgType = CRes: Required = O Size = F 1-10 occurrences
    @MaxItem(size = 10) val messageExtension: List<MessageExtension>? = null,

    // msgType = CRes: Required = O Format/Values = F
    // OOB App URL
    // This is the encoded data generated by the ACS to send to the 3DS Requestor
    // app. The SDK passes the value to the 3DS Requestor app consumption
    // unchanged.
    // Attributes
    // Challenge Field Name: oobAppURL
    // Tag: #244
    // Mandatory/Optional: Optional
    // Field Type: String
    // Attributes: This field is considered as JSON and must be either:
    // • Base64url Encoded
    // • URL Encoded
    // All SDKs are expected to unwrap the content and pass along in the
    // Custom Data field with the same name (#37). Third Party SDKs MUST have
    // this same behavior. This field must be Base64url or URL encoded to
    // prevent from JSON specific characters which are invalid in custom data
    // fields.
    val oobAppURL: String? = null,

    // msgType = CRes: Required = O MaxLength = S 45 characters
    // OOB App Label
    // Text identifying the button's purpose within the UI which will be displayed to
    // the Consumer. Button will launch the Consumers's banking app.
    @MaxLength(length = 45) val oobAppLabel: String? = null,

    // msgType = CRes: Required = R MaxLength = S 45 characters
    // OOB Continue Label
    // This parameter contains text identifying the Continue button. Button will
    // indicate to the ACS that the OOB authentication has completed.
    @MaxLength(length = 45) @NotEmpty val oobContinueLabel: String? = null,

    // msgType = CRes: Required = C Format/Value = F
    // Attributes
    // The DS can optionally provide a single URL to an image associated with the
    // payment system.
    // Challenge Field Name: Payment System Image
    // Mandatory/Optional: Conditional
    val psImage: ImageInfo? = null,

    // msgType = CRes: Required = C MaxLength = S 45 characters
    // Resend Information Label
    // Label for a button to request resending the authentication information. Text
    // SHALL not be empty if the ACS supports resending. Absent otherwise.
    @MaxLength(length = 45) val resendInformationLabel: String? = null,

    // msgType = CRes: Required = R Format/Value 00000000-0000-0000-0000-000000000000
    // max. 36
    //
    // SDK Transaction ID
    // Universally unique transaction identifier assigned by the SDK to identify a
    // single transaction. This field is decrypted by ACS and returned in the same
    // format
    @UUID val sdkTransID: String,

    // msgType = CRes: Required = R MaxLength = S 45 characters
    // Submit Authentication Label
    // Label for the button to submit the Authentication information. It is required
    // for text entry OTP.
    @NotEmpty val submitAuthenticationLabel: String? = null,

    // msgType = CRes: Required = C Format/Value = V 1-64
    // C: Required in ARes and CRes for AReq.messageVersion >= 2.2 if, and only
    // if,whiteListStatus received = 03.
    // Otherwise optional.fieldType=8
    // Cardholder Information Text
    // Text provided by the ACS/Issuer to Cardholder during a Whitelisting
    // transaction.
    @MaxLength(length = 64) val whitelistingInfoText: String? = null,

    // msgType = CRes: Required = C Format/Value = S 1 character
    // C: Required when the ACS requests the Consumer to confirm a transaction
    // Absent when ACS HTML is present
    // Transaction Status
    // Please refer to Table A.1 for values.
    val transStatus: TransactionStatus? = null,

    // msgType = CRes: Required = O MaxLength = S 45 characters
    // Why Information Label
    // Label for the link to learn more about why additional authentication is required.
    // The link (button) will launch a “dialog box” with text appearing in Why
    // Information Text.
    @MaxLength(length = 45) val whyInfoLabel: String? = null,

    // msgType = CRes: Required = O MaxLength = S 256 characters
    // Why Information Text
    // Text will be displayed when the link to Why Information Label is selected.
    // <br> only supported for BRW. DS may remove HTML tags
    @MaxLength(length = 256) val whyInfoText: String? = null
) : ThreeDSObject, Parcelable
