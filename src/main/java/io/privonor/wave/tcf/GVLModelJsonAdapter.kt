/*
 * Converts a GVLModel to and from a JSON object, handing each field's value to a nested adapter
 * taken from the Moshi instance when this adapter is built. fromJson walks the object's keys once
 * and matches each one against the options table by position. It stores each decoded value in a
 * local, and only after the closing brace does it check that every required field was seen before
 * it builds the model. toJson writes all eleven keys in a fixed order, whatever their values. All
 * adapter fields are vals set at construction, so one instance keeps no state between calls.
 */
package io.privonor.wave.tcf

import io.privonor.wave.JsonAdapter
import io.privonor.wave.JsonReader
import io.privonor.wave.JsonWriter
import io.privonor.wave.Moshi
import io.privonor.wave.Types
import io.privonor.wave.Util
import java.util.Date

/**
 * JSON adapter for [GVLModel].
 */
class GVLModelJsonAdapter(moshi: Moshi) : JsonAdapter<GVLModel>() {

    /**
     * Key table for selectName. A name's position here is its branch number in fromJson's when, so
     * inserting or reordering a name means renumbering those branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "gvlSpecificationVersion",
        "vendorListVersion",
        "tcfPolicyVersion",
        "lastUpdated",
        "purposes",
        "specialPurposes",
        "features",
        "specialFeatures",
        "stacks",
        "dataCategories",
        "vendors",
    )

    /**
     * One Int adapter serves all three version fields. The third argument names
     * gvlSpecificationVersion, but vendorListVersion and tcfPolicyVersion are read and written
     * through this same adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "gvlSpecificationVersion"
    )

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(
        Date::class.java,
        emptySet(),
        "lastUpdated",
    )

    /**
     * Same map type as detailMapAdapter, but used only for purposes, the one detail map whose JSON
     * null is rejected.
     */
    private val purposesAdapter: JsonAdapter<Map<String, GVLDetailModel>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            GVLDetailModel::class.java
        ),
        emptySet(),
        "purposes",
    )

    /**
     * Shared by specialPurposes, features and specialFeatures. Each of these may decode to null
     * and is kept as null, unlike purposes.
     */
    private val detailMapAdapter: JsonAdapter<Map<String, GVLDetailModel>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            GVLDetailModel::class.java
        ),
        emptySet(),
        "specialPurposes",
    )

    private val stacksAdapter: JsonAdapter<Map<String, Stack>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Stack::class.java),
        emptySet(),
        "stacks",
    )

    private val dataCategoriesAdapter: JsonAdapter<Map<String, DataCategory>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            DataCategory::class.java
        ),
        emptySet(),
        "dataCategories",
    )

    private val vendorsAdapter: JsonAdapter<Map<String, Vendor>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Vendor::class.java),
        emptySet(),
        "vendors",
    )

    /**
     * Reads one JSON object into a GVLModel. Each local starts null and also serves as a
     * seen-flag. A required key that is present with a JSON null throws unexpectedNull at once,
     * while a key that never appears is caught by the missingProperty checks after endObject. If a
     * key repeats, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): GVLModel {
        reader.beginObject()
        var gvlSpecificationVersion: Int? = null
        var vendorListVersion: Int? = null
        var tcfPolicyVersion: Int? = null
        var lastUpdated: Date? = null
        var purposes: Map<String, GVLDetailModel>? = null
        var specialPurposes: Map<String, GVLDetailModel>? = null
        var features: Map<String, GVLDetailModel>? = null
        var specialFeatures: Map<String, GVLDetailModel>? = null
        var stacks: Map<String, Stack>? = null
        var dataCategories: Map<String, DataCategory>? = null
        var vendors: Map<String, Vendor>? = null

        // Runs until the reader has no more names in the current object. selectName returns the
        // index of the matching option, or -1 for a name not in the table.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> gvlSpecificationVersion = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "gvlSpecificationVersion",
                        "gvlSpecificationVersion",
                        reader
                    )

                1 -> vendorListVersion = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "vendorListVersion",
                        "vendorListVersion",
                        reader
                    )

                2 -> tcfPolicyVersion = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "tcfPolicyVersion",
                        "tcfPolicyVersion",
                        reader
                    )

                3 -> lastUpdated = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "lastUpdated",
                    "lastUpdated",
                    reader
                )

                4 -> purposes = purposesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "purposes",
                    "purposes",
                    reader
                )

                // No null check here: a JSON null or an absent key leaves specialPurposes null in
                // the model. The same holds for features, specialFeatures and dataCategories
                // below.
                5 -> specialPurposes = detailMapAdapter.fromJson(reader)

                6 -> features = detailMapAdapter.fromJson(reader)

                7 -> specialFeatures = detailMapAdapter.fromJson(reader)

                8 -> stacks = stacksAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "stacks",
                    "stacks",
                    reader
                )

                9 -> dataCategories = dataCategoriesAdapter.fromJson(reader)

                10 -> vendors = vendorsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "vendors",
                    "vendors",
                    reader
                )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the required-field checks below run only on a fully read
        // object.
        reader.endObject()
        // The checks run in declaration order, so when several keys are absent, the first one
        // listed (gvlSpecificationVersion) is the one reported.
        if (gvlSpecificationVersion == null) throw Util.missingProperty(
            "gvlSpecificationVersion",
            "gvlSpecificationVersion",
            reader
        )
        if (vendorListVersion == null) throw Util.missingProperty(
            "vendorListVersion",
            "vendorListVersion",
            reader
        )
        if (tcfPolicyVersion == null) throw Util.missingProperty(
            "tcfPolicyVersion",
            "tcfPolicyVersion",
            reader
        )
        if (lastUpdated == null) throw Util.missingProperty("lastUpdated", "lastUpdated", reader)
        if (purposes == null) throw Util.missingProperty("purposes", "purposes", reader)
        if (stacks == null) throw Util.missingProperty("stacks", "stacks", reader)
        if (vendors == null) throw Util.missingProperty("vendors", "vendors", reader)
        // The checks above have smart-cast each required local to non-null. The four optional maps
        // are passed as read and may be null.
        return GVLModel(
            gvlSpecificationVersion = gvlSpecificationVersion,
            vendorListVersion = vendorListVersion,
            tcfPolicyVersion = tcfPolicyVersion,
            lastUpdated = lastUpdated,
            purposes = purposes,
            specialPurposes = specialPurposes,
            features = features,
            specialFeatures = specialFeatures,
            stacks = stacks,
            dataCategories = dataCategories,
            vendors = vendors,
        )
    }

    /**
     * Writes all eleven keys in declaration order, each through the same adapter that fromJson
     * uses for it, so the written key names match the ones read. Optional maps are handed to their
     * adapter as they are, null included.
     */
    override fun toJson(writer: JsonWriter, value: GVLModel?) {
        // A null model is rejected rather than written as JSON null. Callers that need null output
        // must wrap the adapter, as the message says.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("gvlSpecificationVersion")
        intAdapter.toJson(writer, value.gvlSpecificationVersion)
        writer.name("vendorListVersion")
        intAdapter.toJson(writer, value.vendorListVersion)
        writer.name("tcfPolicyVersion")
        intAdapter.toJson(writer, value.tcfPolicyVersion)
        writer.name("lastUpdated")
        dateAdapter.toJson(writer, value.lastUpdated)
        writer.name("purposes")
        purposesAdapter.toJson(writer, value.purposes)
        writer.name("specialPurposes")
        detailMapAdapter.toJson(writer, value.specialPurposes)
        writer.name("features")
        detailMapAdapter.toJson(writer, value.features)
        writer.name("specialFeatures")
        detailMapAdapter.toJson(writer, value.specialFeatures)
        writer.name("stacks")
        stacksAdapter.toJson(writer, value.stacks)
        writer.name("dataCategories")
        dataCategoriesAdapter.toJson(writer, value.dataCategories)
        writer.name("vendors")
        vendorsAdapter.toJson(writer, value.vendors)
        writer.endObject()
    }

    /**
     * Fixed label returned when the adapter is converted to a string.
     */
    override fun toString(): String = "GeneratedJsonAdapter(GVLModel)"
}
