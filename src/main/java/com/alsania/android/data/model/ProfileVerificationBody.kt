/*
 * Holds a phone number, a code, a platform tag, a resend count and a ProfileAnalytics object that
 * Gson writes as JSON, with equality by value. platform defaults to "android" and resendNumber to
 * 0. Because metadata comes after those defaults and has no default of its own, a caller who
 * leaves them out must pass metadata by name.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

class ProfileVerificationBody(
  @SerializedName("phone")
  private val phoneNumber: String,
  @SerializedName("code")
  private val verificationCode: String,
  @SerializedName("platform")
  private val platform: String = "android",
  @SerializedName("resend_number")
  private val resendNumber: Int = 0,
  @SerializedName("metadata")
  private val metadata: ProfileAnalytics
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProfileVerificationBody) return false

    if (phoneNumber != other.phoneNumber) return false
    if (verificationCode != other.verificationCode) return false
    if (platform != other.platform) return false
    if (resendNumber != other.resendNumber) return false
    if (metadata != other.metadata) return false

    return true
  }

  override fun hashCode(): Int {
    var result = phoneNumber.hashCode()
    result = 31 * result + verificationCode.hashCode()
    result = 31 * result + platform.hashCode()
    // The Int is added unchanged, so with resendNumber=2 this step computes 31*result+2.
    result = 31 * result + resendNumber
    result = 31 * result + metadata.hashCode()
    return result
  }

  override fun toString(): String {
    return "ProfileVerificationBody(phoneNumber=$phoneNumber, verificationCode=$verificationCode, platform=$platform, resendNumber=$resendNumber, metadata=$metadata)"
  }
}
