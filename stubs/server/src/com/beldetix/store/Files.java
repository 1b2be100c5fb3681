package com.beldetix.store;

import com.beldetix.store.Catalogue.Chapter;
import com.beldetix.store.Catalogue.Content;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the store server stand-in: the files it serves by GET, built from the data in the formats the
 * app's readers read: a book, volume or chapter as a .meb (a ZIP of book.properties, toc.txt,
 * chapters/&lt;id&gt;/text.txt, the chapter as HTML, and cover.png), comic chapters as a ZIP of page images, a listening
 * chapter as a WAV tone (/files/audio&lt;rate&gt;/... in that rate), a plug-in or the client as a ZIP;
 * pictures are placeholders, one solid shape each.
 * Only free content is served. A Range asks for part of a file (206 with Content-Range).
 */
final class Files {

    /** The rates (kbit/s) a listening chapter is served in, lowest first; a download is of 64. */
    static final int[] AUDIO_RATES = {32, 64, 128};

    private Files() {
    }

    static String imageUrl(Call call, String name) {
        return call.base() + "/image/" + name + ".png";
    }

    /** GET /image/&lt;name&gt;.png and /files/&lt;kind&gt;/&lt;content&gt;/&lt;part&gt;.&lt;ext&gt;. */
    static void serve(StoreServer server, HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        byte[] data = file(server, path);
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().add("Content-disposition", "attachment; filename=" + parts[parts.length - 1]);
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            StoreServer.send(exchange, 200, data);
            return;
        }
        String[] ends = range.substring(6).split("-", -1);
        int from = ends[0].length() == 0 ? 0 : Integer.parseInt(ends[0].trim());
        int to = ends.length < 2 || ends[1].trim().length() == 0 ? data.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), data.length - 1);
        if (from >= data.length || from > to) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        StoreServer.send(exchange, 206, java.util.Arrays.copyOfRange(data, from, to + 1));
    }

    /**
     * The file at an address that serve() takes, or null: built from the data on its first call, then kept,
     * as the same address always gives the same file (the replies that give a file's size ask for it here too).
     */
    static byte[] file(StoreServer server, String path) throws IOException {
        byte[] data = server.files.get(path);
        if (data != null) {
            return data;
        }
        String[] parts = path.substring(1).split("/");
        if (parts[0].equals("image") && parts.length == 2) {
            data = png(parts[1], 120, 160);
        } else if (parts.length == 4) {
            String part = parts[3].substring(0, parts[3].lastIndexOf('.') < 0 ? parts[3].length() : parts[3].lastIndexOf('.'));
            data = build(server.catalogue.content(parts[2]), parts[1], part);
        } else if (parts.length == 3 && parts[1].equals("plugin")) {
            data = plugin(server, parts[2].replace(".zip", ""));
        } else if (parts.length == 3 && parts[1].equals("apk")) {
            data = apk(server);
        }
        if (data != null) {
            server.files.put(path, data);
        }
        return data;
    }

    /** The chapters a part names: "all", or chapter and volume ids parted by commas. */
    static java.util.List<Chapter> chapters(Content content, String part) {
        java.util.List<String> names = java.util.Arrays.asList(part.split(","));
        java.util.List<Chapter> chapters = new java.util.ArrayList<Chapter>();
        for (Chapter c : content.chapters) {
            if (part.equals("all") || names.contains(c.id) || names.contains(c.volumeId)) {
                chapters.add(c);
            }
        }
        return chapters;
    }

    /** The kind of file a content downloads as: comic, audio (a listening chapter) or meb. */
    static String kind(Content content, String part) {
        if ("2".equals(content.type())) {
            return "comic";
        }
        return "5".equals(content.type()) && content.chapter(part) != null ? "audio" : "meb";
    }

    static String extension(String kind) {
        return kind.equals("comic") ? "zip" : kind.equals("audio") ? "wav" : "meb";
    }

    /** The file of a content's part in the given kind; null when the part is unknown or holds a charged chapter. */
    static byte[] build(Content content, String kind, String part) throws IOException {
        java.util.List<Chapter> chapters = content == null ? new java.util.ArrayList<Chapter>() : chapters(content, part);
        if (chapters.isEmpty()) {
            return null;
        }
        for (Chapter c : chapters) {
            if (c.charged()) {
                return null;
            }
        }
        if (kind.equals("meb")) {
            return meb(content, chapters);
        } else if (kind.equals("comic")) {
            return comic(chapters);
        } else if (kind.matches("audio(32|64|128)?") && chapters.size() == 1) {
            return wav(chapters.get(0).order, kind.length() > 5 ? Integer.parseInt(kind.substring(5)) : 64);
        }
        return null;
    }

    /** A .meb of the chapters. */
    static byte[] meb(Content content, java.util.List<Chapter> chapters) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        Properties book = new Properties();
        book.setProperty("bookId", content.id);
        book.setProperty("name", content.name());
        for (String key : new String[] {"author", "summary", "paperName", "issueNumber", "publishDate"}) {
            if (content.get(key) != null) {
                book.setProperty(key, content.get(key));
            }
        }
        zip.putNextEntry(new ZipEntry("book.properties"));
        ByteArrayOutputStream properties = new ByteArrayOutputStream();
        book.store(new java.io.OutputStreamWriter(properties, Catalogue.UTF8), null);
        zip.write(properties.toByteArray());
        StringBuilder toc = new StringBuilder();
        for (Chapter c : chapters) {
            toc.append(c.id).append('\t').append(c.name).append('\t').append(c.volumeId).append('\t')
                    .append(c.volumeName).append('\n');
            zip.putNextEntry(new ZipEntry("chapters/" + c.id + "/text.txt"));
            zip.write(("<html><body>" + String.join("", c.pages()) + "</body></html>").getBytes(Catalogue.UTF8));
        }
        zip.putNextEntry(new ZipEntry("toc.txt"));
        zip.write(toc.toString().getBytes(Catalogue.UTF8));
        zip.putNextEntry(new ZipEntry("cover.png"));
        zip.write(png(content.id, 120, 160));
        zip.close();
        return bytes.toByteArray();
    }

    /** Comic chapters: one page picture for each line of a chapter's text file, in order. */
    static byte[] comic(java.util.List<Chapter> chapters) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        int page = 0;
        for (Chapter chapter : chapters) {
            for (String line : chapter.text.split("\r?\n")) {
                zip.putNextEntry(new ZipEntry(String.format("%03d.png", ++page)));
                zip.write(png(chapter.id + line, 240, 320));
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The newest client's file: a zip holding its version. */
    static byte[] apk(StoreServer server) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(server.catalogue.store.getProperty("update.version", "1.0").getBytes(Catalogue.UTF8));
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * A plug-in's zip: a manifest.xml with its version, and the file of this machine that plugins.txt names
     * for it (a font, say; a relative name is in the data folder), under its own name, both in the folder
     * plugins.txt gives (the one the app unpacks the plug-in into), if any.
     */
    static byte[] plugin(StoreServer server, String id) throws IOException {
        for (String[] row : server.catalogue.table("plugins.txt")) {
            if (row[0].equals(id)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                String folder = row.length > 6 ? row[6] : "";
                zip.putNextEntry(new ZipEntry(folder + "manifest.xml"));
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plugin><id>" + row[0] + "</id><name>" + Xml.escape(row[1])
                        + "</name><updateVersion>" + row[2] + "</updateVersion></plugin>").getBytes(Catalogue.UTF8));
                java.io.File file = row.length > 5 ? new java.io.File(row[5]) : null;
                if (file != null && !file.isAbsolute()) {
                    file = new java.io.File(server.catalogue.data, row[5]);
                }
                if (file != null && file.isFile()) {
                    zip.putNextEntry(new ZipEntry(folder + file.getName()));
                    zip.write(java.nio.file.Files.readAllBytes(file.toPath()));
                }
                zip.close();
                return bytes.toByteArray();
            }
        }
        return null;
    }

    /** A second of a plain tone, higher for each chapter (8-bit mono WAV of kbps kbit/s: 8 kHz for 64). */
    static byte[] wav(int order, int kbps) throws IOException {
        int rate = kbps * 1000 / 8;
        byte[] samples = new byte[rate];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * (300 + 50 * order) * i / rate));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples.length));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples.length));
        out.write(samples);
        return bytes.toByteArray();
    }

    /** A placeholder picture: a solid block in a colour of its own, on a light ground. */
    static byte[] png(String name, int width, int height) throws IOException {
        int hash = name.hashCode();
        byte[] colour = {(byte) (64 + (hash & 0x7f)), (byte) (64 + ((hash >> 8) & 0x7f)), (byte) (64 + ((hash >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                boolean block = x >= width / 8 && x < width - width / 8 && y >= height / 8 && y < height - height / 8;
                if (block) {
                    raw.write(colour, 0, 3);
                } else {
                    raw.write(new byte[] {(byte) 240, (byte) 240, (byte) 240}, 0, 3);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(packed, new Deflater(9));
        raw.writeTo(z);
        z.close();
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
