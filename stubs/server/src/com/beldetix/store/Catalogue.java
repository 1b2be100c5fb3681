package com.beldetix.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Part of the store server stand-in: the store's catalogue, read from the data folder (see its README
 * entry): {@code store.properties} (settings, descriptions, client version, hot words), {@code catalog.txt}
 * (the store tabs' blocks), {@code ranks.txt}, {@code plugins.txt} and one folder per content under
 * {@code content/} with its {@code info.properties}, {@code chapters.txt} and one text file per chapter.
 */
final class Catalogue {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Text of a chapter page at most this long; pages end at a paragraph. */
    static final int PAGE_SIZE = 2000;

    final File data;
    final Properties store = new Properties();
    final Map<String, Content> contents = new LinkedHashMap<String, Content>();
    /** The data files read by table(name), kept from their first read. */
    private final Map<String, List<String[]>> tables = new java.util.concurrent.ConcurrentHashMap<String, List<String[]>>();

    Catalogue(File data) throws IOException {
        this.data = data;
        load(new File(data, "store.properties"), store);
        File[] folders = new File(data, "content").listFiles();
        if (folders != null) {
            java.util.Arrays.sort(folders);
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    contents.put(folder.getName(), new Content(folder));
                }
            }
        }
    }

    Content content(String id) {
        return id == null ? null : contents.get(id);
    }

    /** The lines of a data file split at tabs, without blank lines and # comments. */
    List<String[]> table(String name) throws IOException {
        List<String[]> rows = tables.get(name);
        if (rows == null) {
            rows = table(new File(data, name));
            tables.put(name, rows);
        }
        return rows;
    }

    /** A printed book of physical.txt: id, name, author, price, publisher, ISBN, description; or null. */
    String[] physical(String id) throws IOException {
        for (String[] row : table("physical.txt")) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    static List<String[]> table(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        if (file.exists()) {
            for (String line : text(file).split("\r?\n")) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }

    static String text(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), UTF8);
    }

    static void load(File file, Properties into) throws IOException {
        if (file.exists()) {
            Reader in = new InputStreamReader(new FileInputStream(file), UTF8);
            try {
                into.load(in);
            } finally {
                in.close();
            }
        }
    }

    /** One content of the store: a book, comic, listening book or newspaper issue. */
    static final class Content {
        final String id;
        final File folder;
        final Properties info = new Properties();
        final List<Chapter> chapters = new ArrayList<Chapter>();

        Content(File folder) throws IOException {
            this.folder = folder;
            id = folder.getName();
            load(new File(folder, "info.properties"), info);
            for (String[] row : table(new File(folder, "chapters.txt"))) {
                chapters.add(new Chapter(this, chapters.size() + 1, row));
            }
        }

        String get(String key) {
            return info.getProperty(key);
        }

        String name() {
            return info.getProperty("contentName", id);
        }

        /** 1 book, 2 comic, 3 magazine, 5 listening book, 6 newspaper (the app's content types). */
        String type() {
            return info.getProperty("contentType", "1");
        }

        Chapter chapter(String chapterId) {
            for (Chapter c : chapters) {
                if (c.id.equals(chapterId)) {
                    return c;
                }
            }
            return chapterId == null && !chapters.isEmpty() ? chapters.get(0) : null;
        }

        Chapter offset(Chapter chapter, int step) {
            int i = chapters.indexOf(chapter) + step;
            return i >= 0 && i < chapters.size() ? chapters.get(i) : null;
        }

        /** The volumes in order: id → name. */
        Map<String, String> volumes() {
            Map<String, String> volumes = new LinkedHashMap<String, String>();
            for (Chapter c : chapters) {
                volumes.put(c.volumeId, c.volumeName);
            }
            return volumes;
        }

        /** What a volume's charged chapters cost together (fen). */
        int price(String volumeId) {
            int price = 0;
            for (Chapter c : chapters) {
                if (c.charged() && c.volumeId.equals(volumeId)) {
                    price += Integer.parseInt(c.price);
                }
            }
            return price;
        }

        boolean free() {
            for (Chapter c : chapters) {
                if (c.charged()) {
                    return false;
                }
            }
            return true;
        }
    }

    /** A chapter: a row of chapters.txt (volume id, volume name, chapter id, name, charge mode, price). */
    static final class Chapter {
        final Content content;
        final int order;
        final String volumeId;
        final String volumeName;
        final String id;
        final String name;
        final String chargeMode;
        final String price;
        /** The chapter's text: paragraphs parted by blank lines. */
        final String text;

        Chapter(Content content, int order, String[] row) throws IOException {
            this.content = content;
            this.order = order;
            volumeId = row[0];
            volumeName = row[1];
            id = row[2];
            name = row[3];
            chargeMode = row.length > 4 ? row[4] : "0";
            price = row.length > 5 ? row[5] : "0";
            File file = new File(content.folder, id + ".txt");
            text = file.exists() ? Catalogue.text(file).trim() : "";
        }

        boolean charged() {
            return !"0".equals(chargeMode);
        }

        /** The chapter's pages as the reader shows them: HTML, a few paragraphs each. */
        List<String> pages() {
            List<String> pages = new ArrayList<String>();
            StringBuilder page = new StringBuilder();
            for (String paragraph : text.split("\r?\n\\s*\r?\n")) {
                String p = "<p>" + Xml.escape(paragraph.trim().replaceAll("\\s+", " ")) + "</p>";
                if (page.length() > 0 && page.length() + p.length() > PAGE_SIZE) {
                    pages.add(page.toString());
                    page.setLength(0);
                }
                page.append(p);
            }
            pages.add(page.toString());
            return pages;
        }
    }
}
