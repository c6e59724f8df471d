/*
 * Models a profile that Gson reads from JSON, with each field bound to a snake_case key through
 * @SerializedName. The nested Points, Rewards and Event objects, and each Event's
 * ProfileEventRewards list, are filled in the same pass. The class extends ErrorsResponse and
 * gives that type its own "errors" map through getErrors, so one object carries both profile data
 * and any error messages keyed by field. Every class here writes equals, hashCode and toString out
 * by hand over its fields, so parsed responses compare by content all the way down through the
 * nested lists.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every field has a default, so the class gets a no-argument constructor that Gson can use. Keys
 * missing from the JSON keep these defaults: null, or false for the two verified flags.
 */
class ProfileResponse: ErrorsResponse() {
  @SerializedName("uuid")
  var uuid: String? = null
  @SerializedName("first_name")
  var firstName: String? = null
  @SerializedName("last_name")
  var lastName: String? = null
  @SerializedName("full_name")
  var fullName: String? = null
  @SerializedName("email")
  var email: String? = null
  @SerializedName("zip")
  var zipCode: String? = null
  @SerializedName("address")
  var address: String? = null
  @SerializedName("address2")
  private var address2: String? = null
  @SerializedName("city")
  private var city: String? = null
  @SerializedName("state")
  var state: String? = null
  @SerializedName("phone")
  private var phoneNumber: String? = null
  @SerializedName("volunteer")
  var volunteer: Boolean? = null
  @SerializedName("platform")
  private var platform: String? = null
  @SerializedName("verified_email")
  private var verifiedEmail = false
  @SerializedName("verified_phone")
  private var verifiedPhone = false
  @SerializedName("metadata")
  var metadata: ProfileMetadata? = null
  @SerializedName("points")
  var points: Points? = null
  @SerializedName("rewards")
  var rewards: Rewards? = null
  @SerializedName("events")
  var events: List<Event>? = null
  /**
   * Holds the JSON "errors" object, where each key maps to a list of messages. It stays null when
   * the response has no such key.
   */
  @SerializedName("errors")
  private var errorsMap: Map<String, List<String>>? = null
  var responseCode: Int? = null
  /**
   * Returns errorsMap as the base type's errors, so code that holds an ErrorsResponse reads the
   * error lists parsed into this response.
   */
  override fun getErrors() = errorsMap

  /**
   * Holds point totals as whole numbers; a key missing from the JSON leaves its value at 0.
   */
  class Points {
    @SerializedName("current")
    var current: Long = 0
    @SerializedName("alltime")
    var allTime: Long = 0
    @SerializedName("pending")
    private var pending: Long = 0

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Points) return false

      if (current != other.current) return false
      if (allTime != other.allTime) return false
      if (pending != other.pending) return false

