/*
 * Holds one risk-assessment search result with its nested ratings, attachments, action items and
 * hazards, as read from JSON by Gson using the SerializedName keys. Each class implements
 * Parcelable by hand: writeToParcel writes the fields in a fixed order, and the matching Creator
 * reads them back in exactly that order. Any field added, removed or reordered must be changed in
 * both places at once. Lists go out as an Int size followed by the elements, and each nested
 * element is written by its own writeToParcel and read back by its own CREATOR.
 */
package com.quarivo.mobilepro.data.riskassessment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * JSAID has no SerializedName, so Gson matches the JSON key spelled exactly JSAID; every other
 * field uses its annotated key.
 */
data class SearchResultEntity(
    @SerializedName("Id") val id: Long,
    val JSAID: String,
    @SerializedName("Title") val title: String,
    @SerializedName("Departments") val departments: ArrayList<Long>,
    @SerializedName("AssessmentDate") val assessmentDate: Date,
    @SerializedName("Description") val description: String,
    @SerializedName("AssessmentStatus") val assessmentStatus: Long,
    @SerializedName("WorkFlowStatus") val workFlowStatus: String,
    @SerializedName("Attachments") val attachments: ArrayList<Attachment>,
    @SerializedName("ResidualHazardsRatings") val residualHazardsRatings: ArrayList<ResidualHazardsRating>,
    @SerializedName("AssessmentRatings") val assessmentRatings: ArrayList<AssessmentRating>,
    @SerializedName("ActionItems") val actionItems: ArrayList<ActionItem>,
    @SerializedName("Hazards") val hazards: ArrayList<Hazard>,
) : Parcelable {

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which is where Android looks for a
         * Parcelable's creator; without it Kotlin would put the value behind a Companion getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SearchResultEntity> = Creator()
    }

    class Creator : Parcelable.Creator<SearchResultEntity> {
        /**
         * Reads fields in the same order writeToParcel wrote them. Each list starts with its Int
         * size: departments [3, 7] arrives as 2, 3, 7, so the loop runs twice and adds 3 then 7. A
         * null string or date in the parcel fails the !! or the cast and throws.
         */
        override fun createFromParcel(parcel: Parcel): SearchResultEntity {
            // Each list is written as its size followed by its elements
            return SearchResultEntity(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let { size -> ArrayList<Long>(size).apply { for (i in 0 until size) add(parcel.readLong()) } },
                parcel.readSerializable() as Date,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt().let { size -> ArrayList<Attachment>(size).apply { for (i in 0 until size) add(Attachment.CREATOR.createFromParcel(parcel)) } },
                parcel.readInt().let { size -> ArrayList<ResidualHazardsRating>(size).apply { for (i in 0 until size) add(ResidualHazardsRating.CREATOR.createFromParcel(parcel)) } },
                parcel.readInt().let { size -> ArrayList<AssessmentRating>(size).apply { for (i in 0 until size) add(AssessmentRating.CREATOR.createFromParcel(parcel)) } },
                parcel.readInt().let { size -> ArrayList<ActionItem>(size).apply { for (i in 0 until size) add(ActionItem.CREATOR.createFromParcel(parcel)) } },
                parcel.readInt().let { size -> ArrayList<Hazard>(size).apply { for (i in 0 until size) add(Hazard.CREATOR.createFromParcel(parcel)) } }
            )
        }

        /**
         * Gives Parcel a typed array of the requested length with every slot null, for reading
         * arrays of this class.
         */
        override fun newArray(size: Int): Array<SearchResultEntity?> = arrayOfNulls(size)
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * dest.run makes dest the receiver, so the bare write calls all go to dest, and flags is
     * passed unchanged to every nested writeToParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeLong(id)
            writeString(JSAID)
            writeString(title)
            // The count must come before the elements, since the reader uses it to know how many
            // longs to take before the date.
            writeInt(departments.size)
            departments.forEach { writeLong(it) }
            // The Date goes through Java serialization, and the reader casts it back with
            // readSerializable.
            writeSerializable(assessmentDate)
            writeString(description)
            writeLong(assessmentStatus)
            writeString(workFlowStatus)
            writeInt(attachments.size)
            // Nested elements are written inline with no marker of their own, so the reader must
            // call Attachment's creator exactly size times to stay aligned.
            attachments.forEach { it.writeToParcel(dest, flags) }
            writeInt(residualHazardsRatings.size)
            residualHazardsRatings.forEach { it.writeToParcel(dest, flags) }
            writeInt(assessmentRatings.size)
            assessmentRatings.forEach { it.writeToParcel(dest, flags) }
            writeInt(actionItems.size)
            actionItems.forEach { it.writeToParcel(dest, flags) }
            writeInt(hazards.size)
            // Hazards are written last, matching the last list the Creator reads.
            hazards.forEach { it.writeToParcel(dest, flags) }
        }
    }

    /**
     * score is the only var in the file, so it can be changed after parsing; as a data class
     * property it still counts in equals and hashCode.
     */
    data class AssessmentRating(
        @SerializedName("JsaId") val jsaId: Long,
        @SerializedName("Id") val id: Long,
        @SerializedName("Score") var score: String,
        @SerializedName("CreatedDate") val createdDate: Date,
        @SerializedName("RiskLevelId") val riskLevelId: Long
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AssessmentRating> = Creator()
        }

        class Creator : Parcelable.Creator<AssessmentRating> {
            /**
             * Reads two longs, a string, a serialized Date and a long, mirroring the write order
             * below.
             */
            override fun createFromParcel(parcel: Parcel): AssessmentRating =
                AssessmentRating(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readSerializable() as Date,
                    parcel.readLong()
                )

            override fun newArray(size: Int): Array<AssessmentRating?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0
        /**
         * The order here must stay jsaId, id, score, createdDate, riskLevelId to match the
         * Creator.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeLong(jsaId)
                writeLong(id)
                writeString(score)
                writeSerializable(createdDate)
                writeLong(riskLevelId)
            }
        }
    }

    /**
     * Holds only three longs, so its parcel form is a fixed 24 bytes of long data with no size
     * prefix.
     */
    data class ResidualHazardsRating(
        @SerializedName("JsaId") val jsaId: Long,
        @SerializedName("Count") val count: Long,
        @SerializedName("RiskLevelId") val riskLevelId: Long
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ResidualHazardsRating> = Creator()
        }

        class Creator : Parcelable.Creator<ResidualHazardsRating> {
            /**
             * Reads jsaId, count and riskLevelId in that order; swapping two writes would silently
             * swap the values, because all three have the same type.
             */
            override fun createFromParcel(parcel: Parcel): ResidualHazardsRating =
                ResidualHazardsRating(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong()
                )

            override fun newArray(size: Int): Array<ResidualHazardsRating?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeLong(jsaId)
                writeLong(count)
                writeLong(riskLevelId)
            }
        }
    }

    /**
     * Parcels three longs and five strings; the order mixes types, so a mismatch between read and
     * write would misread bytes rather than swap values.
     */
    data class Attachment(
        @SerializedName("Id") val id: Long,
        @SerializedName("JsaId") val jsaId: Long,
        @SerializedName("Title") val title: String,
        @SerializedName("SourceType") val sourceType: String,
        @SerializedName("SourceId") val sourceId: Long,
        @SerializedName("Uid") val uid: String,
        @SerializedName("Name") val name: String,
        @SerializedName("FileType") val fileType: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Attachment> = Creator()
        }

        class Creator : Parcelable.Creator<Attachment> {
            /**
             * The read order here is the same as the write order below; any string written as null
             * makes the !! throw.
             */
            override fun createFromParcel(parcel: Parcel): Attachment =
                Attachment(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )

            override fun newArray(size: Int): Array<Attachment?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeLong(id)
                writeLong(jsaId)
                writeString(title)
                writeString(sourceType)
                writeLong(sourceId)
                writeString(uid)
                writeString(name)
                writeString(fileType)
            }
        }
    }

    /**
     * dueDate is kept as a String, unlike the Date fields elsewhere, so it is parcelled with
     * writeString and stays exactly as the JSON supplied it.
     */
    data class ActionItem(
        @SerializedName("JsaId") val jsaId: Long,
        @SerializedName("Id") val id: Long,
        @SerializedName("Title") val title: String,
        @SerializedName("DueDate") val dueDate: String,
        @SerializedName("StatusId") val statusId: Long,
        @SerializedName("Description") val description: String
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ActionItem> = Creator()
        }

        class Creator : Parcelable.Creator<ActionItem> {
            /**
             * Reads jsaId, id, title, dueDate, statusId and description, matching writeToParcel
             * field for field.
             */
            override fun createFromParcel(parcel: Parcel): ActionItem =
                ActionItem(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!
                )

            override fun newArray(size: Int): Array<ActionItem?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeLong(jsaId)
                writeLong(id)
                writeString(title)
                writeString(dueDate)
                writeLong(statusId)
                writeString(description)
            }
        }
    }

    /**
     * The smallest nested type: two longs and two strings, written and read in declaration order.
     */
    data class Hazard(
        @SerializedName("JsaId") val jsaId: Long,
        @SerializedName("Id") val id: Long,
        @SerializedName("Title") val title: String,
        @SerializedName("Description") val description: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Hazard> = Creator()
        }

        class Creator : Parcelable.Creator<Hazard> {
            override fun createFromParcel(parcel: Parcel): Hazard =
                Hazard(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!
                )

            override fun newArray(size: Int): Array<Hazard?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        /**
         * This is the last record in the outer parcel, since hazards come last in
         * SearchResultEntity's writeToParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeLong(jsaId)
                writeLong(id)
                writeString(title)
                writeString(description)
            }
        }
    }
}
