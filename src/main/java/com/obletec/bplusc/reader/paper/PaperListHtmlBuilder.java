/*
 * Builds the HTML list page for a local paper: a head loading the paper scripts, a title bar with
 * the paper's name, and one list item per article. Each link runs a script call through the page
 * bridge with a JSON argument naming the article. A final script call applies the font level once
 * the body exists. Night mode only adds the body's night class.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.bplusc.data.model.ArticleData;

import java.util.ArrayList;

/**
 * The article list of a paper read from a local file: the paper's name and one link per article.
 * A link asks the client (through the page bridge) to open the newspaper reader on
 * "content_id:<id>", which shows that article.
 */
public class PaperListHtmlBuilder {
    /**
     * Holds ArticleData objects; each one becomes one list item, in list order.
     */
    private final ArrayList list;
    /**
     * Passed as the second argument of setFontLevel in the closing script.
     */
    private final int fontLevel;
    private final Context context;
    private final String paperName;
    private final boolean nightMode;

    public PaperListHtmlBuilder(ArrayList list, int fontLevel, Context context, String paperName,
            boolean nightMode) {
        this.list = list;
        this.fontLevel = fontLevel;
        this.context = context;
        this.paperName = paperName;
        this.nightMode = nightMode;
    }

    public String build() {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
                .append("<meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, maximum-scale=2.0\" />")
                .append("<script src=\"file:///android_asset/js/jquery-1.8.2.min.js\"></script>")
                .append("<script src=\"file:///android_asset/js/js_all_paper.js\"></script>")
                .append("<title>").append(escapeHtml(paperName)).append("</title></head>");
        html.append(nightMode ? "<body class='night'>" : "<body>");
        html.append("<div class=\"newstop\"><div class=\"newsname\">").append(escapeHtml(paperName))
                .append("</div></div><div class=\"read_box\"><ul class=\"newslist\">");
        for (int i = 0; i < list.size(); i++) {
            ArticleData article = (ArticleData) list.get(i);
            // Prefers contentId and falls back to id; if both are null, escapeJs turns the id into
            // the text "null".
            String id = article.contentId != null ? article.contentId : article.id;
            // Three layers of escaping, innermost first: the id for the JSON string, the JSON for
            // the single-quoted script string, the whole for the href attribute. For id 42 the
            // JSON {"URL":"content_id:42"} becomes {\"URL\":\"content_id:42\"}, and its quotes are
            // then HTML-encoded; the browser decodes the attribute back to the script text.
            html.append("<li><a href=\"javascript:void(window.obletec.callBackClient('startNewsReader', '")
                    .append(escapeHtml(escapeJs("{\"URL\":\"content_id:" + escapeJs(id) + "\"}")))
                    .append("'))\">").append(escapeHtml(article.title)).append("</a></li>");
        }
        html.append("</ul></div>");
        // Placed after the list so the script runs once the elements it styles are in the page.
        html.append("<script charset=\"utf-8\">setFontLevel('','").append(fontLevel).append("')</script>");
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * String.valueOf means a null title or paper name is shown as the word "null".
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Backslashes are doubled first, so the backslashes added for the quotes are not doubled
     * again.
     */
    private static String escapeJs(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }
}
