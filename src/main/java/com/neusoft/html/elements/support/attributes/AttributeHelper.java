package com.neusoft.html.elements.support.attributes;

import android.graphics.Color;

import com.neusoft.html.elements.support.font.CommonFloatAttribute;
import com.neusoft.html.elements.support.font.FontAlign;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.elements.support.font.FontDecoration;
import com.neusoft.html.elements.support.font.FontStyle;
import com.neusoft.html.elements.support.font.FontWeight;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Helper with functions for recognizing attribute values in style attributes
 */
public class AttributeHelper {
    /**
     * The error value of a color: white with no alpha, which no named, rgb() or #RRGGBB color
     * gives, and which paints nothing were it read as a color
     */
    public static final int ERROR_COLOR = Color.argb(0, 255, 255, 255);

    /**
     * Maps containing correspondences between recognized String values and their meanings
     */
    private static Map UNITS_MAP = new HashMap();
    private static Map COLOR_MAP = new HashMap();
    private static Map FONTSTYLE_MAP = new HashMap();
    private static Map UNDERLINE_MAP = new HashMap();
    private static Map FONT_WEIGHT = new HashMap();
    private static Map POSITIONTYPE_MAP = new HashMap();
    private static Map IMAGE_TYPE_MAP = new HashMap();
    private static Map TEXTALIGN_MAP = new HashMap();

    static {
        // Only the keys matter here. Unit checks use containsKey, so the null value is never read.
        UNITS_MAP.put("em", null);
        // Values are boxed Integer color ints that stringToColor unboxes. Names must be lower case
        // because lookups lowercase the input first.
        COLOR_MAP.put("black", -16777216);
        COLOR_MAP.put("blue", -16776961);
        COLOR_MAP.put("gray", -7829368);
        COLOR_MAP.put("green", -16711936);
        COLOR_MAP.put("purple", Color.rgb(128, 0, 128));
        COLOR_MAP.put("red", -65536);
        COLOR_MAP.put("white", -1);
        COLOR_MAP.put("yellow", -256);
        COLOR_MAP.put("transparent", Color.argb(0, 0, 0, 0));
        // The font style, weight and underline maps are matched exactly by their parse methods,
        // without trimming or lowercasing.
        FONTSTYLE_MAP.put("normal", false);
        FONTSTYLE_MAP.put("italic", true);
        FONT_WEIGHT.put("bold", true);
        FONT_WEIGHT.put("normal", false);
        UNDERLINE_MAP.put("normal", false);
        UNDERLINE_MAP.put("underline", true);
        POSITIONTYPE_MAP.put("blockleft", PositionType.BLOCK_LEFT);
        POSITIONTYPE_MAP.put("blockright", PositionType.BLOCK_RIGHT);
        POSITIONTYPE_MAP.put("blockcenter", PositionType.BLOCK_CENTER);
        POSITIONTYPE_MAP.put("inline", PositionType.INLINE);
        POSITIONTYPE_MAP.put("floatleft", PositionType.FLOAT_LEFT);
        POSITIONTYPE_MAP.put("floatright", PositionType.FLOAT_RIGHT);
        IMAGE_TYPE_MAP.put("blockleft", PositionType.BLOCK_LEFT);
        IMAGE_TYPE_MAP.put("blockright", PositionType.BLOCK_RIGHT);
        IMAGE_TYPE_MAP.put("blockcenter", PositionType.BLOCK_CENTER);
        // Text-align "left" maps to NORMAL, not LEFT.
        TEXTALIGN_MAP.put("left", PositionType.NORMAL);
        TEXTALIGN_MAP.put("center", PositionType.CENTER);
        TEXTALIGN_MAP.put("right", PositionType.RIGHT);
    }

    /**
     * Private constructor..
     */
    private AttributeHelper() {

    }


    /**
     * Give a HTML style propertyy extract its value, which could be comma-separated
     *
     * @param associatedString asociatedString to extract the value from
     * @return the value as a RGB number
     */
    public static int parseAsRGB(String associatedString) {
        // Uses the first '(' and the first ')'. Without both, the color is rejected with
        // IllegalArgumentException.
        int first = associatedString.indexOf('(');
        int last = associatedString.indexOf(')');

        if (first != -1 && last != -1) {
            return parseCommaSeparatedString(associatedString.substring(first + 1, last));
        } else {
            throw new IllegalArgumentException("Unknown color");
        }
    }


