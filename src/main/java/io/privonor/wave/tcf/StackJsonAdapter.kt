/*
 * Converts a Stack to and from a JSON object with five keys, reading them in any order into locals
 * and building the model once the object is closed. id, purposes, name and description are
 * required and reject JSON null, while specialFeatures may be absent or null. toJson writes the
 * five keys back in a fixed order through the same adapters.
 */
package io.privonor.wave.tcf

import io.privonor.wave.JsonAdapter
import io.privonor.wave.JsonReader
import io.privonor.wave.JsonWriter
import io.privonor.wave.Moshi
import io.privonor.wave.Types
import io.privonor.wave.Util

/**
 * JSON adapter for [Stack].
 */
class StackJsonAdapter(moshi: Moshi) : JsonAdapter<Stack>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "purposes",
        "specialFeatures",
        "name",
        "description",
    )

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "id",
    )

    /**
     * The element type is a boxed Int declared nullable. fromJson checks only the list itself for
     * null, not its entries.
     */
    private val purposesAdapter: JsonAdapter<List<Int?>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "purposes",
    )

    /**
     * Same list type as purposesAdapter, kept separate for specialFeatures, whose list may itself
     * be null.
     */
    private val specialFeaturesAdapter: JsonAdapter<List<Int?>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "specialFeatures",
    )

    /**
     * Shared by name and description: the label says name, but both string fields are read and
     * written through it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    /**
     * Reads one JSON object. A required key present with JSON null throws unexpectedNull inside
     * the loop, one never seen throws missingProperty after endObject, and unknown keys are
     * skipped along with their values. A repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): Stack {
        reader.beginObject()
        var id: Int? = null
        var purposes: List<Int?>? = null
        var specialFeatures: List<Int?>? = null
        var name: String? = null
        var description: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader,
                )

                1 -> purposes = purposesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("purposes", "purposes", reader)

                // No null check, so an explicit null and an absent key both leave specialFeatures
                // null.
                2 -> specialFeatures = specialFeaturesAdapter.fromJson(reader)
                3 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)

                4 -> description = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)

                -1 -> {
                    // An unrecognised key: skipName drops the name and skipValue drops its whole
                    // value, so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in declaration order, so an object missing both id and name reports id.
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (purposes == null) throw Util.missingProperty("purposes", "purposes", reader)
        if (name == null) throw Util.missingProperty("name", "name", reader)
        if (description == null) throw Util.missingProperty("description", "description", reader)
        return Stack(
            id = id,
            purposes = purposes,
            specialFeatures = specialFeatures,
            name = name,
            description = description,
        )
    }

    /**
     * Rejects a null Stack, then writes all five keys, handing specialFeatures to its adapter even
     * when it is null.
     */
    override fun toJson(writer: JsonWriter, value: Stack?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("purposes")
        purposesAdapter.toJson(writer, value.purposes)
        writer.name("specialFeatures")
        specialFeaturesAdapter.toJson(writer, value.specialFeatures)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.endObject()
    }

    /**
     * Fixed label returned when the adapter is converted to a string.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Stack)"
}
