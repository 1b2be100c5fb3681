/*
 * Turns article markup into PaperContent blocks and rebuilds an ImageGroupBlock from serialized
 * group markup. Both parse methods first run wrapXmlBody, which cuts out the body element, swaps
 * line breaks for a marker, drops comments and &nbsp;, collapses nested read_img wrappers and
 * removes every alt attribute but the last. The result then goes to DocumentParser. parseArticle
 * reads the class of each selected div and builds text, image, image group, audio or video blocks;
 * the private helpers fill in attributes, group images, video modes and rates. The parsed data is
 * released in a finally block, and exceptions are printed rather than thrown.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.presenter.model.VideoRate;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperXmlParser {

    private PaperXmlParser() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static PaperXmlParser getInstance() {
        if (instance == null) {
            instance = new PaperXmlParser();
        }
        return instance;
    }

    /**
     * The first element of the media list supplies the main URL and the controls attribute, the
     * first <type>.xml.img child supplies the poster src and the alt (stored as order number), and
     * <type>.xml.online goes to parseVideo; a null or empty list leaves those fields unset.
     */
    private void parseMedia(ResponseItem item, VideoBlock block, ArrayList elements, String type) {
        if ((elements != null) && (elements.size() > 0)) {
            block.setVideoUrl(((ResponseItem) elements.get(0)).getAttribute("src"));
            block.setBodyTag(((ResponseItem) elements.get(0)).getAttribute("controls"));
        }

        // The elements parameter is reused for each lookup; for type "video" the paths are
        // video.xml.img and video.xml.online.
        elements = item.getChildren(type + ".xml.img");
        if ((elements != null) && (elements.size() > 0)) {
            block.setImgUrl(((ResponseItem) elements.get(0)).getAttribute("src"));
            block.setOrderNum(((ResponseItem) elements.get(0)).getAttribute("alt"));
        }

        elements = item.getChildren(type + ".xml.online");
        parseVideo(block, elements);
    }

    /**
     * Callers pass a non-empty list, and only the first img is read.
     */
    private void parseImage(ImageBlock block, ArrayList elements) {
        block.setClassName(((ResponseItem) elements.get(0)).getAttribute("class"));
        block.setSrc(((ResponseItem) elements.get(0)).getAttribute("src"));
        block.setWidth(((ResponseItem) elements.get(0)).getAttribute("width"));
        block.setHeight(((ResponseItem) elements.get(0)).getAttribute("height"));
        block.setAlt(((ResponseItem) elements.get(0)).getAttribute("alt"));
    }

    /**
     * Callers pass a non-empty list; the group count text comes from xml.groupimgnum when present,
     * and each xml.groupimg entry becomes an ImageBlock built from its img, title and content
     * children.
     */
    private void parseImageGroup(ImageGroupBlock block, ArrayList elements) {
        block.setSrc(((ResponseItem) elements.get(0)).getAttribute("src"));
        block.setAlt(((ResponseItem) elements.get(0)).getAttribute("alt"));
        ArrayList xmls = ((ResponseItem) elements.get(0)).getChildren("xml.groupimgnum");
        if ((xmls != null) && (xmls.size() > 0)) {
            block.setGroupCount(((ResponseItem) xmls.get(0)).getText());
        }

        ArrayList groups = ((ResponseItem) elements.get(0)).getChildren("xml.groupimg");
        for (int i = 0; i < groups.size(); i++) {
            ResponseItem item = (ResponseItem) groups.get(i);
            ImageBlock img = new ImageBlock();
            ArrayList imgs = item.getChildren("img");
            if ((imgs != null) && (imgs.size() > 0)) {
                img.setSrc(((ResponseItem) imgs.get(0)).getAttribute("src"));
                img.setAlt(((ResponseItem) imgs.get(0)).getAttribute("alt"));
            }

            imgs = item.getChildren("title");
            if ((imgs != null) && (imgs.size() > 0)) {
                img.setTitle(((ResponseItem) imgs.get(0)).getText());
            }

            imgs = item.getChildren("content");
            if ((imgs != null) && (imgs.size() > 0)) {
                img.setContent(((ResponseItem) imgs.get(0)).getText());
            }
            // The label is the 1-based position over the group count; for example the third entry
            // with count "5" gets "3/5".
            img.setOrderLabel(i + 1 + "/" + block.getGroupCount());
            img.setType(BlockType.img);
            block.addImage(img);
        }
    }

    /**
     * Does nothing when the online element is missing.
     */
    private void parseVideo(VideoBlock block, ArrayList elements) {
        if ((elements != null) && (elements.size() > 0)) {
            // Modes are added in the order low, mid, high, so when all three exist low gets radio
            // position 1 in the builder.
            ArrayList videos = ((ResponseItem) elements.get(0)).getChildren("low");
            if ((videos != null) && (videos.size() > 0)) {
                VideoMode mode =new VideoMode(Objects.requireNonNull(new VideoBlock()));
                mode.setUrl(((ResponseItem) videos.get(0)).getText());
                mode.setMode("low");
                block.addVideo(mode);
            }
            videos = ((ResponseItem) elements.get(0)).getChildren("mid");
            if ((videos != null) && (videos.size() > 0)) {
                VideoMode mode = new VideoMode(Objects.requireNonNull(new VideoBlock()));
                mode.setUrl(((ResponseItem) videos.get(0)).getText());
                mode.setMode("mid");
                block.addVideo(mode);
            }
            videos = ((ResponseItem) elements.get(0)).getChildren("high");
            if ((videos != null) && (videos.size() > 0)) {
                VideoMode mode = new VideoMode(Objects.requireNonNull(new VideoBlock()));
                mode.setUrl(((ResponseItem) videos.get(0)).getText());
                mode.setMode("high");
                block.addVideo(mode);
            }
            ArrayList<VideoRate> list =new ArrayList<VideoRate>();
            ArrayList<VideoRate> urlList =new ArrayList<VideoRate>();
            VideoRate rate;
            // Each item child becomes a VideoRate holding its attributes and its URL-encoded text.
            ArrayList items = ((ResponseItem) elements.get(0)).getChildren("item");
            if ((items != null) && (items.size() > 0)) {
                for (int i = 0; i < items.size(); i++) {
                    rate = new VideoRate();
                    rate.setBitrate(((ResponseItem) items.get(i)).getAttribute("bitrate"));
                    // codeformat should hold a codec and a format separated by a space. A missing
                    // attribute or a missing part leaves that field empty.
                    String codeformat = ((ResponseItem) items.get(i)).getAttribute("codeformat");
                    String[] format = (codeformat == null ? "" : codeformat).split(" ");
                    rate.setCodec(format[0]);
                    rate.setFormat(format.length > 1 ? format[1] : "");
                    rate.setResolution(((ResponseItem) items.get(i)).getAttribute("resolution"));
                    rate.setFrameRate(((ResponseItem) items.get(i)).getAttribute("framerate"));
                    rate.setContainer(((ResponseItem) items.get(i)).getAttribute("containformat"));
                    rate.setUrl(URLEncoder.encode(((ResponseItem) items.get(i)).getText()));
                    list.add(rate);
                }
            }
            // A second list maps high, mid and low to levels "1", "2" and "3" with URL-encoded
            // URLs, the reverse of the mode order; a missing level is skipped, and each level gets
            // a fresh VideoRate.
            rate = new VideoRate();
            items = ((ResponseItem) elements.get(0)).getChildren("high");
            if ((items != null) && (items.size() > 0)) {
                rate.setLevel("1");
                rate.setEncodedUrl(URLEncoder.encode(((ResponseItem) items.get(0)).getText()));
                urlList.add(rate);
            }
            rate = new VideoRate();
            items = ((ResponseItem) elements.get(0)).getChildren("mid");
            if ((items != null) && (items.size() > 0)) {
                rate.setLevel("2");
                rate.setEncodedUrl(URLEncoder.encode(((ResponseItem) items.get(0)).getText()));
                urlList.add(rate);
            }
            rate = new VideoRate();
            items = ((ResponseItem) elements.get(0)).getChildren("low");
            if ((items != null) && (items.size() > 0)) {
                rate.setLevel("3");
                rate.setEncodedUrl(URLEncoder.encode(((ResponseItem) items.get(0)).getText()));
                urlList.add(rate);
            }

            // The rate list is stored through setImgUrls and the level list through setOrderNums.
            block.setImgUrls(list);
            block.setOrderNums(urlList);
        }
    }

    /**
     * Returns the XML declaration followed by the body element alone; when <body> or </body> is
     * missing, the whole input is kept unchanged after the declaration.
     */
    private String wrapXmlBody(String content) {
        int beginPos = content.indexOf("<body>");
        int endPos = 0;
        if (beginPos != -1) {
            endPos = content.indexOf("</body>");
            if (endPos != -1) {
                // 7 is the length of "</body>", so the cut includes the closing tag.
                endPos += 7;
                // Line breaks become the full-width marker so they survive XML parsing as text;
                // parseArticle splits on it. Comments and &nbsp; are dropped, and "&ProgramID" is
                // escaped so a bare ampersand does not break the parse.
                content = content.substring(beginPos, endPos)
                    .replaceAll("(<br />|<br/>)", "＜br/＞").replaceAll("<!--[\\w\\W\r\\n]*?-->", "")
                    .replaceAll("&nbsp;", "").replaceAll("&ProgramID", "&amp;ProgramID");
                // Wrappers are collapsed before alt attributes are removed.
                content = stripImgWrappers(content);
                content = removeAltAttributes(content);
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + content;
    }

    /**
     * Each match is replaced by its group 2; for example <div class="read_img"> <div
     * class="read_img"><img src="a"/></div></div> becomes <div class="read_img"><img
     * src="a"/></div>. String.replace swaps every copy of the matched text, while the matcher
     * keeps scanning the original string.
     */
    public String stripImgWrappers(String htmlContent) {
        Matcher matcher = imgWrapPattern.matcher(htmlContent);
        while (matcher.find()) {
            htmlContent = htmlContent.replace(matcher.group(), matcher.group(2));
        }
        return htmlContent;
    }

    /**
     * For every match after the first, removes the first alt attribute still left in the text, so
     * the last one survives; with three alt attributes the first two are removed and the third
     * stays.
     */
    public String removeAltAttributes(String htmlContent) {
        Matcher matcher = altPattern.matcher(htmlContent);
        boolean head = true;
        while (matcher.find()) {
            if (!head) {
                matcher.group();
                htmlContent = htmlContent.replaceFirst(altRegex,"") ;
            }
            head = false;
        }
        return htmlContent;
    }

    public ImageGroupBlock parseImages(String xmlContent) {
        // Turns ” back into plain quotes and the －－－ placeholder back into ”, matching the
        // substitutions made by the builder's imageGroupTag and escapeQuotes.
        xmlContent = xmlContent.replaceAll("”", "\"").replaceAll("－－－", "”").replaceAll("－－－", "“");
        DocumentParser docParser = new DocumentParser();
        ResponseData responseData = docParser.parse(wrapXmlBody(xmlContent));
        ImageGroupBlock block = null;
        try {
            if (responseData != null) {
                block = new ImageGroupBlock();
                block.setOriginalText(xmlContent);
                // Every matching div writes into the same block: index and type are overwritten by
                // each match, while images accumulate.
                ArrayList elements = responseData.selectAll("div");
                if (elements != null) {
                    int size = elements.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            ResponseItem element = (ResponseItem) elements.get(i);
                            String styleName = element.getAttribute("class");
                            if ("read_groupimg".equals(styleName)) {
                                block.setIndex(i);
                                block.setType(BlockType.imggroup);
                                ArrayList children = element.getChildren("img");
                                if ((children != null) && (children.size() > 0)) {
                                    parseImageGroup(block, children);
                                }
                            } else if ("read_img".equals(styleName)) {
                                block.setIndex(i);
                                block.setType(BlockType.imggroup);
                                ArrayList children = element.getChildren("img");
                                if ((children != null) && (children.size() > 0)) {
                                    // A single read_img becomes a group of one, labelled "1/1".
                                    block.setGroupCount("1");
                                    ImageBlock imgBlock = new ImageBlock();
                                    imgBlock.setClassName(((ResponseItem) children.get(0)).getAttribute("class"));
                                    imgBlock.setSrc(((ResponseItem) children.get(0)).getAttribute("src"));
                                    imgBlock.setWidth(((ResponseItem) children.get(0)).getAttribute("width"));
                                    imgBlock.setHeight(((ResponseItem) children.get(0)).getAttribute("height"));
                                    imgBlock.setAlt(((ResponseItem) children.get(0)).getAttribute("alt"));
                                    imgBlock.setOrderLabel("1/" + block.getGroupCount());
                                    block.addImage(imgBlock);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The parsed data is released on every path, including after an exception.
            if (responseData != null) {
                responseData.release();
            }
        }

        return block;
    }

    /**
     * Divs of other classes are skipped but still count toward the index, so a block index is its
     * position among all selected divs; the builder uses it in element ids.
     */
    public PaperContent parseArticle(String xmlContent) {
        xmlContent = wrapXmlBody(xmlContent);
        DocumentParser docParser = new DocumentParser();
        ResponseData responseData = docParser.parse(xmlContent);

        PaperContent content = null;
        try {
            if (responseData != null) {
                content = new PaperContent();
                ArrayList elements = responseData.select("body.div");
                if (elements != null) {
                    int size = elements.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            ResponseItem element = (ResponseItem) elements.get(i);
                            String contentType = element.getAttribute("class");
                            if ("read_text".equals(contentType)) {
                                TextBlock block = new TextBlock();
                                block.setIndex(i);
                                block.setType(BlockType.paragraph);
                                // Splits on the marker that wrapXmlBody put in place of <br/>,
                                // giving one string per line for the builder's appendText.
                                block.setTexts(element.getText().split("＜br/＞"));
                                content.addBlock(block);
                            } else if ("read_img".equals(contentType)) {
                                ImageBlock block = new ImageBlock();
                                block.setIndex(i);
                                block.setType(BlockType.img);
                                ArrayList children = element.getChildren("img");
                                if ((children != null) && (children.size() > 0)) {
                                    parseImage(block, children);
                                }
                                content.addBlock(block);
                            } else if ("read_groupimg".equals(contentType)) {
                                ImageGroupBlock block = new ImageGroupBlock();
                                block.setIndex(i);
                                block.setType(BlockType.imggroup);
                                ArrayList children = element.getChildren("img");
                                if ((children != null) && (children.size() > 0)) {
                                    parseImageGroup(block, children);
                                }
                                content.addBlock(block);
                            } else if ("read_audio".equals(contentType)) {
                                VideoBlock block = new VideoBlock();
                                block.setIndex(i);
                                block.setType(BlockType.audio);
                                ArrayList children = element.getChildren("audio");
                                // Audio and video share parseMedia and differ only in the child
                                // element name and the block type.
                                parseMedia(element, block, children, "audio");
                                content.addBlock(block);
                            } else if ("read_video".equals(contentType)) {
                                VideoBlock block = new VideoBlock();
                                block.setIndex(i);
                                block.setType(BlockType.video);
                                ArrayList children = element.getChildren("video");
                                parseMedia(element, block, children, "video");
                                content.addBlock(block);
                            }
                        }

                        // Logged only when at least one div was found.
                        PaperUtils.log("paper_XMLDateParse.....=" + content.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseData != null) {
                responseData.release();
            }
        }

        // null when the parser returned no data; the content may be partial if a step threw.
        return content;
    }

    private static PaperXmlParser instance;

    /**
     * Matches an alt attribute whose value is in double quotes, stopping lazily at the next quote.
     */
    private final String altRegex = "alt\\s*=\\s*?\".*?\"";

    private final Pattern altPattern = Pattern.compile(altRegex);

    /**
     * Group 1 takes any run of outer read_img openings, group 2 one read_img div holding a single
     * self-closing img, and group 3 any run of closing div tags after it.
     */
    private final String imgWrapRegex = "(<div class=\"read_img\">\\s*)*(<div class=\"read_img\"><img\\s+?.*?/></div>)(</div>)*";

    private final Pattern imgWrapPattern = Pattern.compile(imgWrapRegex);
}
