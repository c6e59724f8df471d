/*
 * Holds six profile values that Gson writes as JSON under snake_case keys, with equals, hashCode
 * and toString based on those values. Every field is a private constructor val, so once the object
 * is built only serialization and these three methods read it.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

class ProfileUpdateBody(
  @SerializedName("first_name")
  private val firstName: String,
  @SerializedName("last_name")
  private val lastName: String,
  @SerializedName("address")
  private val address: String?,
  @SerializedName("zip")
  private val zipCode: String,
  @SerializedName("email")
  private val email: String,
  @SerializedName("metadata")
  private val metadata: ProfileMetadata
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProfileUpdateBody) return false

    if (firstName != other.firstName) return false
    if (lastName != other.lastName) return false
    if (address != other.address) return false
    if (zipCode != other.zipCode) return false
    if (email != other.email) return false
    if (metadata != other.metadata) return false

    return true
  }

  /**
   * When address is null, that step multiplies the running value by 31 and adds 0, so the later
   * fields still shift the result.
   */
  override fun hashCode(): Int {
    var result = firstName.hashCode()
    result = 31 * result + lastName.hashCode()
    result = 31 * result + (address?.hashCode() ?: 0)
    result = 31 * result + zipCode.hashCode()
    result = 31 * result + email.hashCode()
    result = 31 * result + metadata.hashCode()
    return result
  }

  override fun toString(): String {
    return "ProfileUpdateBody(firstName=$firstName, lastName=$lastName, address=$address, zipCode=$zipCode, email=$email, metadata=$metadata)"
  }
}
