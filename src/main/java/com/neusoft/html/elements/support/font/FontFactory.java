/*
 * Resolves font family names to Android Typeface objects and builds the text paint for a layout
 * node. A name is looked up first in a static map seeded with five system typefaces, then in a map
 * of registered local font files; a local file is loaded once and its Typeface is cached into the
 * first map. Names found in neither map fall back to mDefaultFont. createTextpaint reads size,
 * color, weight, style, family and decoration from the LayoutContext and stores the paint on the
 * node, so later calls for the same node and context return it unchanged.
 */
package com.neusoft.html.elements.support.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.neusoft.paint.FontPaint;
import com.neusoft.paint.PaintAttributes;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontFactory {
    /**
     * android 默认常规字体
     */
    public static final String SYSTEM_NORMAL = "normal";

    /**
     * android 默认加粗字体
     */
    public static final String SYSTEM_BOLD = "bold";

    /**
     * android 默认sans字体
     */
    public static final String SYSTEM_SANS = "sans-serif";

    /**
     * android 默认serif字体
     */
    public static final String SYSTEM_SERIF = "serif";

    /**
     * android 默认monospace字体
     */
    public static final String SYSTEM_MONOSPACE = "monospace";

    /**
     * 当未指定字体时，默认字体
     */
    private static String mDefaultFont = SYSTEM_NORMAL;

    /**
     * 字体映射表
     */
    private static Map FONTFAMILY_MAP = new HashMap();

    /**
     * 本地字体映射表
     */
    private static Map LOCAL_FONT_MAP = new HashMap();

    static {
        // Seeding these names means they always resolve from FONTFAMILY_MAP and a local file
        // registered under the same name is never consulted.
        FONTFAMILY_MAP.put(SYSTEM_NORMAL, Typeface.DEFAULT);
        FONTFAMILY_MAP.put(SYSTEM_BOLD, Typeface.DEFAULT_BOLD);
        FONTFAMILY_MAP.put(SYSTEM_SANS, Typeface.SANS_SERIF);
        FONTFAMILY_MAP.put(SYSTEM_SERIF, Typeface.SERIF);
        FONTFAMILY_MAP.put(SYSTEM_MONOSPACE, Typeface.MONOSPACE);
    }

    public static void parseLocalTTF() {

    }

    /**
     * 设置字体
     * 
     * @param familyName
     * @param file
     */
    public static void setLocalFont(String familyName, File file) {
        // Re-registering a name replaces its file, but once getFontFamily has loaded that name the
        // cached Typeface in FONTFAMILY_MAP wins and the new file is ignored.
        LOCAL_FONT_MAP.put(familyName, file);
    }

    /**
     * 移除字体
     * 
     * @param familyName
     */
    public static void removeLocalFont(String familyName) {
        // Only the file registration is dropped; a Typeface already loaded for this name stays
        // cached and still resolves.
        LOCAL_FONT_MAP.remove(familyName);
    }

    public static void clear() {
        // Clears only file registrations; typefaces already loaded into FONTFAMILY_MAP remain.
        if (LOCAL_FONT_MAP != null) {
            LOCAL_FONT_MAP.clear();
        }
    }

    // 查询字体
    public static Typeface getFontFamily(String fontfamilyname) {
        Typeface fontFamily = null;

        // Lookup order is cached/system typefaces, then registered files, then the default font
        // name.
        if (FONTFAMILY_MAP.containsKey(fontfamilyname)) {
            fontFamily = (Typeface) FONTFAMILY_MAP.get(fontfamilyname);
        } else if (LOCAL_FONT_MAP.containsKey(fontfamilyname)) {
            File file = (File) LOCAL_FONT_MAP.get(fontfamilyname);
            // A registered file that no longer exists leaves fontFamily null, which falls to
            // Typeface.DEFAULT below rather than to mDefaultFont.
            if (file.exists()) {
                fontFamily = Typeface.createFromFile(file);
                if (fontFamily != null) {
                    // Caching here means each local file is read at most once; later lookups take
                    // the first branch.
                    FONTFAMILY_MAP.put(fontfamilyname, fontFamily);
                }
            }
        } else {
            // An unknown or null name lands here; the result is null when mDefaultFont is not a
            // FONTFAMILY_MAP key.
            fontFamily = (Typeface) FONTFAMILY_MAP.get(mDefaultFont);
        }

        // Guarantees a non-null result in every branch.
        if (fontFamily == null)
            fontFamily = Typeface.DEFAULT;

        return fontFamily;
    }

    public void setDefaultFont(String fontFamily) {
        mDefaultFont = fontFamily;
    }

    public static PaintAttributes createTextpaint(MebPageEntry node, Context ctx, LayoutContext context) {
        // The paint is cached per node and context, so every parameter read below only happens on
        // the first call.
        PaintAttributes paint = node.getPaint(context);
        if (paint != null) {
            return paint;
        }
        
        paint = new FontPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setDensity(ctx.getResources().getDisplayMetrics().density);
        float base_text_size = (Float) context.getParameter(Parameter.BASE_FONT_SIZE).getValue();
        float relative_text_size = (Float) context.getParameter(Parameter.FONT_RELATIVE_SIZE).getValue();
        // Final size is the product, e.g. base 16 with relative 1.5 gives a text size of 24.
        paint.setTextSize(base_text_size * relative_text_size);
        // FONT_COLOR is cast as the parameter object itself, unlike the other parameters, whose
        // getValue() is cast.
        paint.setFontColor((FontColor) context.getParameter(Parameter.FONT_COLOR));
        paint.setFakeBoldText((Boolean) context.getParameter(Parameter.FONT_WEIGHT).getValue());
        // A true FONT_STYLE simulates italics by skewing glyphs -0.3 horizontally; false leaves
        // them upright.
        paint.setTextSkewX((Boolean) context.getParameter(Parameter.FONT_STYLE).getValue() ? -0.3f : 0);
        paint.applyTypeface(getFontFamily((String) (context.getParameter(Parameter.FONT_FAMILY).getValue())));
        paint.setUnderlineText((Boolean) context.getParameter(Parameter.FONT_DECORATION).getValue());
        node.setPaint(context, paint);
        return paint;
    }
}
