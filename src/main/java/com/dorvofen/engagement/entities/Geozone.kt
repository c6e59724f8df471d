/*
 * Immutable zone given by a latitude/longitude point and a radius, with monitored and inside
 * flags, allowed event types and tags, made parcelable by PaperParcel. Instances come from the
 * primary constructor or from Builder. builder() starts from defaults and toBuilder() starts from
 * an existing zone. Chained setters then change values, and build() passes the builder to a
 * private constructor that reads its getters in field order. Changing one field therefore means
 * calling toBuilder(), then a setter, then build().
 */
package com.dorvofen.engagement.entities

import android.os.Parcelable
import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class Geozone(
    @JvmField
    val id: Long,
    @JvmField
    val name: String,
    @JvmField
    val latitude: Double,
    @JvmField
    val longitude: Double,
    @JvmField
    val radius: Float,
    @JvmField
    val type: String?,
    @JvmField
    val locationCode: String?,
    @JvmField
    val isMonitored: Boolean,
    @JvmField
    val isInside: Boolean,
    @JvmField
    val validEventTypes: List<EventType>?,
    @JvmField
    val tags: List<String>?
) : PaperParcelable {

    /**
     * Reads every builder getter in the primary constructor's parameter order, so a new field
     * needs a builder field, getter, setter and copy-constructor line as well.
     */
    private constructor(builder: Builder) : this(
        builder.getId(),
        builder.getName(),
        builder.getLatitude(),
        builder.getLongitude(),
        builder.getRadius(),
        builder.getType(),
        builder.getLocationCode(),
        builder.isMonitored(),
        builder.isInside(),
        builder.getValidEventTypes(),
        builder.getTags()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geozone> = PaperParcelGeozone.CREATOR

        // @JvmStatic lets Java callers write Geozone.builder() without going through Companion.
        @JvmStatic fun builder() = Builder()
    }

    /**
     * geofenceId, currentlyInside and zoneName are read-only aliases of id, isInside and name.
     */
    val geofenceId: Long
        get() = this.id

    val currentlyInside: Boolean
        get() = this.isInside

    val zoneName: String
        get() = this.name

    fun toBuilder(): Builder {
        return Builder(this)
    }

    @SuppressWarnings("unused")
    class Builder {
        /**
         * Defaults used by builder(): zero id, coordinates and radius, empty name, both flags
         * false, and null location code, event types and tags.
         */
        private var id: Long = 0
        private var name = ""
        private var latitude: Double = 0.0
        private var longitude: Double = 0.0
        private var radius: Float = 0f
        /**
         * Type defaults to an empty string rather than null, so a zone built without setType
         * differs from one built after setType(null).
         */
        private var type: String? = ""
        private var locationCode: String? = null
        private var isMonitored: Boolean = false
        private var isInside: Boolean = false
        private var validEventTypes: List<EventType>? = null
        private var tags: List<String>? = null

        constructor()

        /**
         * Copies all eleven fields, so building an untouched copy yields a Geozone equal to the
         * source.
         */
        constructor(geozone: Geozone) {
            this.id = geozone.id
            this.name = geozone.name
            this.latitude = geozone.latitude
            this.longitude = geozone.longitude
            this.radius = geozone.radius
            this.type = geozone.type
            this.locationCode = geozone.locationCode
            this.isMonitored = geozone.isMonitored
            this.isInside = geozone.isInside
            // Assigns the list references, so the builder and the source zone hold the same
            // validEventTypes and tags objects.
            this.validEventTypes = geozone.validEventTypes
            this.tags = geozone.tags
        }

        /**
         * Each setter returns this for chaining, e.g. builder().setId(5).setRadius(100f).build().
         */
        fun setLatitude(latitude: Double): Builder {
            this.latitude = latitude

            return this
        }

        fun setRadius(radius: Float): Builder {
            this.radius = radius

            return this
        }

        fun setId(id: Long): Builder {
            this.id = id

            return this
        }

        fun setLocationCode(locationCode: String?): Builder {
            this.locationCode = locationCode

            return this
        }

        fun setTags(tags: List<String>?): Builder {
            this.tags = tags

            return this
        }

        fun setInside(isInside: Boolean): Builder {
            this.isInside = isInside

            return this
        }

        /**
         * Each call creates a new Geozone from the current values, so one builder can produce
         * several zones.
         */
        fun build(): Geozone {
            return Geozone(this)
        }

        fun getId(): Long {
            return id
        }

        fun setLongitude(longitude: Double): Builder {
            this.longitude = longitude

            return this
        }

        fun setName(name: String): Builder {
            this.name = name

            return this
        }

        fun setValidEventTypes(validEventTypes: List<EventType>?): Builder {
            this.validEventTypes = validEventTypes

            return this
        }

        fun setMonitored(isMonitored: Boolean): Builder {
            this.isMonitored = isMonitored

            return this
        }

        fun setType(type: String?): Builder {
            this.type = type

            return this
        }

        fun getLatitude(): Double {
            return latitude
        }

        fun getLocationCode(): String? {
            return locationCode
        }

        fun getLongitude(): Double {
            return longitude
        }

        fun getName(): String {
            return name
        }

        fun getRadius(): Float {
            return radius
        }

        fun getTags(): List<String>? {
            return tags
        }

        fun getType(): String? {
            return type
        }

        fun getValidEventTypes(): List<EventType>? {
            return validEventTypes
        }

        fun isInside(): Boolean {
            return isInside
        }

        fun isMonitored(): Boolean {
            return isMonitored
        }
    }
}
