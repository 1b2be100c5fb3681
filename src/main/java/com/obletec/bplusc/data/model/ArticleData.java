package com.obletec.bplusc.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One article (a book's chapter or a newspaper's story) read out of a book file, with its text,
 * its neighbours and the resources it is made of.
 */
public class ArticleData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    public String contentId;

    public String chapterId;

    public String chapterName;

    public String title;

    /** The chapter's position in the book. */
    public int chapterOrder;

    /** The article's index in the file. */
    public int index;

    public String preChapterId;

    public String nextChapterId;

    public String prevContentId;

    public String nextContentId;

    /** The volume the chapter belongs to. */
    public String volumeId;

    public String volumeName;

    public String bookUrl;

    public String coverUrl;

    /** The text as stored (UTF-8). */
    public byte[] contentBytes;

    /** The text, once decoded. */
    public String text;

    /** The chapter's text resources, as ArticleResource, in order. */
    public Vector<ArticleResource> blocks = new Vector<ArticleResource>();

    public int blockCount;

    /** The article's other resources (images), as ArticleResource. */
    public Vector<ArticleResource> resources = new Vector<ArticleResource>();

    /** Local paths of the images saved for this article. */
    public List<String> imagePaths = new ArrayList<String>();
}