    /**
     * Parse the r,g,b values in a string
     *
     * @param colorDescription Color string in the format r,g,b or r%,g%,b%
     * @return The correspondent RGB integer
     */
    public static int parseCommaSeparatedString(String colorDescription) {
        // Up to three components are read. Missing ones become 0 and extra ones are ignored. Each
        // is scaled from 0..1 to 0..255 and truncated, so "50%" gives 127 and "100%" gives 255.
        StringTokenizer st = new StringTokenizer(colorDescription, ",");

        try {
            int red = (int) ((st.hasMoreTokens() ? parseFloatOrPercent(st.nextToken().trim()) : 0) * 255);
            int green = (int) ((st.hasMoreTokens() ? parseFloatOrPercent(st.nextToken().trim()) : 0) * 255);
            int blue = (int) ((st.hasMoreTokens() ? parseFloatOrPercent(st.nextToken().trim()) : 0) * 255);

            return Color.rgb(red, green, blue);

        } catch (NumberFormatException e) {
            // Out-of-range or non-numeric components surface as IllegalArgumentException, the same
            // as a malformed string.
            throw new IllegalArgumentException("Unknown color");
        }
    }


    /**
     * Parse a float including percent values
     *
     * @param value value to convert
     * @return the converted value, in floating point format
     */
    public static float parseFloatOrPercent(String value) {
        float converted;

        // Percentages are divided by 100 and plain numbers by 255, so "40%" gives 0.4 and "255"
        // gives 1.0. Anything outside 0..1, such as "256" or "-1%", throws NumberFormatException.
        if (value.endsWith("%")) {
            converted = Float.parseFloat(value.substring(0, value.length() - 1)) / 100;
        } else {
            converted = Float.parseFloat(value) / 255;
        }

        if (converted < 0 || converted > 1) {
            throw new NumberFormatException(value + " is out of Range");
        } else {
            return converted;
        }
    }


    /**
     * Process a font style into an attribute
     *
     * @param type     String containing the font style
     * @param previous Attribute to overwrite
     * @return The processed property
     */
    public static FontAttribute parseFontStyle(String type, FontAttribute previous) {
        // Null or unknown values leave previous unchanged.
        if (type != null && FONTSTYLE_MAP.containsKey(type)) {
            boolean value = ((Boolean) FONTSTYLE_MAP.get(type)).booleanValue();
            previous = new FontStyle(value);
        }

        return previous;
    }


    /**
     * Process a font-weight into an attribute
     *
     * @param type     String containing the font-weight
     * @param previous Attribute to overwrite
     * @return The processed property
     */
    public static FontAttribute parseFontWeight(String type, FontAttribute previous) {
        if (type != null && FONT_WEIGHT.containsKey(type)) {
            boolean value = ((Boolean) FONT_WEIGHT.get(type)).booleanValue();
            previous = new FontWeight(value);
        }

        return previous;
    }


    /**
     * Process a Image type  into an attribute
     *
     * @param imageivePositionType String containing the imageive position type
     * @return The processed property
     */
    public static PositionType parseImageType(String imageivePositionType) {
        // Input is trimmed and lowercased. Null, or anything other than the three block values,
        // falls back to BLOCK_CENTER.
        return (imageivePositionType != null && IMAGE_TYPE_MAP.containsKey(imageivePositionType.trim().toLowerCase())) ? (PositionType) IMAGE_TYPE_MAP.get(imageivePositionType.trim().toLowerCase()) : PositionType.BLOCK_CENTER;
    }


