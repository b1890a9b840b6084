/*
 * Models one rtcp-fb SDP attribute. parse splits a text value with REGEX into a payload, a
 * feedback type, an optional parameter and a value, and toSdp joins those fields back into an
 * "a=rtcp-fb:" line. A payload of "*" is stored as 0 and written back as "*". Types that are not
 * in the enum are kept word for word in rtcpFbId under Type.RtcpFbId.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes

data class RtcpFb(val type: Type,
                  val param: Param? = null,
                  val value: String? = null,
                  val payload: Int = 0,
                  val rtcpFbId: String = "") : Attribute() {

    companion object {
        const val NAME = "rtcp-fb"
        /**
         * The groups are: 1, a payload number or *; 2, the type token; 3 and 4, optional further
         * tokens.
         */
        private val REGEX = Regex("""(\d+|\*) (\S+)(?: (\S+))?(?: (\S+))?""")

        /**
         * Requires the whole string to match, unlike the find calls in parse, which accept a match
         * anywhere in the string.
         */
        fun isValid(value: String): Boolean {
            return REGEX.matches(value)
        }

        fun parse(value: String): RtcpFb {

            val payload = REGEX.find(value)?.groupValues?.get(1) ?: ""

            // With no match, payload is empty and toInt throws NumberFormatException, so isValid
            // can be checked first.
            val index = if (payload != "*") {
                payload.toInt()
            } else {
                0
            }

            var rtcpFbId = ""
            var valueXX: String? = null
            // Example: "* ccm fir" gives payload 0, type Ccm, param Fir and no value.
            val type = when (Regex("""(\d+|\*) (\S+)(?: (\S+))?(?: (\S+))?""").find(value)?.groupValues?.get(2)) {
                Type.Nack.typeName -> Type.Nack
                Type.Ack.typeName -> Type.Ack
                Type.Ccm.typeName -> Type.Ccm
                // trr-int carries its interval in the third token. For example, "96 trr-int 100"
                // stores the value "100", and param stays null.
                Type.TrrInt.typeName -> {
                    valueXX = Regex("""(\d+|\*) (\S+)(?: (\S+))?(?: (\S+))?""").find(value)?.groupValues?.get(3)
                    Type.TrrInt
                }
                else -> {
                    rtcpFbId = Regex("""(\d+|\*) (\S+)(?: (\S+))?(?: (\S+))?""").find(value)?.groupValues?.get(2) ?: ""
                    valueXX = Regex("""(\d+|\*) (\S+)(?: (\S+))?(?: (\S+))?""").find(value)?.groupValues?.get(3)
                    Type.RtcpFbId
                }
            }

            // The third token is read as a parameter whatever the type is. For app, the fourth
            // token becomes the value and replaces any value set above.
            val param = when (Regex("""(\d+|\*) (\S+)(?: (\S+))?(?: (\S+))?""").find(value)?.groupValues?.get(3)) {
                Param.App.paramName -> {
                    valueXX = Regex("""(\d+|\*) (\S+)(?: (\S+))?(?: (\S+))?""").find(value)?.groupValues?.get(4)
                    Param.App
                }
                Param.Pli.paramName -> Param.Pli
                Param.Rpsi.paramName -> Param.Rpsi
                Param.Sli.paramName -> Param.Sli
                Param.Tmmbr.paramName -> Param.Tmmbr
                Param.Tmmbn.paramName -> Param.Tmmbn
                Param.Fir.paramName -> Param.Fir
                else -> null
            }

            return RtcpFb(type, param, valueXX, index, rtcpFbId)
        }
    }

    override fun toSdp(): String {
        val stringBuilder = StringBuilder("a=$NAME:")

        stringBuilder.append(if (payload == 0) "*" else payload.toString())

        // RtcpFbId has an empty typeName, so the stored identifier is written instead.
        stringBuilder.append(" ${if (type == Type.RtcpFbId) rtcpFbId else type.typeName}")

        if (param != null) {
            stringBuilder.append(" ${param.paramName}")
        }

        if (value != null) {
            stringBuilder.append(" $value")
        }

        return stringBuilder.toString()
    }

    enum class Type(val typeName: String) {
        Ack("ack"),
        Nack("nack"),
        TrrInt("trr-int"),
        Ccm("ccm"),
        RtcpFbId(""),
    }

    enum class Param(val paramName: String) {
        App("app"),
        Rpsi("rpsi"),
        Pli("pli"),
        Sli("sli"),
        Fir("fir"),
        Tmmbn("tmmbn"),
        Tmmbr("tmmbr");
    }
}
