/*
 * Converts a GoogleVendor to and from JSON by reading the five known keys into locals and
 * recording in a bitmask whether the defaulted enabled parameter was supplied. When the enabled
 * key is present, the model is built with its primary constructor. Otherwise the adapter looks up,
 * caches and calls the Kotlin synthetic defaults constructor, so the class's own default for
 * enabled applies. id, name and pp are required and reject JSON null, while otherPartnerId may be
 * null or absent. toJson writes all five keys in a fixed order.
 */
package io.privonor.wave.tcf

import io.privonor.wave.JsonAdapter
import io.privonor.wave.JsonReader
import io.privonor.wave.JsonWriter
import io.privonor.wave.Moshi
import io.privonor.wave.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [GoogleVendor].
 */
class GoogleVendorJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleVendor>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "pp",
        "otherPartnerId",
        "enabled",
    )

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "id",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    /**
     * Boxed Int adapter, declared nullable, so fromJson stores whatever it returns for
     * otherPartnerId without a null check.
     */
    private val otherPartnerIdAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "otherPartnerId",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "enabled",
    )

    @Volatile
    private var constructorRef: Constructor<GoogleVendor>? = null

    override fun fromJson(reader: JsonReader): GoogleVendor {
        // Placeholder only: when enabled is absent, its bit in mask stays set and the defaults
        // constructor ignores this false value.
        var enabled = false
        reader.beginObject()
        var id: Int? = null
        var name: String? = null
        var pp: String? = null
        var otherPartnerId: Int? = null
        // A set bit i means parameter i was not read and should take its default. The mask starts
        // with every bit set (-1).
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader,
                )

                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)

                2 -> pp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "pp",
                    "pp",
                    reader,
                )

                3 -> {
                    otherPartnerId = otherPartnerIdAdapter.fromJson(reader)
                }

                4 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "enabled",
                        "enabled",
                        reader,
                    )
                    // Clears bit 4 (0x10), the position of enabled among the constructor
                    // parameters. For example, -1 and 0xffffffef gives 0xffffffef, which is -17,
                    // and that is the value the branch below tests for.
                    mask = mask and 0xffffffef.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All defaulted properties were read: call the primary constructor directly,
        // otherwise let the synthetic defaults constructor fill in the missing ones.
        return if (mask == 0xffffffef.toInt()) {
            // Required fields are checked here. Used as statements, these throw when the value is
            // absent and otherwise smart-cast the locals for the constructor call.
            id ?: throw Util.missingProperty(
                "id",
                "id",
                reader,
            )
            name ?: throw Util.missingProperty("name", "name", reader)
            pp ?: throw Util.missingProperty("pp", "pp", reader)
            GoogleVendor(
                id = id,
                name = name,
                pp = pp,
                otherPartnerId = otherPartnerId,
                enabled = enabled,
            )
        } else {
            // Looks up the synthetic constructor once: the five properties, then the Int mask,
            // then the marker parameter. This signature must track GoogleVendor's constructor
            // exactly, or getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor = constructorRef ?: GoogleVendor::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            id ?: throw Util.missingProperty(
                "id",
                "id",
                reader,
            )
            name ?: throw Util.missingProperty("name", "name", reader)
            pp ?: throw Util.missingProperty("pp", "pp", reader)
            // Passes mask with bit 4 still set, so enabled takes its declared default, and null
            // for the marker argument.
            localConstructor.newInstance(
                id,
                name,
                pp,
                otherPartnerId,
                enabled,
                mask,
                null,
            )
        }
    }

    /**
     * Writes all five keys. Because enabled is always written, reading this output back clears bit
     * 4 and takes the primary-constructor path.
     */
    override fun toJson(writer: JsonWriter, value: GoogleVendor?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("pp")
        stringAdapter.toJson(writer, value.pp)
        writer.name("otherPartnerId")
        otherPartnerIdAdapter.toJson(writer, value.otherPartnerId)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GoogleVendor)"
}