    /**
     * Parse margin value
     *
     * @param str            The margin attribute string
     * @param noParseReturns the attribute will be returned,if no parse is successful
     * @return the margin attribute, if the parse could be successful,or noparse attribute
     */
    public static Margin parseMargin(String str, FontAttribute noParseReturns) {
        // noParseReturns must be a Margin or null, or this cast throws ClassCastException.
        Margin margin = (Margin) noParseReturns;

        if (str != null) {

            StringTokenizer st = new StringTokenizer(str, " ");
            try {
                float value = 0;
                String[] values = new String[4];
                int numberValues = 0;

                String tempToken;
                int toklen;

                while (st.hasMoreTokens()) {
                    tempToken = st.nextToken().trim();
                    toklen = tempToken.length();
                    // Only tokens made of a number followed by "em", and longer than the unit
                    // itself, are collected. Others, such as "5px" or "1EM", are skipped without
                    // using a slot.
                    if (toklen > 2) {
                        String unit = tempToken.substring(toklen - 2, toklen);
                        if (UNITS_MAP.containsKey(unit) && numberValues < values.length) {
                            values[numberValues] = tempToken.substring(0, toklen - 2);
                            numberValues++;
                        }
                    }
                }

                // No em token yields null. noParseReturns is returned only for a null str or an
                // unparsable number. Collected values fill the Margin arguments as shown, so "1em
                // 2em 3em 4em" gives Margin(4, 1, 2, 3).
                if (values[0] == null) {
                    return null;
                } else if (values[1] == null) {
                    value = Float.parseFloat(values[0]);
                    return new Margin(0, value, 0, 0);
                } else if (values[2] == null) {
                    value = Float.parseFloat(values[0]);
                    float value2 = Float.parseFloat(values[1]);
                    return new Margin(0, value, value2, 0);
                } else if (values[3] == null) {
                    value = Float.parseFloat(values[0]);
                    float value2 = Float.parseFloat(values[1]);
                    float value3 = Float.parseFloat(values[2]);
                    return new Margin(0, value, value2, value3);
                } else {
                    value = Float.parseFloat(values[0]);
                    float value2 = Float.parseFloat(values[1]);
                    float value3 = Float.parseFloat(values[2]);
                    float value4 = Float.parseFloat(values[3]);
                    return new Margin(value4, value, value2, value3);
                }
            } catch (NumberFormatException e) {
                //use that no parse return to continue
                e.printStackTrace();
            }
        }
        return margin;

    }

    /**
     * Process a position type into an attribute
     *
     * @param type String containing the position type
     * @return The processed property
     */
    public static PositionType parsePositionType(String type) {
        // Input is trimmed and lowercased. Null or unknown types become INLINE.
        return (type != null && POSITIONTYPE_MAP.containsKey(type.trim().toLowerCase())) ? (PositionType) POSITIONTYPE_MAP.get(type.trim().toLowerCase()) : PositionType.INLINE;
    }


    /**
     * This method is used to parse property instances of the form "XXem"
     *
     * @param sizeDescription the size description to parse
     * @param previous        it has the {@link FontAttribute} representing
     *                        a relative size.
     * @return a {@link FontAttribute} having the value associated to the
     * provided {@code sizeDescription}. If the description is shorter than a
     * unit it returns the same instance as {@code previous} (if
     * the {@code sizeDescription} was {@code null}, it also returns the
     * same instance as {@code previous}).
     */
    public static FontAttribute parseRelativeSize(String sizeDescription, FontAttribute previous) {

        if (sizeDescription != null) {
            sizeDescription = prepareSizeString(sizeDescription);

            float newValue = 0;

            // Strings of two or more characters always replace previous, so previous must not be
            // null here. A non-em unit gives 0: "12px" gives 0 and "1.5em" gives 1.5. A bad number
            // before "em" throws NumberFormatException to the caller.
            if (sizeDescription.length() >= 2) {
                String unit = sizeDescription.substring(sizeDescription.length() - 2);

                if (UNITS_MAP.containsKey(unit)) {
                    String value = sizeDescription.substring(0, sizeDescription.length() - 2);
                    newValue = Float.parseFloat(value);
                }

                previous = new CommonFloatAttribute(previous.getKey(), newValue);
            }
        }

        return previous;
    }


    /**
     * Parse the supplied style String and add the elements to the specified
     * hash table
     *
     * @param style String containing the style defined by style parameter in
     *              html tag. (e.g.,
     *              <X style="font-size:12pt; text-align:center"> </X>
     *              This parameter could contain only the string
     *              "font-size:12pt; text-align:center"
     * @return HashMap containing the atributes defined into the style parameter
     */
    public static HashMap parseStyle(String style) {
        HashMap attributes = new HashMap();
        if (style != null) {
            // Declarations without a colon are dropped. The split is at the first colon, so values
            // may contain colons. A repeated key keeps its last value, and null input gives an
            // empty map.
            StringTokenizer st = new StringTokenizer(style, ";");

            String token;
            while (st.hasMoreTokens()) {
                token = st.nextToken().trim();
                int index = token.indexOf(":");
                if (index != -1) {
                    String key = token.substring(0, index).trim().toLowerCase();
                    String val = token.substring(index + 1).trim().toLowerCase();
                    attributes.put(key, val);
                }
            }
        }

        return attributes;
    }