      return true
    }

    /**
     * Long.hashCode folds the high 32 bits into the low 32, so small values hash to themselves.
     * With current=2, allTime=5 and pending=1 this gives 2, then 31*2+5=67, then 31*67+1=2078.
     */
    override fun hashCode(): Int {
      var result = current.hashCode()
      result = 31 * result + allTime.hashCode()
      result = 31 * result + pending.hashCode()
      return result
    }


    override fun toString(): String {
      return "Points(current=$current, allTime=$allTime, pending=$pending)"
    }
  }

  /**
   * Holds three reward flags, each false unless the JSON sets it to true.
   */
  class Rewards {
    @SerializedName("vip_upgrade")
    var vipUpgrade = false
    @SerializedName("gift_card")
    var giftCard = false
    @SerializedName("picture_with_potus")
    var pictureWithPotus = false

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Rewards) return false

      if (vipUpgrade != other.vipUpgrade) return false
      if (giftCard != other.giftCard) return false
      if (pictureWithPotus != other.pictureWithPotus) return false

      return true
    }

    // booleans hash as 1 / 0
    override fun hashCode(): Int {
      // For true, false, true the steps give 1, then 31*1+0=31, then 31*31+1=962. Because each
      // flag's position counts, swapping two values changes the hash.
      var result = if (vipUpgrade) 1 else 0
      result = 31 * result + (if (giftCard) 1 else 0)
      result = 31 * result + (if (pictureWithPotus) 1 else 0)
      return result
    }


    override fun toString(): String {
      return "Rewards(vipUpgrade=$vipUpgrade, giftCard=$giftCard, pictureWithPotus=$pictureWithPotus)"
    }
  }

  /**
   * One entry of the profile's events list. signupUuid, rewards and the two status flags are
   * private, so only equals, hashCode and toString read them.
   */
  class Event {
    @SerializedName("event_uuid")
    var eventUuid: String? = null
    @SerializedName("signup_uuid")
    private var signupUuid: String? = null
    @SerializedName("checked_in")
    var checkedIn = false
    @SerializedName("rewards")
    private var rewards: List<ProfileEventRewards>? = null
    @SerializedName("rewards_available")
    var rewardsAvailable: List<String>? = null
    @SerializedName("vip_requested")
    var vipRequested = false
    @SerializedName("vip_status")
    private var vipStatus = false
    @SerializedName("picture_with_potus_requested")
    var pictureWithPotusRequested = false
    @SerializedName("picture_with_potus_status")
    private var pictureWithPotusStatus = false
    @SerializedName("event_name")
    var eventName: String? = null
    @SerializedName("event_date")
    var eventDate: Date? = null
    @SerializedName("barcode")
    var barcode: String? = null
    @SerializedName("ticket_color")
    var ticketColor: String? = null
    @SerializedName("category")
    var category: String? = null

    /**
     * One entry of an event's private rewards list. All of its fields are private, so here it only
     * affects Event's equality, hash and text form.
     */
    class ProfileEventRewards {
      @SerializedName("points")
      private var points: Int = 0
      @SerializedName("reward")
      private var reward: String? = null
      @SerializedName("date")
      private var date: Date? = null
      @SerializedName("approved_at")
      private var approvedAt: Date? = null
      @SerializedName("pending")
      private var pending: Boolean = false

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileEventRewards) return false

        if (points != other.points) return false
        if (reward != other.reward) return false
        // Date equality compares the millisecond instant, so two Date objects for the same moment
        // are equal.
        if (date != other.date) return false
        if (approvedAt != other.approvedAt) return false
        if (pending != other.pending) return false

        return true
      }

      override fun hashCode(): Int {
        // The Int points value seeds the hash unchanged, and each null String or Date adds 0 at
        // its step.
        var result = points
        result = 31 * result + (reward?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (approvedAt?.hashCode() ?: 0)
        result = 31 * result + (if (pending) 1 else 0)
        return result
      }

      override fun toString(): String {
        return "ProfileEventRewards(points=$points, reward=$reward, date=$date, approvedAt=$approvedAt, pending=$pending)"
      }
    }

    /**
     * These live in the companion, so code can use them as Event.CATEGORY_RALLY and so on without
     * an instance. Being const val, each string is inlined where it is used.
     */
    companion object {
      const val CATEGORY_RALLY = "rallies"
      const val CATEGORY_COALITION = "coalitions"
      const val CATEGORY_POLITICAL = "political"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Event) return false

      if (eventUuid != other.eventUuid) return false
      if (signupUuid != other.signupUuid) return false
      if (checkedIn != other.checkedIn) return false
      // List equality goes element by element in order and uses ProfileEventRewards.equals. The
      // same rewards in a different order make two events unequal.
      if (rewards != other.rewards) return false
      if (rewardsAvailable != other.rewardsAvailable) return false
      if (vipRequested != other.vipRequested) return false
      if (vipStatus != other.vipStatus) return false
      if (pictureWithPotusRequested != other.pictureWithPotusRequested) return false
      if (pictureWithPotusStatus != other.pictureWithPotusStatus) return false
      if (eventName != other.eventName) return false
      if (eventDate != other.eventDate) return false
      if (barcode != other.barcode) return false
      if (ticketColor != other.ticketColor) return false
      if (category != other.category) return false

      return true
    }

    /**
     * Uses the same 31-multiplier chain as the other classes, where nulls add 0 and flags add 1 or
     * 0. It reads exactly the fields that equals compares, so equal events always hash alike.
     */
    override fun hashCode(): Int {
      var result = eventUuid?.hashCode() ?: 0
      result = 31 * result + (signupUuid?.hashCode() ?: 0)
      result = 31 * result + (if (checkedIn) 1 else 0)
      result = 31 * result + (rewards?.hashCode() ?: 0)
      result = 31 * result + (rewardsAvailable?.hashCode() ?: 0)
      result = 31 * result + (if (vipRequested) 1 else 0)
      result = 31 * result + (if (vipStatus) 1 else 0)
      result = 31 * result + (if (pictureWithPotusRequested) 1 else 0)
      result = 31 * result + (if (pictureWithPotusStatus) 1 else 0)
      result = 31 * result + (eventName?.hashCode() ?: 0)
      result = 31 * result + (eventDate?.hashCode() ?: 0)
      result = 31 * result + (barcode?.hashCode() ?: 0)
      result = 31 * result + (ticketColor?.hashCode() ?: 0)
      result = 31 * result + (category?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "Event(eventUuid=$eventUuid, signupUuid=$signupUuid, checkedIn=$checkedIn, rewards=$rewards, rewardsAvailable=$rewardsAvailable, vipRequested=$vipRequested, vipStatus=$vipStatus, pictureWithPotusRequested=$pictureWithPotusRequested, pictureWithPotusStatus=$pictureWithPotusStatus, eventName=$eventName, eventDate=$eventDate, barcode=$barcode, ticketColor=$ticketColor, category=$category)"
    }
  }

  /**
   * Compares every field, including the private ones and responseCode. Nested values use their own
   * equals, so points, rewards and events compare by content rather than by identity.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProfileResponse) return false

    if (uuid != other.uuid) return false
    if (firstName != other.firstName) return false
    if (lastName != other.lastName) return false
    if (fullName != other.fullName) return false
    if (email != other.email) return false
    if (zipCode != other.zipCode) return false
    if (address != other.address) return false
    if (address2 != other.address2) return false
    if (city != other.city) return false
    if (state != other.state) return false
    if (phoneNumber != other.phoneNumber) return false
    if (volunteer != other.volunteer) return false
    if (platform != other.platform) return false
    if (verifiedEmail != other.verifiedEmail) return false
    if (verifiedPhone != other.verifiedPhone) return false
    if (metadata != other.metadata) return false
    if (points != other.points) return false
    if (rewards != other.rewards) return false
    // Both events lists must have the same size, and their elements must match pairwise in the
    // same order.
    if (events != other.events) return false
    // Map equality ignores the order of entries, but each key's message list must match in order.
    if (errors != other.errors) return false
    if (responseCode != other.responseCode) return false

    return true
  }

  /**
   * Hashes the same fields that equals compares, in the same order, so equal responses give equal
   * hashes.
   */
  override fun hashCode(): Int {
    var result = uuid?.hashCode() ?: 0
    result = 31 * result + (firstName?.hashCode() ?: 0)
    result = 31 * result + (lastName?.hashCode() ?: 0)
    result = 31 * result + (fullName?.hashCode() ?: 0)
    result = 31 * result + (email?.hashCode() ?: 0)
    result = 31 * result + (zipCode?.hashCode() ?: 0)
    result = 31 * result + (address?.hashCode() ?: 0)
    result = 31 * result + (address2?.hashCode() ?: 0)
    result = 31 * result + (city?.hashCode() ?: 0)
    result = 31 * result + (state?.hashCode() ?: 0)
    result = 31 * result + (phoneNumber?.hashCode() ?: 0)
    // volunteer is a nullable Boolean, so it hashes through Boolean.hashCode, which gives 1231 for
    // true and 1237 for false. This differs from the 1 or 0 used for the non-null verified flags.
    result = 31 * result + (volunteer?.hashCode() ?: 0)
    result = 31 * result + (platform?.hashCode() ?: 0)
    result = 31 * result + (if (verifiedEmail) 1 else 0)
    result = 31 * result + (if (verifiedPhone) 1 else 0)
    result = 31 * result + (metadata?.hashCode() ?: 0)
    result = 31 * result + (points?.hashCode() ?: 0)
    result = 31 * result + (rewards?.hashCode() ?: 0)
    result = 31 * result + (events?.hashCode() ?: 0)
    result = 31 * result + (errors?.hashCode() ?: 0)
    result = 31 * result + (responseCode?.hashCode() ?: 0)
    return result
  }

  /**
   * Prints every field, including the private ones and the errors map.
   */
  override fun toString(): String {
    return "ProfileResponse(uuid=$uuid, firstName=$firstName, lastName=$lastName, fullName=$fullName, email=$email, zipCode=$zipCode, address=$address, address2=$address2, city=$city, state=$state, phoneNumber=$phoneNumber, volunteer=$volunteer, platform=$platform, verifiedEmail=$verifiedEmail, verifiedPhone=$verifiedPhone, metadata=$metadata, points=$points, rewards=$rewards, events=$events, errors=$errors, responseCode=$responseCode)"
  }
}
