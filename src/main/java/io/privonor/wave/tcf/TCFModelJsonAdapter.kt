/*
 * Converts a TCFModel to and from JSON with a required tcf object and an optional tcfConfig. A
 * bitmask records whether the tcfConfig key appeared. If it did, the primary constructor receives
 * the value read, even a null. If not, a cached reflective call to the Kotlin synthetic defaults
 * constructor lets the class supply its own default.
 */
package io.privonor.wave.tcf

import io.privonor.wave.JsonAdapter
import io.privonor.wave.JsonReader
import io.privonor.wave.JsonWriter
import io.privonor.wave.Moshi
import io.privonor.wave.Util
import io.privonor.wave.api.config.service.v1.TCF
import java.lang.reflect.Constructor

/**
 * JSON adapter for [TCFModel].
 */
class TCFModelJsonAdapter(moshi: Moshi) : JsonAdapter<TCFModel>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "tcf",
        "tcfConfig",
    )

    private val tcfAdapter: JsonAdapter<TCF> = moshi.adapter(
        TCF::class.java,
        emptySet(),
        "tcf",
    )

    /**
     * Nullable adapter type, so fromJson stores whatever it returns for tcfConfig without a null
     * check.
     */
    private val tcfConfigAdapter: JsonAdapter<TCFConfig?> = moshi.adapter(
        TCFConfig::class.java,
        emptySet(),
        "tcfConfig",
    )

    /**
     * Caches the reflective defaults constructor after first use. If two threads look it up at
     * once, the race only repeats the same search.
     */
    @Volatile
    private var constructorRef: Constructor<TCFModel>? = null

    override fun fromJson(reader: JsonReader): TCFModel {
        reader.beginObject()
        var tcf: TCF? = null
        var tcfConfig: TCFConfig? = null
        // Every bit starts set. Bit 1 (0x2) stands for the tcfConfig parameter and is cleared when
        // that key is read.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> tcf = tcfAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "tcf",
                    "tcf",
                    reader,
                )

                1 -> {
                    tcfConfig = tcfConfigAdapter.fromJson(reader)
                    // Cleared even when the value was null, so an explicit null overrides the
                    // class default. For example, -1 and 0xfffffffd gives -3.
                    mask = mask and 0xfffffffd.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // "tcfConfig" was read: call the primary constructor directly,
        // otherwise let the synthetic defaults constructor supply it.
        return if (mask == 0xfffffffd.toInt()) {
            // Required field: this throws if tcf never appeared and otherwise smart-casts it for
            // the call below.
            tcf ?: throw Util.missingProperty("tcf", "tcf", reader)
            TCFModel(
                tcf = tcf,
                tcfConfig = tcfConfig,
            )
        } else {
            // The signature is TCF, TCFConfig, the Int mask and the marker. It must match the
            // class's synthetic constructor, or the lookup throws.
            val localConstructor = constructorRef ?: TCFModel::class.java.getDeclaredConstructor(
                TCF::class.java,
                TCFConfig::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            tcf ?: throw Util.missingProperty("tcf", "tcf", reader)
            // mask still has bit 1 set here, so the constructor ignores the null tcfConfig and
            // uses the class default.
            localConstructor.newInstance(
                tcf,
                tcfConfig,
                mask,
                null,
            )
        }
    }

    /**
     * Always writes tcfConfig, so reading this output back takes the primary-constructor path.
     */
    override fun toJson(writer: JsonWriter, value: TCFModel?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("tcf")
        tcfAdapter.toJson(writer, value.tcf)
        writer.name("tcfConfig")
        tcfConfigAdapter.toJson(writer, value.tcfConfig)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TCFModel)"
}
