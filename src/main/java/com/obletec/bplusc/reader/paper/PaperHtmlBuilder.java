/*
 * Renders parsed paper content as one XHTML page string. build() creates the html buffer through
 * appendHead, then appends the title, meta tags, body, a news header with title, source and date,
 * the blocks, the bundled scripts, the image width script and the font level script, in that fixed
 * order. appendContent hands each block to an appender chosen by its type. Image and group blocks
 * embed an escaped copy of their own markup in a javascript: link for startLocalPicReader. Audio
 * and video blocks add a play link and a radio list of quality modes whose ids carry the block
 * index. Values read from the content pass through HTML or JavaScript escaping before they are
 * written.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.text.TextUtils;

import com.beldetix.client.R;

import java.util.ArrayList;

public class PaperHtmlBuilder {

    /**
     * Source of the title, source, date and block list, all read during build.
     */
    private PaperContent content;

    /**
     * Output buffer, null until appendHead creates it; every append method writes into it, so
     * appendHead has to run first.
     */
    private StringBuilder html = null;

    /**
     * Set to the content's block list by appendContent and read only there.
     */
    private ArrayList items = null;

    /**
     * Passed to the page's setFontLevel script by appendFontScript.
     */
    private int fontLevel;

    private Context context;

    /**
     * When true, the body tag gets the night class.
     */
    private boolean nightMode;

    public PaperHtmlBuilder(PaperContent content, int fontLevel, Context context, boolean nightMode) {
        this.content = content;
        this.fontLevel = fontLevel;
        this.context = context;
        this.nightMode = nightMode;
    }

    // Prefix that keeps the element ids of each block apart for the JavaScript controls.
    private String versionPrefix(int version) {
        // For version 3 this gives "v3_", so a radio id becomes "v3_radio_input_2" and the play
        // link id becomes "v3_videoUrl".
        return "v" + version + "_";
    }

    /**
     * Serializes the image block as a read_img div with each attribute escaped for a javascript:
     * URL, then entity-escapes the whole markup and swaps double quotes for ”; the result is
     * placed inside the single-quoted startLocalPicReader argument in appendImage.
     */
    private String imageTag(ImageBlock block) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"read_img\"><img class=\"" + escapeScriptUrl(block.getClassName()) + "\" src=\""
                + escapeScriptUrl(block.getSrc()) + "\" width=\"" + escapeScriptUrl(block.getWidth()) + "\" height=\""
                + escapeScriptUrl(block.getHeight()) + "\" alt=\"" + escapeScriptUrl(block.getAlt())
                + "\"></img></div>");

        // & must be escaped first, otherwise the entities added afterwards would be escaped twice.
        // For example, "<a&b>" becomes "&lt;a&amp;b&gt;".
        return sb.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\"", "”");
    }

    /**
     * Same serialization for a group: the cover img, then a hidden xml element holding the group
     * count and one groupimg entry per image with src, alt, title and content; alt, title and
     * content go through escapeQuotes first, and the final pass turns both " and ' into ”.
     */
    private String imageGroupTag(ImageGroupBlock block) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"read_groupimg\"><img  src=\"" + escapeScriptUrl(block.getSrc()) + "\" alt=\""
                + escapeScriptUrl(escapeQuotes(block.getAlt())) + "\">");
        sb.append("<xml style='display:none'>").append(
                "\t<groupimgnum>" + escapeScriptUrl(block.getGroupCount()) + "</groupimgnum>");
        ArrayList imgs = block.getImages();
        int size = imgs.size();
        for (int i = 0; i < size; i++) {
            ImageBlock img = (ImageBlock) imgs.get(i);
            sb.append("<groupimg><img src=\"" + escapeScriptUrl(img.getSrc()) + "\" alt=\""
                    + escapeScriptUrl(escapeQuotes(img.getAlt())) + "\"></img>")
                    .append("<title>" + escapeScriptUrl(escapeQuotes(img.getTitle())) + "</title>").append(
                            "<content>" + escapeScriptUrl(escapeQuotes(img.getContent())) + "</content>")
                    .append("</groupimg>");
        }
        sb.append("</xml>").append("</img></div>");
        return sb.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\"", "”").replaceAll("'", "”");
    }

    // Encodes a value as HTML text or attribute content.
    private String escapeHtml(Object value) {
        // String.valueOf is used, so a null value is written as the four letters null.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    // Escapes a value for a quoted JavaScript string literal.
    private String escapeJs(Object value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b and a\b becomes a\\b.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Escapes a value for a JavaScript string literal inside a javascript: URL, where percent signs are decoded.
    private String escapeScriptUrl(Object value) {
        // Runs after escapeJs; for example 50% becomes 50%25, which URL decoding turns back into
        // 50% before the script reads it.
        return escapeJs(value).replace("%", "%25");
    }

    // Replaces curly double quotes with a placeholder sequence; null or "null" yields an empty string.
    private String escapeQuotes(String str) {
        if (str == null || "null".equalsIgnoreCase(str)) {
            return "";
        }

        return str.replaceAll("”", "－－－").replaceAll("“", "－－－");
    }

    private void appendImageGroup(PaperBlock block) {
        // Label shown over the group cover, taken from the app resources.
        String imgGrpStr = context.getResources().getString(R.string.img_group);
        ImageGroupBlock imageGrp = (ImageGroupBlock) block;
        // The serialized group becomes the first argument to startLocalPicReader, while the
        // visible cover img uses plain HTML encoding for src and alt.
        html
                .append("<div class=\"read_imggrp\" ><a href=\"javascript:startLocalPicReader('"
                        + imageGroupTag(imageGrp) + "', token, true)\"><img src=\"" + escapeHtml(imageGrp.getSrc())
                        + "\" alt=\"" + escapeHtml(imageGrp.getAlt()) + "\" class=\"w330\" /><span class=\"read_tab01\">"
                        + imgGrpStr
                        + "</span></a>");
        // Closes the outer read_imggrp div opened above.
        appendDivEnd();
    }

    /**
     * Writes one radio item for a quality level; position is 1-based within the block and version
     * is the block index, which together keep ids distinct across blocks and modes.
     */
    private void appendVideoMode(VideoMode mode, int position, int version, String playingUrl) {
        String name = "";
        String checked = "";
        String clazz = "";
        String url = mode.getUrl();
        // Any mode other than high or mid, including null, gets the low label.
        if ("high".equals(mode.getMode())) {
            name = context.getResources().getString(R.string.video_high);
        } else if ("mid".equals(mode.getMode())) {
            name = context.getResources().getString(R.string.video_mid);
        } else {
            name = context.getResources().getString(R.string.video_low);
        }

        // The mode whose URL equals the block's main URL is rendered preselected; playingUrl must
        // not be null here.
        if (playingUrl.equals(url)) {
            checked = " checked=\"checked\"";
            clazz = " class=\"checked\"";
        }
        // The mode name is added after the check, so "u" with mode mid becomes "u&mid" for
        // changeUrl.
        url += ("&" + mode.getMode());

        // onclick calls changeRadio with the prefix, this position and VIDEO_MODE_SIZE, then
        // changeUrl with this block's play link id and the escaped URL.
        html.append("<li><input name=\"video_mode\" type=\"radio\" value=\"" + name + "\" id=\""
                + versionPrefix(version) + "radio_input_" + position + "\" class=\"checkbox\" " + checked
                + "><label id=\"" + versionPrefix(version) + "radio_" + position + "\" for=\"" + versionPrefix(version)
                + "radio_input_" + position + "\"" + clazz + " onclick='changeRadio(\"" + versionPrefix(version)
                + "\", " + position + "," + VIDEO_MODE_SIZE + ");changeUrl(\"" + versionPrefix(version)
                + "videoUrl\", \"" + escapeHtml(escapeJs(url)) + "\")'>" + name + "</label></li> ");
    }

    private void appendImageScript() {
        // 根据手机屏幕宽度来调整图片宽度。
        html
                .append(""
                        + "<script charset=\"utf-8\">\r\n"
                        + "\tvar winWidth = $(window).width();\r\n"
                        + "\t$(\".read_imggrp img\").css(\"max-width\", winWidth - 20);\r\n"
                        + "\t$(\".read_img img\").css(\"max-width\", winWidth - 20);\r\n" + "</script>\r\n");
    }

    /**
     * Each string from getTexts becomes one line indented by four non-breaking spaces and ending
     * in <br/>; an empty array leaves an empty read_text div.
     */
    private void appendText(PaperBlock block) {
        TextBlock text = (TextBlock) block;
        html.append("<div class=\"read_text\">");
        String[] ps = text.getTexts();
        for (int i = 0; i < ps.length; i++) {
            html.append("&nbsp;&nbsp;&nbsp;&nbsp;" + escapeHtml(ps[i]) + "<br/>");
        }
        appendDivEnd();
    }

    private void appendFontScript() {
        // fontLevel is written as a quoted string, with an empty first argument.
        html.append("<script charset=\"utf-8\">setFontLevel('','" + fontLevel + "')</script>");
    }

    private void appendImage(PaperBlock block) {
        ImageBlock img = (ImageBlock) block;
        // The link script carries the markup serialized by imageTag, while the visible img uses
        // plain HTML encoding.
        html.append("<div class=\"read_img\"><a href=\"javascript:startLocalPicReader('" + imageTag(img)
                + "', token, true)\"><img src=\"" + escapeHtml(img.getSrc()) + "\" alt=\"" + escapeHtml(img.getAlt())
                + "\" class=\"blockcenter\" /></a></div>");
    }

    private void appendHead() {
        // A new buffer is made here, so each build call starts from empty output.
        html = new StringBuilder();
        html.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" "
                + "\"DTD/xhtml1-strict.dtd\"><html lang=\"en\" xml:lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">");

    }

    private void appendVideo(PaperBlock block) {
        VideoBlock video = (VideoBlock) block;
        ArrayList modes = video.getVideos();
        // Writes the poster image as a background, a play link that calls startNewsVideoPlayer
        // with the main URL, and then one radio item per mode; the block index serves as the id
        // version.
        html.append("<div class=\"read_video\" style=\"background:url(" + escapeHtml(video.getImgUrl())
                + ") no-repeat center;\"><a href=\"javascript:startNewsVideoPlayer('"
                + escapeHtml(escapeScriptUrl(video.getVideoUrl()))
                + "',token)\" id=\"" + versionPrefix(block.getIndex()) + "videoUrl\" class=\"play\"></a></div>");
        html.append("<ul class=\"read_videomode\">");
        for (int i = 0; i < modes.size(); i++) {
            // The main video URL decides which mode starts checked.
            appendVideoMode((VideoMode) modes.get(i), i + 1, block.getIndex(), video.getVideoUrl());
        }
        appendVideoModeEnd();

    }

    private void appendTitle() {
        html.append("<title>" + escapeHtml(content.getTitle()) + "</title>");
    }

    /**
     * Works like appendVideo, except that the play link calls startVideoPlayer.
     */
    private void appendAudio(PaperBlock block) {
        VideoBlock audio = (VideoBlock) block;
        ArrayList modes = audio.getVideos();
        html.append("<div class=\"read_video\" style=\"background:url(" + escapeHtml(audio.getImgUrl())
                + ") no-repeat center;\"><a href=\"javascript:startVideoPlayer('"
                + escapeHtml(escapeScriptUrl(audio.getVideoUrl())) + "',token)\" id=\""
                + versionPrefix(block.getIndex()) + "videoUrl\" class=\"play\"></a></div>");
        html.append("<ul class=\"read_videomode\">");
        for (int i = 0; i < modes.size(); i++) {
            appendVideoMode((VideoMode) modes.get(i), i + 1, block.getIndex(), audio.getVideoUrl());
        }
        appendVideoModeEnd();
    }

    private void appendMeta() {
        html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
                + "<meta http-equiv=\"Cache-Control\" content=\"no-cache\" /><meta name=\"viewport\" content=\"width=device-width, "
                + "inital-scale=1.0, minimum-scale=1.0, maximum-scale=2.0\" />");
    }

    // Loads the bundled jQuery and paper scripts.
    private void appendScripts() {
        html.append("<script src=\"file:///android_asset/js/jquery-1.8.2.min.js\"></script>"
                + "<script src=\"file:///android_asset/js/js_all_paper.js\"></script>");
    }

    private void appendBodyStart() {
        if (nightMode) {
            html.append("<body class=\'night\'>");
        } else {
            html.append("<body>");
        }
    }

    private void appendBodyEnd() {
        html.append("</body>");
    }

    private void appendHtmlEnd() {
        html.append("</html>");
    }

    private void appendNewsHeader() {
        html.append("<div class=\"newstop\"><div class=\"newsname\">" + escapeHtml(content.getTitle())
                + "</div><div><span class=\"newstab\">" + escapeHtml(content.getSource())
                + "</span><span class=\"newstablocal01 fr\">" + escapeHtml(content.getDate()) + "</span></div></div>");
    }

    /**
     * A block whose type is not listed adds nothing. This method also closes read_box and body, so
     * the scripts that build appends next come after the closing body tag.
     */
    private void appendContent() {
        html.append("<div class=\"read_box\">");
        items = content.getBlocks();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            PaperBlock block = (PaperBlock) items.get(i);
            switch (block.type) {
                case paragraph:
                    appendText(block);
                    break;

                case img:
                    appendImage(block);
                    break;

                case video:
                    appendVideo(block);
                    break;

                case audio:
                    appendAudio(block);
                    break;

                case imggroup:
                    appendImageGroup(block);
                    break;
            }
        }

        appendDivEnd();
        appendBodyEnd();
    }

    private void appendVideoModeEnd() {
        html.append("</ul>");
    }

    private void appendDivEnd() {
        html.append("</div>");
    }

    /**
     * @return the HTML string of all the paper blocks
     */
    public String build() {
        // If any step throws, the stack trace is printed and null is returned instead of partial
        // HTML.
        String ret = null;
        try {
            appendHead();
            appendTitle();
            appendMeta();
            appendBodyStart();
            appendNewsHeader();
            appendContent();
            appendScripts();
            appendImageScript();
            appendFontScript();
            appendHtmlEnd();

            ret = html.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Passed to changeRadio in every radio item as its third argument.
     */
    private static final int VIDEO_MODE_SIZE = 4;
}
