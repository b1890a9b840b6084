/*
 * Holds the AMR-WB fmtp parameters for one payload type, parsing them from an fmtp value and
 * writing them back. AttributeFactory calls isValid before parse, and isValid is only a substring
 * test for any known parameter name. parse reads the leading payload number, then fills fields
 * from each key=digits token. toSdp always writes max-red and adds the other parameters only when
 * they differ from their defaults.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes

class FmtpAmrWb(
    payload: Int,
    var octetAlignMode: Int = 0,
    var modeSet: Set<Int> = emptySet(),
    var modeChangePeriod: Int = 0,
    var modeChangeCapability: Int = 1,
    var modeChangeNeighbor: Int = 0,
    var maxRed: Int = 0,
    var crc: Int = 0,
    var robustSorting: Int = 0,
    var interleaving: Int = 0
) : Fmtp(payload) {
    companion object {
        private const val OCTECT_ALGN = "octet-align"
        private const val MODE_SET = "mode-set"
        private const val MODE_PERIOD = "mode-change-period"
        private const val MODE_CAPABILITY = "mode-change-capability"
        private const val MODE_NEIGHBOR = "mode-change-neighbor"
        private const val MAX_RED = "max-red"
        private const val CRC = "crc"
        private const val SORTING = "robust-sorting"
        private const val INTERVEALING = "interleaving"
        /**
         * Captures a key and a comma-separated digit list and tolerates trailing semicolons, so
         * "mode-set=0,2,5;" yields key mode-set and value 0,2,5.
         */
        private val REGEX = "(\\S+)=([\\d,]+)(?:;)*".toRegex()

        fun isValid(value: String): Boolean {
            return value.contains(CRC)
                    || value.contains(MAX_RED)
                    || value.contains(MODE_SET)
                    || value.contains(OCTECT_ALGN)
                    || value.contains(INTERVEALING)
                    || value.contains(SORTING)
                    || value.contains(MODE_PERIOD)
                    || value.contains(MODE_CAPABILITY)
                    || value.contains(MODE_NEIGHBOR)
        }

        fun parse(value: String): FmtpAmrWb {
            val list = value.split(" ")
            // The first space-separated token must be the payload number, so "96 mode-set=0,2"
            // gives payload 96. A non-numeric first token throws NumberFormatException.
            return FmtpAmrWb(list[0].toInt()).apply {
                list.forEach {
                    if (REGEX.containsMatchIn(it)) {

                        // Only the first key=value pair in each space-separated token is read, so
                        // pairs must be separated by whitespace.
                        val results = REGEX.find(it)
                        val key = results?.groupValues?.get(1) ?: ""
                        val value = results?.groupValues?.get(2) ?: ""

                        // Keys are compared lowercased, so Mode-Set matches, and unrecognized keys
                        // leave their fields at the defaults.
                        when (key.lowercase()) {
                            OCTECT_ALGN -> octetAlignMode = value.toInt()
                            MODE_SET -> modeSet = value.split(",").map { it.toInt() }.toSet()
                            MODE_PERIOD -> modeChangePeriod = value.toInt()
                            MODE_CAPABILITY -> modeChangeCapability = value.toInt()
                            MODE_NEIGHBOR -> modeChangeNeighbor = value.toInt()
                            MAX_RED -> maxRed = value.toInt()
                            CRC -> crc = value.toInt()
                            SORTING -> robustSorting = value.toInt()
                            INTERVEALING -> interleaving = value.toInt()
                        }
                    }
                }
            }
        }
    }
    override fun toSdp(): String =
        StringBuilder().apply {
            append("a=fmtp:$payload $MAX_RED=$maxRed")

            if (octetAlignMode > 0) {
                append("; $OCTECT_ALGN=$octetAlignMode")
            }

            if (crc > 0) {
                append("; $CRC=$crc")
            }

            if (modeSet.isNotEmpty()) {
                append("; $MODE_SET=${modeSet.joinToString(",")}")
            }

            if (modeChangePeriod > 0) {
                append("; $MODE_PERIOD=$modeChangePeriod")
            }

            // mode-change-capability defaults to 1, so it is written only above that. The other
            // numeric fields default to 0 and are written only when positive.
            if (modeChangeCapability > 1) {
                append("; $MODE_CAPABILITY=$modeChangeCapability")
            }

            if (modeChangeNeighbor > 0) {
                append("; $MODE_NEIGHBOR=$modeChangeNeighbor")
            }

            if (robustSorting > 0) {
                append("; $SORTING=$robustSorting")
            }

            if (interleaving > 0) {
                append("; $INTERVEALING=$interleaving")
            }

        }.toString()
}
