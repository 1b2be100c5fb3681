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
 * chapters/&lt;id&gt;/text.txt and cover.png), a comic chapter as a ZIP of page images, a listening
 * chapter as a WAV tone, a plug-in as a ZIP; pictures are placeholders, one solid shape each. Only free
 * content is served. A Range asks for part of a file (206 with Content-Range).
 */
final class Files {

    private Files() {
    }

    static String imageUrl(Call call, String name) {
        return call.base() + "/image/" + name + ".png";
    }

    /** GET /image/&lt;name&gt;.png and /files/&lt;kind&gt;/&lt;content&gt;/&lt;part&gt;.&lt;ext&gt;. */
    static void serve(StoreServer server, HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        byte[] data = null;
        if (parts[0].equals("image") && parts.length == 2) {
            data = png(parts[1], 120, 160);
        } else if (parts.length == 4) {
            Content content = server.catalogue.content(parts[2]);
            String part = parts[3].substring(0, parts[3].lastIndexOf('.') < 0 ? parts[3].length() : parts[3].lastIndexOf('.'));
            Chapter chapter = content == null ? null : content.chapter(part);
            if (content == null) {
                data = null;
            } else if (parts[1].equals("meb") && (chapter == null || !chapter.charged())) {
                data = meb(content, part);
            } else if (parts[1].equals("comic") && chapter != null && !chapter.charged()) {
                data = comic(chapter);
            } else if (parts[1].equals("audio") && chapter != null && !chapter.charged()) {
                data = wav(chapter.order);
            }
        } else if (parts[0].equals("files") && parts.length == 3 && parts[1].equals("plugin")) {
            data = plugin(server, parts[2].replace(".zip", ""));
        }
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

    /** The .meb of a content's free chapters: all of them ("all"), one volume's or one chapter's. */
    static byte[] meb(Content content, String part) throws IOException {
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
        book.store(new java.io.OutputStreamWriter(zip, Catalogue.UTF8) {
            @Override
            public void close() throws IOException {
                flush();
            }
        }, null);
        StringBuilder toc = new StringBuilder();
        for (Chapter c : content.chapters) {
            if (!c.charged() && (part.equals("all") || part.equals(c.id) || part.equals(c.volumeId))) {
                toc.append(c.id).append('\t').append(c.name).append('\t').append(c.volumeId).append('\t')
                        .append(c.volumeName).append('\n');
                zip.putNextEntry(new ZipEntry("chapters/" + c.id + "/text.txt"));
                zip.write(c.text().getBytes(Catalogue.UTF8));
            }
        }
        zip.putNextEntry(new ZipEntry("toc.txt"));
        zip.write(toc.toString().getBytes(Catalogue.UTF8));
        zip.putNextEntry(new ZipEntry("cover.png"));
        zip.write(png(content.id, 120, 160));
        zip.close();
        return bytes.toByteArray();
    }

    /** A comic chapter: one page image per line of its text file. */
    static byte[] comic(Chapter chapter) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[] pages = chapter.text().split("\r?\n");
        for (int i = 0; i < pages.length; i++) {
            zip.putNextEntry(new ZipEntry(String.format("%03d.png", i + 1)));
            zip.write(png(chapter.id + pages[i], 240, 320));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** A plug-in's zip: its row of plugins.txt as plugin.properties. */
    static byte[] plugin(StoreServer server, String id) throws IOException {
        for (String[] row : server.catalogue.table("plugins.txt")) {
            if (row[0].equals(id)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("plugin.properties"));
                zip.write(("id=" + row[0] + "\nname=" + row[1] + "\nversion=" + row[2] + "\npackageName=" + row[4] + "\n")
                        .getBytes(Catalogue.UTF8));
                zip.close();
                return bytes.toByteArray();
            }
        }
        return null;
    }

    /** A second of a plain tone, higher for each chapter (8 kHz, 8-bit mono WAV). */
    static byte[] wav(int order) throws IOException {
        int rate = 8000;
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
