package cz.dorvezo.deeplink.entity

import android.content.Context
import android.net.Uri
import org.xmlpull.v1.XmlPullParser
import java.util.Optional

/**
 * A URI scheme the app answers to, and the use case it serves.
 */
data class SupportedScheme(val value: String, val type: Type) {
    enum class Type { Command, Call }

    companion object {
        /**
         * Reads the <scheme value="..." type="..."/> entries of an xml resource.
         *
         * @throws IllegalArgumentException on an entry without a value or with an unknown type
         */
        fun parseSupportedSchemes(context: Context, xmlRes: Int): List<SupportedScheme> {
            val parser = context.resources.getXml(xmlRes)
            val schemes = mutableListOf<SupportedScheme>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "scheme") continue
                val value = requireNotNull(parser.getAttributeValue(null, "value")) { "Scheme without value" }
                schemes += SupportedScheme(value, Type.valueOf(parser.getAttributeValue(null, "type").orEmpty()))
            }
            return schemes
        }

        /**
         * Picks the use case from the URI: a command carries an authority or a _cmd query, a call
         * a number alone. Empty when the URI is neither, or no scheme serves its use case.
         */
        fun tryDetectSupportedScheme(schemes: List<SupportedScheme>, uri: Uri): Optional<SupportedScheme> {
            val part = uri.encodedSchemeSpecificPart.orEmpty()
            val type = when {
                part.startsWith("//") || part.startsWith("?_cmd=") -> Type.Command
                part.matches(Regex("\\+?[0-9*#]+")) -> Type.Call
                else -> return Optional.empty()
            }
            return Optional.ofNullable(schemes.firstOrNull { it.type == type })
        }
    }
}
