/*
 * Holds the regular-expression strings the reader's text code uses to classify punctuation, blanks
 * and controls, and to find or split on HTML tags. All of them are public static strings rather
 * than compiled patterns; ParagraphParser compiles IMG_TAG_REGEX without regard to case.
 */
package com.obletec.bplusc.reader.content;

public class TextPatterns {

    // one token: leading openers and blanks, a word or character, trailing punctuation, optional newline
    public static String QUOTE_TOKEN_REGEX = "(([“「（{【‘《〈｛(\\x0a\\x0d\\x20\\xa0\\u3000\\ue004\\x00-\\x1f\\x80-\\x9f\\x7f]*)((([…─]{2})|([\\x21-\\x7e]+)|(.))?)([，。、；：？！）}】」…～—’》”,.;:?!．)〉｝>］]*))"
        + "\n?";
    /**
     * One closing punctuation mark, in full-width or ASCII form.
     */
    public static String CLOSE_PUNCT_REGEX = "[，。、；：？！）}】…～—’》”,.;:?!．)〉｝］」]";
    public static String OPEN_PUNCT_REGEX = "[“（{【‘《〈「｛(]";
    public static String VISIBLE_CHAR_REGEX = "[\\x21-\\x7e]";
    public static String LATIN_LETTER_REGEX = "[a-zA-Z]";
    public static String CONTROL_CHAR_REGEX = "[\\x00-\\x1f\\x7f-\\x9f]";
    public static String SPACE_CHAR_REGEX = "[\\xa0\\x20\\u3000\\ue004]";
    public static String ELLIPSIS_DASH_REGEX = "[…—]";
    public static String TAB_STRING = "\t";
    /**
     * The SPACE_CHAR_REGEX characters plus line feed, carriage return and every control in
     * 0x00-0x1f and 0x7f-0x9f; TRAILING_WHITESPACE_REGEX anchors a run of them at the end.
     */
    public static String WHITESPACE_REGEX = "[\\x0a\\x0d\\x20\\xa0\\u3000\\ue004\\x00-\\x1f\\x7f-\\x9f]";
    public static String TRAILING_WHITESPACE_REGEX = "[\\x0a\\x0d\\x20\\xa0\\u3000\\ue004\\x00-\\x1f\\x7f-\\x9f]+$";
    /**
     * Lazy up to the first "/>", so it finds only self-closing img tags; group 1 is the whole tag.
     */
    public static String IMG_TAG_REGEX = "(<img.*?/>)";
    /**
     * A whole strong element or a whole span element, each ending at its first closing tag.
     */
    public static String BOLD_SPAN_REGEX = "(<strong>.*?</strong>)|(<span.*?>.*?</span>)";
    // check invisible char
    public static String CONTROL_NO_SPACE_REGEX = "[\\x00-\\x1f\\x80-\\x9f\\x7f\\ue004]";
    /**
     * Matches openings and closings of block tags, comments and line breaks; the bare "<b"
     * alternative also matches the start of "<br" and of "<body".
     */
    public static String BLOCK_TAG_REGEX = "(<img)|(<p)|(</p>)|(<div)|(</div>)|(<!--)|(-->)|(<h1)|(</h1>)"
        + "|(<h2)|(</h2>)|(<h3)|(</h3>)|(<h4)|(</h4>)|(<h5)|(</h5>)|(<h6)|(</h6>)|"
        + "(<li>)|(</li>)|(<dt>)|(<dd>)|(<br)|(<br */>)|<b|</b>";
    // tags to be removed
    public static String STRIP_TAG_REGEX = "(<p></p>)|(<p>)|(<p\\s+?.*?>)|(<!--.*?-->)|(<br\\s*?/>)|((<b>)|(</b>))|"
        + "(<div>)|(<div\\s+?.*?>)|(<h\\d>)|(<h\\d\\s+?.*?>)|" 
        + "(<li>)|(<li\\s+?.*?>)|(<dt>)|(<dt\\s+?.*?>)|(<dd>)|(<dd\\s+?.*?>)|" 
        + "(<span>)|(<span\\s+?.*?>)|(</span>)|" 
        + "(<strong>)|(<strong\\s+?.*?>)|(</strong>)|" 
        + "(<small>)|(<small\\s+?.*?>)|(</small>)";
    // <p><div>.*</p>->.*\n
    public static String BREAK_TAG_REGEX = "(</p>\n|</p>)|(<br>)|(<br */>)|(</div>\n|</div>)|(</h\\d>\n|</h\\d>)|(</li>\n|</li>)|" 
        + "(</dt>\n|</dt>)|(</dd>\n|</dd>)";
    // get paragraph
    public static String PARAGRAPH_TAG_REGEX = "<p.*?>(.*?)</p>";
    // get image source
    public static String IMG_SRC_REGEX = "<img.*?src\\s*?=\\s*?[\"'](.*?)[\"'](.*?)>";

}
