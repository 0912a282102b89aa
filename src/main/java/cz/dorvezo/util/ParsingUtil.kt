package cz.dorvezo.util

import android.net.Uri

object ParsingUtil {
    // RFC 2396, appendix B: scheme, authority, path, query and fragment.
    private val URI_PARTS = Regex("^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?")

    /**
     * Rebuilds the URI from its RFC 2396 parts, quoting the characters that RFC 2396 does not
     * allow; null when it can't.
     */
    @JvmStatic
    fun convertToRFC2396(uri: Uri): Uri? {
        val parts = URI_PARTS.find(uri.toString())?.groups ?: return null
        fun quoted(i: Int) = parts[i]?.value?.let { Uri.encode(it, ";/?:@&=+$,%") }
        return Uri.Builder()
            .scheme(parts[2]?.value ?: return null)
            .encodedAuthority(quoted(4))
            .encodedPath(quoted(5))
            .encodedQuery(quoted(7))
            .encodedFragment(quoted(9))
            .build()
    }
}
