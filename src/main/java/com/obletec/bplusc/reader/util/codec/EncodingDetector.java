/*
 * Works out a text file's character set by checking for a UTF-16 or UTF-8 byte-order mark. Without
 * one, it scans the whole file for valid UTF-8 sequences and otherwise assumes GBK. Two small
 * helpers return a file's lower-cased extension and its length as an int.
 */
package com.obletec.bplusc.reader.util.codec;

import com.obletec.bplusc.logging.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件编码及文件信息工具类
 */
public class EncodingDetector {
    /**
     * 获取文件的编码
     *
     * @throws java.io.IOException
     */
    public static String detectEncoding(File mFile) throws IOException {
        String charset = "";
        AppLogger.info("", "zxc filelenght = " + mFile.length());
        if (mFile != null) {
            // A missing or empty file is reported as UTF-8 without being opened.
            if (!mFile.exists() || mFile.length() <= 0) {
                return charset = "UTF-8";
            }
        }
        FileInputStream mInputStream = new FileInputStream(mFile);
        BufferedInputStream mBufferedInputStream = new BufferedInputStream(mInputStream);
        byte[] label = new byte[3];
        // Reads at most three bytes; on a shorter file the rest stay 0 and cannot match a mark.
        mBufferedInputStream.read(label);

        // 判断是否含有UTF-16(小头在前)字节序标志
        if (label[0] == -1 && label[1] == -2) {
            charset = "UTF-16LE";
        }
        // 判断是否含有UTF-16(大头在前)字节序标志
        else if (label[0] == -2 && label[1] == -1) {
            charset = "UTF-16BE";
        }
        // 判断是否含有UTF-8字节序标志
        else if (label[0] == -17 && label[1] == -69 && label[2] == -65) {
            charset = "UTF-8";
        }
        // 如没有字节序标志，需要手动检查编码
        else {
            // 不含字节序标志马上close流，而后判断
            mInputStream.close();
            mBufferedInputStream.close();
            // 判断是否是UTF-8编码
            if (isUtf8(mFile)) {
                charset = "UTF-8";
            } else {
                charset = "GBK";
            }
        }
        mBufferedInputStream.close();
        return charset;
    }

    /**
     * 是否为utf8编码
     *
     * @throws java.io.IOException
     */
    public static boolean isUtf8(File mFile) throws IOException {
        // utf8Bytes is the number of bytes still expected in the current sequence. A lead byte's
        // run of leading 1 bits sets it: 0xE4 (1110xxxx) gives 3, so two 10xxxxxx bytes must
        // follow. Each continuation byte decrements it back toward 1. A high-bit byte with a count
        // outside 2–6, such as a stray 0x80, makes the scan return false.
        FileInputStream mInputStream = new FileInputStream(mFile);
        BufferedInputStream mBufferedInputStream = new BufferedInputStream(mInputStream);
        try {
        int maxBytes = (int) mFile.length();
        int utf8Bytes = 1;
        byte singleByte;
        for (int i = 0; i < maxBytes; i++) {
            singleByte = (byte) mBufferedInputStream.read();
            if (utf8Bytes == 1) {
                if ((singleByte & 0x80) == 0x80) {
                    while (((singleByte <<= 1) & 0x80) == 0x80) {
                        utf8Bytes++;
                    }
                } else {
                    continue;
                }
                if (utf8Bytes != 2 && utf8Bytes != 3 && utf8Bytes != 4 && utf8Bytes != 5 && utf8Bytes != 6)
                    return false;
                continue;
            } else {
                if ((singleByte & 0xC0) != 0x80)
                    return false;
                // 判断有多个连续 1 是否与之前匹配
                if (--utf8Bytes < 1)
                    return false;
            }
        }
        return true;
        } finally {
            mBufferedInputStream.close();
        }
    }

    /**
     * 获取文件后缀名
     */
    public static String getFileExtension(File file) {
        String fileExtensions = "";
        String name = file.getName();
        // lastIndexOf gives -1 when there is no dot, so the whole name is used: "README" gives
        // "readme", "Book.TXT" gives "txt". A directory always gives "package".
        int points = name.lastIndexOf(".") + 1;
        int end = name.length();
        fileExtensions = name.substring(points, end).toLowerCase();
        fileExtensions = file.isDirectory() ? "package" : fileExtensions;
        return fileExtensions;
    }

    /**
     * 获取文件大小
     */
    public static int getFileLength(File file) {
        return (int) file.length();
    }
}