    /**
     * Process a StringA align into an attribute
     *
     * @param align    String containing an HTML align value
     * @param previous Attribute to overwrite
     * @return The processed property
     */
    public static FontAttribute parseTextAlign(String align, FontAttribute previous) {
        // Null or unrecognized alignments return previous itself.
        return (align != null && TEXTALIGN_MAP.containsKey(align.trim().toLowerCase())) ? new FontAlign((PositionType) TEXTALIGN_MAP.get(align.trim().toLowerCase())) : previous;
    }


    /**
     * Process a text-indent value into an attribute
     *
     * @param text     String containing an text-indent value
     * @param previous Attribute to overwrite
     * @return The processed property
     */
    public static FontAttribute parseTextIndent(String text, FontAttribute previous) {
        float value = 0;

        if (text != null) {
            text = prepareSizeString(text);

            // Unlike parseRelativeSize, the number is parsed before the unit is checked, so an
            // unparsable value returns previous. A parsable value with a non-em unit gives 0:
            // "10px" gives 0 and "2em" gives 2. previous must be non-null for strings of two or
            // more characters.
            try {
                if (text.length() >= 2) {
                    String unit = text.substring(text.length() - 2);
                    String valStr = text.substring(0, text.length() - 2);
                    float parsed = Float.parseFloat(valStr);

                    if (UNITS_MAP.containsKey(unit)) {
                        value = parsed;
                    }

                    previous = new CommonFloatAttribute(previous.getKey(), value);
                }
            } catch (NumberFormatException e) {
                return previous;
            }

        }
        return previous;
    }


    /**
     * Process an underline attribute into an attribute
     *
     * @param type     String containing the underline
     * @param previous Attribute to overwrite
     * @return The processed property
     */
    public static FontAttribute parseUnderline(String type, FontAttribute previous) {
        if (type != null && UNDERLINE_MAP.containsKey(type)) {
            boolean value = ((Boolean) UNDERLINE_MAP.get(type)).booleanValue();
            previous = new FontDecoration(value);
        }

        return previous;
    }


    /**
     * Replace null values with empty string and replace capital letters
     * with lowercase
     *
     * @param str String to replace
     * @return String replaced in case of any null value or lowercase required,
     * or an empty string in case of null strings
     */
    private static String prepareSizeString(String str) {
        if (str == null) {
            return "";
        } else {
            // Locale.ENGLISH keeps lowercasing independent of the device locale.
            return str.trim().toLowerCase(Locale.ENGLISH);
        }
    }


    /**
     * Parse the color values
     *
     * @param color String corresponding to a color
     * @return The integer value of the color or {@link #ERROR_COLOR} in case of
     * any error in the parse
     */
    public static int stringToColor(String color) {
        if (color != null) {
            String lowerColor = color.toLowerCase(Locale.ENGLISH);

            try {
                // Named colors match case-insensitively. The "#" form goes to Color.parseColor,
                // and "rgb(" must be lower case. Any exception or unmatched form returns
                // ERROR_COLOR.
                if (COLOR_MAP.containsKey(lowerColor)) {
                    return ((Integer) COLOR_MAP.get(lowerColor)).intValue();
                } else if (lowerColor.startsWith("#")) {
                    return Color.parseColor(color);
                } else if (color.startsWith("rgb(")) {
                    return parseAsRGB(color);
                }
            } catch (Exception e) {
                /* do nothing */
            }
        }

        return ERROR_COLOR;
    }


    /**
     * Parse the color values
     *
     * @param color    String corresponding to a color
     * @param previous Attribute to overwrite
     * @return The processed property , or the previous value in case of
     * any error in the parse
     */
    public static FontAttribute stringToColor(String color, FontAttribute previous) {
        if (color != null) {
            String lowerColor = color.toLowerCase(Locale.ENGLISH);

            int value = 0;
            try {
                if (COLOR_MAP.containsKey(lowerColor)) {
                    value = ((Integer) COLOR_MAP.get(lowerColor)).intValue();
                } else if (lowerColor.startsWith("#")) {
                    value = Color.parseColor(color);
                } else if (color.startsWith("rgb(")) {
                    value = parseAsRGB(color);
                } else {
                    return previous;
                }

                // A string matching none of the forms keeps previous, as an exception does.
                previous = new FontColor(value);

            } catch (Exception e) {
                return previous;
            }

        }

        return previous;
    }

}
