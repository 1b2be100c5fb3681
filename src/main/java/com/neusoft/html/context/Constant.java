/*
 * Shared constants for the HTML layout code: integer codes 0 to 9 for border kinds, CSS property
 * and attribute names that AbsHtmlElement looks up first as element attributes and then as keys of
 * the parsed style map, two special characters, and three width levels. Every value is a
 * compile-time constant, so Java inlines it into the classes that use it, and changing one means
 * recompiling those classes too.
 */
package com.neusoft.html.context;

public class Constant {

	public final static int SOLID_BORDER = 1; // 边框： 直线

	public final static int DOUBLE_BORDER = 2; // 边框：两条直线（无值式两条线的比例相同）

	public final static int ROUND_BORDER = 3; // 边框：圆角

	public final static int DOT_BORDER = 4; // 边框：点线

	public final static int PICTURE_BORDER = 5; // 边框：图片边框，类似信封

	public final static int GROOVE_BORDER = 6; // 边框：3D Groove 边框。其效果取决于 border-color 值。

	public final static int RIDGE_BORDER = 7; // 边框：3D ridge 边框。其效果取决于 border-color 值。

	public final static int INSET_BORDER = 8; // 边框：3D inset 边框。其效果取决于 border-color 值。

	public final static int OUTSET_BORDER = 9; // 边框：3D outset 边框。其效果取决于 border-color 值。

	public final static int NONE_BORDER = 0;// 边框：没有边界

	public final static String FONT_SIZE = "font-size";

	public final static String FONT_STYLE = "font-style";

	public final static String FONT_COLOR = "color";

	public final static String FONT_FAMILY = "font-family";

	public final static String FONT_WEIGHT = "font-weight";

	/**
	 * Although named UNDERLINE, the key is the whole text-decoration property, so AbsHtmlElement's
	 * getUnderLine and getTextDecoration read the same value.
	 */
	public final static String UNDERLINE = "text-decoration";

	public final static String BACKGROUND_COLOR = "background-color";

	public final static String TEXT_ALIGN = "text-align";

	public final static String TEXT_INDENT = "text-indent";

	public final static String MARGIN = "margin";

	public final static String LINE_HEIGHT = "line-height";

	public final static String BORDER_TOP = "border-top";

	public final static String BORDER_BOTTOM = "border-bottom";

	public final static String BACKGROUND = "background";

	public final static String WIDTH = "width";

	public final static String HEIGHT = "height";

	public final static String ATTR_ID = "id";

	public final static String ATTR_CLASS = "class";

	/**
	 * Same string as ATTR_CLASS, so both names refer to one attribute.
	 */
	public final static String CLASS = "class";

	public final static String ATTR_STYLE = "style";

	public final static String ATTR_HREF = "xlink:href";

	public final static char SPACE = ' ';

	public final static char IMAGE_SPACE = '\ue004';

	public final static char IMAGE = '\u56fe';

	public final static String SRC = "src";

	public final static String ATTR_XREF = "xref";

	public final static String LOCAL_PATH = "filepath";

	public final static int MAX_CHAR_PADDING = 2;

	/**
	 * The width levels are 1, 2 and 4, so THICK is twice MEDIUM rather than one step above it.
	 */
	public final static int THIN = 1;

	public final static int MEDIUM = 2;

	public final static int THICK = 4;

}
