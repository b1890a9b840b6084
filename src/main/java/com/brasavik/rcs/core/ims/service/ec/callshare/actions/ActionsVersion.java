/*
 * Defines per-version text encodings for colors and drawing widths, which the serializer looks up
 * through getColorFormat and getDrawingWidthFormat. Two shared instances exist: PreCrane writes
 * colors and widths as plain decimal numbers, and CPR inherits that width handling but writes
 * colors as eight-digit hex. Each getter returns a new formatter object on every call.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

import android.graphics.Color;

import com.brasavik.rcs.utils.StringUtils;

public interface ActionsVersion {

    interface ColorFormat {
        int decode(String input);

        String encode(int color);
    }

    interface DrawingWidthFormat {
        float decode(String input);

        String encode(float width);
    }

    static class CprActionsVersion extends PreCraneActionsVersion {
        @Override
        public ColorFormat getColorFormat() {
            return new ColorFormat() {
                @Override
                public int decode(String input) {
                    // Empty input decodes to fully transparent instead of reaching parseColor.
                    if (StringUtils.isEmpty(input)) {
                        return Color.TRANSPARENT;
                    }
                    if (input.charAt(0) == '#') {
                        return Color.parseColor(input);
                    }
                    // Hex may arrive with or without a leading '#', which Color.parseColor needs,
                    // so it is added here: "FF00FF00" is parsed as "#FF00FF00", opaque green.
                    return Color.parseColor("#" + input);
                }

                @Override
                public String encode(int color) {
                    // %08X prints the int as unsigned hex padded to 8 digits, so opaque green
                    // (0xFF00FF00, negative as an int) becomes "FF00FF00", and alpha is always
                    // kept.
                    return String.format("%08X", color);
                }
            };
        }
    }

    static class PreCraneActionsVersion implements ActionsVersion {
        @Override
        public ColorFormat getColorFormat() {
            return new ColorFormat() {
                @Override
                public int decode(String input) {
                    return Integer.parseInt(input);
                }

                @Override
                public String encode(int color) {
                    // Decimal of the signed int, so opaque green is written as -16711936.
                    return String.valueOf(color);
                }
            };
        }

        @Override
        public DrawingWidthFormat getDrawingWidthFormat() {
            return new DrawingWidthFormat() {
                @Override
                public float decode(String input) {
                    return Float.parseFloat(input);
                }

                @Override
                public String encode(float width) {
                    return String.valueOf(width);
                }
            };
        }
    }

    ActionsVersion PreCrane = new PreCraneActionsVersion();
    ActionsVersion CPR = new CprActionsVersion();

    ColorFormat getColorFormat();

    DrawingWidthFormat getDrawingWidthFormat();
}
