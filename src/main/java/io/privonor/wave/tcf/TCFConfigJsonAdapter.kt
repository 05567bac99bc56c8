/*
 * Converts a TCFConfig to and from JSON with four required keys: two vendor maps, a description
 * string and the nested gvl object. fromJson reads the keys in any order and skips unknown ones. A
 * JSON null for any of the four fails at once, and a key never seen fails once the object is
 * closed. Each value is decoded by an adapter taken from the Moshi instance, so the vendor maps
 * and gvl go through whatever adapters it supplies for their types. toJson writes the four keys in
 * a fixed order.
 */
package io.privonor.wave.tcf

import io.privonor.wave.JsonAdapter
import io.privonor.wave.JsonReader
import io.privonor.wave.JsonWriter
import io.privonor.wave.Moshi
import io.privonor.wave.Types
import io.privonor.wave.Util

/**
 * JSON adapter for [TCFConfig].
 */
class TCFConfigJsonAdapter(moshi: Moshi) : JsonAdapter<TCFConfig>() {

    /**
     * Option positions map to the when branches in fromJson: 0 is additionalVendors through 3 for
     * gvl. Reordering these names means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "additionalVendors",
        "googleVendors",
        "optInScreenMainDescription",
        "gvl",
    )

    /**
     * A map keyed by string. Each entry's value is decoded by the adapter that Moshi supplies for
     * AdditionalVendor.
     */
    private val additionalVendorsAdapter: JsonAdapter<Map<String, AdditionalVendor>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            AdditionalVendor::class.java,
        ),
        emptySet(),
        "additionalVendors",
    )

    /**
     * A map keyed by string. Each entry's value goes through the adapter that Moshi supplies for
     * GoogleVendor.
     */
    private val googleVendorsAdapter: JsonAdapter<Map<String, GoogleVendor>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            GoogleVendor::class.java,
        ),
        emptySet(),
        "googleVendors",
    )

    /**
     * Used only for optInScreenMainDescription, in both directions.
     */
    private val descriptionAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "optInScreenMainDescription",
    )

    /**
     * The nested gvl object is handled by whatever adapter moshi supplies for GVLModel.
     */
    private val gvlAdapter: JsonAdapter<GVLModel> = moshi.adapter(
        GVLModel::class.java,
        emptySet(),
        "gvl",
    )

    /**
     * Builds a TCFConfig only when all four keys were present with non-null values. If a key
     * appears twice, the later value wins.
     */
    override fun fromJson(reader: JsonReader): TCFConfig {
        reader.beginObject()
        var additionalVendors: Map<String, AdditionalVendor>? = null
        var googleVendors: Map<String, GoogleVendor>? = null
        var optInScreenMainDescription: String? = null
        var gvl: GVLModel? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once instead of waiting for the missing-key check
                // after the loop.
                0 -> additionalVendors = additionalVendorsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("additionalVendors", "additionalVendors", reader)

                1 -> googleVendors = googleVendorsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("googleVendors", "googleVendors", reader)

                2 -> optInScreenMainDescription = descriptionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "optInScreenMainDescription",
                        "optInScreenMainDescription",
                        reader,
                    )

                // The whole nested gvl object is consumed by gvlAdapter before the loop moves on
                // to the next key.
                3 -> gvl = gvlAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("gvl", "gvl", reader)

                -1 -> {
                    // An unrecognised key: skipName drops the name and skipValue drops its whole
                    // value, so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run in order, so if both vendor maps are absent, the error names
        // additionalVendors.
        if (additionalVendors == null) {
            throw Util.missingProperty("additionalVendors", "additionalVendors", reader)
        }
        if (googleVendors == null) {
            throw Util.missingProperty("googleVendors", "googleVendors", reader)
        }
        if (optInScreenMainDescription == null) {
            throw Util.missingProperty(
                "optInScreenMainDescription",
                "optInScreenMainDescription",
                reader,
            )
        }
        if (gvl == null) throw Util.missingProperty("gvl", "gvl", reader)
        return TCFConfig(
            additionalVendors = additionalVendors,
            googleVendors = googleVendors,
            optInScreenMainDescription = optInScreenMainDescription,
            gvl = gvl,
        )
    }

    /**
     * Rejects a null TCFConfig; otherwise writes each key through the same adapter its read uses,
     * with gvl last.
     */
    override fun toJson(writer: JsonWriter, value: TCFConfig?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("additionalVendors")
        additionalVendorsAdapter.toJson(writer, value.additionalVendors)
        writer.name("googleVendors")
        googleVendorsAdapter.toJson(writer, value.googleVendors)
        writer.name("optInScreenMainDescription")
        descriptionAdapter.toJson(writer, value.optInScreenMainDescription)
        writer.name("gvl")
        gvlAdapter.toJson(writer, value.gvl)
        writer.endObject()
    }

    /**
     * Fixed label returned when the adapter is converted to a string.
     */
    override fun toString(): String = "GeneratedJsonAdapter(TCFConfig)"
}
