/*
 * Represents a three-part version that sorts by major, then minor, then revision, prints as dotted
 * text and parses from dotted text.
 */
package br.com.mibevel.provider.model

data class Version(
    val major: Int,
    val minor: Int = 0,
    val revision: Int = 0
) : Comparable<Version> {
    override fun compareTo(other: Version): Int {
        // Each difference is reduced to its sign and weighted 100, 10 and 1, so a higher part
        // always dominates: 2.0.0 vs 1.9.9 gives 100 - 10 - 1 = 89.
        return signal(major - other.major) * 100 +
                signal(minor - other.minor) * 10 +
                signal(revision - other.revision)
    }

    override fun toString(): String {
        return "$major.$minor.$revision"
    }

    private fun signal(number: Int): Int {
        return when {
            number > 0 -> 1
            number < 0 -> -1
            else -> 0
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is Version &&
                major == other.major &&
                minor == other.minor &&
                revision == other.revision)
    }

    override fun hashCode(): Int {
        return ((major * 31) + minor) * 31 + revision
    }

    companion object {
        /**
         * Null yields 0.0.0 and "1.2" yields 1.2.0. Parts past the third are ignored, and a
         * non-numeric part throws NumberFormatException.
         */
        @JvmStatic
        fun parse(version: String?): Version = (version?.split("."))
                ?.takeIf { it.isNotEmpty() }
                ?.let { Version(it[0].toInt(), if (it.size >= 2) it[1].toInt() else 0, if (it.size >= 3) it[2].toInt() else 0) }
                ?: Version(0, 0, 0)
    }
}
