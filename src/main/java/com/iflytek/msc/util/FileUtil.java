/*
 * Reads, writes and deletes files: a cached directory named msclib under the app files directory,
 * writes from byte arrays, byte-array queues and a MemoryFile, whole-file reads, and cutting the
 * decrypted tail off a log file. saveFile and cutLogTail hold the same static lock, so a save and
 * a tail cut never interleave. Each writing method calls mkParentDirs before opening, so a missing
 * directory does not make the open fail. I/O errors are printed and show up as a false or null
 * result rather than being thrown.
 */
package com.iflytek.msc.util;

import android.content.Context;
import android.os.MemoryFile;
import android.text.TextUtils;

import com.obletec.bplusc.httpservice.crypto.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileUtil {
	
	/**
	 * Holds the computed directory after the first getLibDir call; empty means not yet computed.
	 */
	private static String cacheDir = "";

	/**
	 * Only the first call uses context: for a files dir of /x/files it builds /x/files/msclib/,
	 * creates it if absent and caches it, so later calls return the cached string even with
	 * another context.
	 */
	public static String getLibDir(Context context) {

		String libCacheDir = null;

		if (!TextUtils.isEmpty(cacheDir)) {
			libCacheDir = cacheDir;
		} else {
			String cacheDirStr = context.getFilesDir().getAbsolutePath();
			if (!cacheDirStr.endsWith("/")) {
				cacheDirStr = cacheDirStr + "/";
			}
			libCacheDir = cacheDirStr + "msclib/";
			File libCacheDirObj = new File(libCacheDir);
			if (!libCacheDirObj.exists()) {
				libCacheDirObj.mkdirs();
			}
			cacheDir = libCacheDir;
			libCacheDir = cacheDir;
		}
		return libCacheDir;
	}

	/**
	 * Shared by saveFile and cutLogTail so their reads, seeks and truncations on one file do not
	 * interleave.
	 */
	private static Object lock = new Object();

	public static void deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/** Deletes fileName inside dirPath (a path ending in '/', as getLibDir gives). */
	public static void deleteFileIn(String dirPath, String fileName) {
		deleteFile(dirPath + fileName);
	}

	/**
	 * Overwrites fileName with the queue's arrays concatenated in iteration order; the queue is
	 * expected to hold only byte arrays.
	 */
	public static void writeQueueToFile(ConcurrentLinkedQueue queueData,
			String fileName) {
		FileOutputStream os = null;
		try {
			mkParentDirs(fileName);
			os = new FileOutputStream(fileName);
			for (byte[] data : (ConcurrentLinkedQueue<byte[]>) queueData) {
				os.write(data);
			}
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Returns true only if all fileLength bytes were copied; a null file or empty name returns
	 * false without touching disk.
	 */
	public static boolean saveMemoryFile(MemoryFile file, long fileLength,
			String fileName) {
		boolean success = false;
		if (file != null && !TextUtils.isEmpty(fileName)) {
			FileOutputStream os = null;
			try {
				deleteFile(fileName);
				mkParentDirs(fileName);
				os = new FileOutputStream(fileName);
				byte[] buffer = new byte[1024];
				long position = 0;
				// Copies in chunks of at most 1024 bytes, e.g. fileLength 2500 gives reads of
				// 1024, 1024 and 452 at positions 0, 1024 and 2048.
				while (position < fileLength) {
					int length = (int) (((fileLength - position) > buffer.length) ? buffer.length
							: (fileLength - position));
					file.readBytes(buffer, (int) position, 0, length);
					os.write(buffer, 0, length);
					position += length;
				}
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return success;
	}

	/**
	 * With append false the file is replaced by buffer; with append true, a negative begin writes
	 * at the end and any other begin overwrites from that offset.
	 */
	public static boolean saveFile(byte[] buffer, String fileName,
			boolean append, int begin) {
		boolean success = false;
		{
			synchronized (lock) {
				MscLog.logVerbose("saveFile enter");
				RandomAccessFile os = null;
				try {
					if (!append) {
						deleteFile(fileName);
					}
					mkParentDirs(fileName);
					os = new RandomAccessFile(fileName, "rw");
					if (!append) {
						os.setLength(0);
					} else if (begin < 0) {
						os.seek(os.length());
					} else {
						os.seek(begin);
					}
					os.write(buffer);
					// Success is set before close, so a later close error still reports true.
					success = true;
					// a failing close does not undo the completed write
					try {
						os.close();
					} catch (Exception e1) {
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != os)
						try {
							os.close();
						} catch (Exception e1) {
							return false;
						}
				}
			}
		}
		return success;
	}

	/**
	 * Takes up to length bytes from the end of the file (all of it when length is negative),
	 * decrypts them, drops everything up to and including the first newline, returns the rest and
	 * shrinks the file by that many bytes.
	 */
	public static byte[] cutLogTail(String fileName, int length) {
		byte[] result = null;
		synchronized (lock) {
			MscLog.logVerboseTagged("log", "cutFile enter");
			RandomAccessFile file = null;
			File logFile = null;
			String log = null;
			try {
				logFile = new File(fileName);
				if (!logFile.exists()) {
					return null;
				}
				file = new RandomAccessFile(logFile, "rwd");
				int min;
				if(length<0){
					min = (int)file.length();
				} else {
					min = Math.min((int) file.length(), length);
				}
				byte[] buffer = new byte[min];
				file.seek(file.length() - buffer.length);
				int len = file.read(buffer);
				if (len > 0) {
					log = new String(buffer, "utf-8");
					MscLog.logVerboseTagged("log", "before decrypt:log len="
							+ log.length() + ", string=" + log);
					buffer = Crypto.decrypt(buffer);
					log = new String(buffer, "utf-8");
					MscLog.logVerboseTagged("log", "log len=" + log.length()
							+ ", string=" + log);
					
					// Finds the first newline; pos equals the string length when there is none.
					int pos = 0;
					while(pos < log.length()){
						if('\n'==log.charAt(pos)){
							break;
						}
						pos ++;
					}
				    // Needs text after the newline: for decrypted "ab\ncd" pos is 2, the result is
				    // "cd" and the file shrinks by 2 bytes; with no newline or only a trailing one
				    // the result stays null and the file is untouched.
				    if(pos < log.length() - 1){
					    //pos根据换行策略会从0慢慢增加到\n所在的位置
					    log = log.substring(pos + 1);
						result = log.getBytes("utf-8");
						MscLog.logVerboseTagged("log", "log load buffer length="
								+ result.length + ", string =" + log);
						file.setLength(file.length() - result.length);
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
		return result;
	}

	/**
	 * Returns null when the file does not exist; the buffer is sized by available() before a
	 * single read.
	 */
	public static byte[] readFile(String fileName) {
		byte[] result = null;
		FileInputStream stream = null;
		try {
			File file = new File(fileName);
			if (file.exists() == false) {
				return null;
			} else {
				stream = new FileInputStream(file);
				result = new byte[stream.available()];
				stream.read(result);
				stream.close();
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * A path ending in '/' is created as a directory itself; otherwise only its parent directories
	 * are created.
	 */
	public static void mkParentDirs(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (!filePath.endsWith("/")) {
				file = file.getParentFile();
			}
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
}
