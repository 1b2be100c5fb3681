/*
 * Static helpers shared by the HTTP layer, with state kept in static fields. init stores the
 * application context and preference handle, and getEncryptedAuth, hasUnfinishedTasks and the
 * error tracking in the config helpers later use that context. Config files are Properties files
 * in the books directory named "_" + name + ".cfg". loadProperties reads them, and saveConfig,
 * readConfig and deleteConfig all build the same name. Cached XML responses are located by
 * getXmlFilePath and parsed by loadDocument. The screen resolution is kept in memory and mirrored
 * to a "resolution" file in the cache directory. parseCheckUpdate saves the update URL that
 * deleteApkFiles later hashes to find downloaded packages.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.drm.DrmCipher;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.obletec.bplusc.httpservice.crypto.Crypto;
import com.obletec.bplusc.httpservice.util.PreferenceProvider;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.result.ResponseResult;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;

/**
 * 协议层公用工具类
 *
 */
public class HttpStorageUtils {
	private static final boolean debugEnabled = HttpServiceConfig.debug;
	private static String resolution = null;

	private static String remoteRequestPackage = "com.obletec.bplusc.httpservice.remoterequest";
	private static String nativeRequestPackage = "com.obletec.bplusc.presenter.nativerequest";
	private static String portalApiHost = "203.0.113.10:2034/reader/portalapi";
	private static String gatewayHost = "203.0.113.10:3072";
	public static String portalApiPath = "client.reader.example/reader/portalapi";
	private static String downloadHost = "dl.reader.example";

	private static Context appContext;
	private static boolean loaded = false;
	public static String apiVersion = "3.0";
	private static String localIp = "10.0.0.172";
	private static String deviceId = "00000000";
	private static String sessionId = null;
	private static SharedPreferences preferences;

	private HttpStorageUtils() {

	}

	/**
	 * 检查版本更新信息 添加检查更新解析
	 */
	public static ResponseResult parseCheckUpdate(ResponseData data) {
		// The result is returned even when parsing fails: a missing element makes get(0) throw,
		// the catch swallows it, and the caller gets a partly filled result with the preferences
		// left unchanged.
		ResponseResult responseCheckUpdate = new ResponseResult();
		try {
			String path = "Response.CheckUpdateRsp.ClientInfo";
			
			ResponseItem info = data.select(path).get(0);
			responseCheckUpdate.setUpdateVersion(info.getChildren("updateVersion").get(0).getValue());
			responseCheckUpdate.setUpdateUrl(info.getChildren("updateURL").get(0).getValue());
			// Boolean.valueOf yields true only for "true" in any letter case; any other text, or
			// null, gives false.
			responseCheckUpdate.setMustUpdate(Boolean.valueOf(info.getChildren("mustUpdate").get(0).getValue()));
			responseCheckUpdate.setUpdateMessage(info.getChildren("updateMessage").get(0).getValue());
			// shown by the upgrade dialogs when this client is refused (7070)
			com.obletec.bplusc.httpservice.response.ServerResponseInfo.upgradeMessage = responseCheckUpdate.getUpdateMessage();

			// The three values are committed together, so deleteApkFiles can later rebuild the
			// package file name from the saved URL.
			ReaderPreferences.setUpdateVersion(responseCheckUpdate.getUpdateVersion());
			ReaderPreferences.setUpdateUrl(responseCheckUpdate.getUpdateUrl());
			ReaderPreferences.setUpdateMessage(responseCheckUpdate.getUpdateMessage());
			ReaderPreferences.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseCheckUpdate;
	}

	/** The channel (tag) number this client was built for; "" when it is not known. */
	public static String getTagNumber() {
		String channel = ReaderPreferences.getChannelId();
		return channel == null ? "" : channel;
	}

	/** The same as parseCheckUpdate. */
	public static ResponseResult parseCheckUpdateResult(ResponseData data) {
		return parseCheckUpdate(data);
	}

	public static String getLocalIp() {
		return localIp;
	}

	/**
	 * No separator is inserted after the cache directory, and the url is appended verbatim. For
	 * example, class Foo with url "abc" gives "<cache>Foo_abc.xml", while a null or empty url
	 * gives "<cache>Foo.xml".
	 */
	public static String getXmlFilePath(Class loaderClass, String url) {
		StringBuilder sb = new StringBuilder(StorageUtils
				.getCacheDir());
		sb.append(loaderClass.getSimpleName());
		if (url != null && !"".equals(url)) {
			sb.append("_");
			sb.append(url);
		}
		sb.append(".xml");
		return sb.toString();
	}
	
	/**
	 * Returns the decimal String.hashCode of the key followed by the suffix. For example, "a"
	 * hashes to 97, so ("a", ".apk") gives "97.apk". A negative hash keeps its leading '-', and a
	 * null key gives null.
	 */
	public static String buildHashKey(String key, String suffix) {
		if(key != null)
			return String.valueOf(key.hashCode()) + suffix;
		return null;	
	}

	/**
	 * Concatenates the error-message prefix (null becomes ""), the user id and the suffix, then
	 * encrypts the bytes with DrmCipher. The user id is skipped when the login type is 4. Only the
	 * length is logged, never the plain text.
	 */
	public static String getEncryptedAuth(boolean useUserId) {
		String loginPrompt = ErrorMessages.getPrefix();
		if (loginPrompt == null) {
			loginPrompt = "";
		}
		StringBuffer encryptedStr = new StringBuffer(loginPrompt);
		
		if (LoginModel.getInstance(appContext).getLoginType() != 4) {
			encryptedStr.append(LoginModel.getUserId());	
		}
		encryptedStr.append(ErrorMessages.getSuffix());
		AppLogger.info("HttpUtils", "version+userid+password length=" + encryptedStr.length());
		DrmCipher cipher = DrmCipher.getInstance();
		String encryptedPassword = new String(cipher.encrypt(encryptedStr.toString().getBytes()));
		return encryptedPassword;
	}	

	/**
	 * For example, 480 and 800 become "480*800". This is held in memory and also written to the
	 * cache file so getScreenResolution can recover it when the field is null.
	 */
	public static void saveResolution(int width, int height) {
		resolution = String.valueOf(width) + "*" + String.valueOf(height);		
		String file = StorageUtils
				.getCacheDir();
		/*
		 * 写入文件内容
		 */

		try {
			File fp = new File(file + "resolution");
			File dir = new File(file);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (fp.exists()) {
				fp.delete();
			}
			fp.createNewFile();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fp, false);
				// Writing resolution.length() bytes is correct because the string holds only
				// digits and '*', so each character encodes to one byte.
				fos.write(resolution.getBytes(), 0, resolution
						.length());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				fos.close();
			}
			AppLogger.error("HttpUtils", "setResolution success");
		} catch (Exception e) {
			AppLogger.error("HttpUtils", "SetResolution error ");
			e.printStackTrace();
		}
	}

	public static void init(Context context) {
		String pwd = null;
		// Keep this assignment first: the context is needed by getContext, getEncryptedAuth and
		// hasUnfinishedTasks.
		appContext = context;
		preferences = PreferenceProvider.getPreferences();
		String key;
		if (preferences != null) {
			key = preferences.getString("eptAccountnumber", "");
			pwd = preferences.getString("eptPassword", "");
			preferences.getString("token", "");
		} else {
			// With no preferences the key stays null, so the encryption step below is skipped.
			key = null;
		}
		if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(pwd)) {
			Crypto.encrypt(pwd, ErrorMessages.getSuffix().getBytes());
			Crypto.encrypt(key, ErrorMessages.getSuffix().getBytes());
		}
	}

	public static void setLocalIp(String ipAddr) {
		localIp = ipAddr;
	}

	/**
	 * Merges rather than replaces: existing properties are loaded first, and only map entries with
	 * a non-null key and value overwrite them. Keys absent from the map keep their stored values,
	 * and the whole set is then written back.
	 */
	public static void saveConfig(String cfgFile, Map<String, String> maps) {
		Properties props = loadProperties(cfgFile);
		Set<String> setKeys = maps.keySet();
		String[] keys = new String[setKeys.size()];
		setKeys.toArray(keys);
		for (String key : keys) {
			if (key != null && maps.get(key) != null)
				props.setProperty(key, maps.get(key));
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(StorageUtils
					.getBooksDir()
					+ "_" + cfgFile + ".cfg"));
			props.store(fos, "PlugIn_Configuration File");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			String moduleCode = ModuleCodes.moduleCode03
					+ (ModuleCodes.errorBase3 + 7005);
			ErrorInfo errorInfo = new ErrorInfo(
					"Service", moduleCode, null);
			TrackLogger.getInstance().error(getContext(), errorInfo,
					null, e);
		} finally {
			FileUtils.closeQuietly(fos);
		}
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * Reads the file at the path getXmlFilePath builds for the same class and url. Returns null
	 * when the file is missing or cannot be parsed, after logging the error.
	 */
	public static ResponseData loadDocument(Class loaderClass, String url) {
		ResponseData doc = null;
		FileInputStream is = null;
		String filename = getXmlFilePath(loaderClass, url);
		try {
			is = new FileInputStream(new File(filename));
			doc = new DocumentParser().parse(is, filename);
		} catch (Exception e) {
			AppLogger.error("HttpUtils", "get doc from filename error : "
					+ e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}

	public static String hashOf(String url) {
		if(url != null)
			return String.valueOf(url.hashCode());
	
		return null;	
	}

	/**
	 * Returns null when the key is absent. Because loadProperties creates a missing file, even a
	 * read can leave an empty config file on disk.
	 */
	public static String readConfig(String cfgFile, String key) {
		Properties props = loadProperties(cfgFile);
		return (String) props.get(key);
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setDeviceId(String id) {
		deviceId = id;
	}

	/**
	 * Order of lookup: the in-memory value, then the cache file, then "480*800" when the file is
	 * missing or reading throws. A value read from the file is not stored back in the field, so
	 * each call rereads it until saveResolution runs.
	 */
	public static String getScreenResolution() {
		if (debugEnabled) {
			AppLogger.debug("HttpUtils", "Screen Resolution : " + resolution);
		}
		
		if (resolution == null) {
			/*
			 * 读取文件内容
			 */
			String path = null;
			File fp = null;
			try {
				path = StorageUtils
						.getCacheDir();
				fp = new File(path + "resolution");
				if (!fp.exists()) {
					return "480*800"; // 默认分辨率
				}

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(fp);
					// The buffer is sized to the file length and filled by a single read.
					byte[] buf = new byte[(int) fp.length()];
					fis.read(buf);
					return new String(buf);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Unlike a missing file, which yields the default, a FileNotFoundException
					// while opening the stream returns null.
					return null;
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				AppLogger.error("HttpUtils", "get Response Time error");
				e.printStackTrace();
				return "480*800";
			}
		} else {
			return resolution;
		}
	}

	/**
	 * 查询括号配对时右侧括号的位置
	 */
	public static String trimParenthesized(String text) {
		// Drops the last parenthesized group and anything after it by scanning the reversed text,
		// where ')' opens and '(' closes. For example, "Title(v2)" reversed is ")2v(eltiT": ')' at
		// 0 is queued and '(' at 3 empties the queue, so substring(4) reversed gives "Title".
		// "A(b)c" likewise gives "A". When no '(' empties the queue, or the emptying '(' is the
		// last character of the text, the text is returned unchanged. Null input gives null.
		String result = null;
		if (text != null) {			
			Queue<Character> pending = new LinkedList<Character>();
			int rightParenthesizedPosition = 0;
			char rightParenthesized = ')';
			char leftParenthesized = '(';
			String reversed = new StringBuilder(text).reverse().toString();

			for (int index = 0, length = reversed.length(); index < length; index++) {
				char c = reversed.charAt(index);

				if (c == rightParenthesized) {
					pending.offer(c);
				} else if (c == leftParenthesized) {
					// poll on an empty queue returns null rather than throwing, so an unmatched
					// '(' also ends the scan.
					pending.poll();

					if (pending.isEmpty()) {
						rightParenthesizedPosition = index;
						break;
					}
				}
			}

			if (rightParenthesizedPosition != 0) {
				rightParenthesizedPosition += 1; // 调整位置以正确截取字符串
				result = new StringBuilder(reversed.substring(rightParenthesizedPosition)).reverse().toString();
			} else {
				result = text;
			}
		}

		return result;
	}
	
	public static String getNativeRequestPackage() {
		return nativeRequestPackage;
	}

	/**
	 * 在指定路径上删除文件
	 * 
	 * @param filePath
	 * */
	public static synchronized boolean deleteLocalFile(String filePath) {
		boolean result = false;
		if (filePath != null && !"".equals(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				result = file.delete();
				AppLogger.error("devtag_6", "delete local file success");
			} else {
				AppLogger.error("devtag_6", "delete local file fail");
			}
		}
		return result;
	}
	
	public static String getDeviceId() {
		return deviceId;
	}

	/**
	 * Builds the same name as loadProperties, so it removes the file that saveConfig writes.
	 */
	public static void deleteConfig(String configName) {
		File file = new File(StorageUtils
				.getBooksDir()
				+ "_" + configName + ".cfg");
		if (file.exists())
			file.delete();
	}

	/**
	 * Asks DatabaseHelper for rows with type 0, using the context stored by init, and reports
	 * whether at least one exists.
	 */
	public static boolean hasUnfinishedTasks() {
		List underTasks = new DatabaseHelper(appContext)
				.query("type = ?", new String[] { String
						.valueOf(0) }, null);

		if (underTasks != null && underTasks.size() > 0)
			return true;
		return false;
	}

	public static boolean hasHost(String urlpath) {
		String host = URI.create(urlpath).getHost();
		if (host == null || host == null || "".equals(host))
			return false;

		return true;
	}

	/**
	 * A missing config file is created empty and an empty Properties is returned. A load failure
	 * leaves the properties empty or partly filled rather than throwing.
	 */
	private static Properties loadProperties(String cfgFile) {
		Properties props = new Properties();
		File file = new File(StorageUtils
				.getBooksDir()
				+ "_" + cfgFile + ".cfg");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				String moduleCode = ModuleCodes.moduleCode03
						+ (ModuleCodes.errorBase3 + 7005);
				ErrorInfo errorInfo = new ErrorInfo(
						"Service", moduleCode, null);
				TrackLogger.getInstance().error(
						HttpStorageUtils.getContext(), errorInfo, null, e);
			}
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				props.load(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				String moduleCode = ModuleCodes.moduleCode03
						+ (ModuleCodes.errorBase3 + 7005);
				ErrorInfo errorInfo = new ErrorInfo(
						"Service", moduleCode, null);
				TrackLogger.getInstance().error(
						HttpStorageUtils.getContext(), errorInfo, null, e);
			} finally {
				FileUtils.closeQuietly(fis);
			}
		}

		return props;
	}

	/*
	 * 删除更新后下载的安装包以及上次更新文件后遗留的安装包
	 */
	public static void deleteApkFiles(){
			// Deletes "<hashOf(updateUrl)>.apk" from two fixed Books directories. Nothing happens
			// when no update URL has been saved.
			String updateUrl = ReaderPreferences.getUpdateUrl();
			
			if(updateUrl != null){
				StringBuffer myAppPath = new StringBuffer().append("/sdcard/")
				.append("Reader_beldetix/Books/");
				myAppPath.append(hashOf(updateUrl)).append(".apk");
				deleteLocalFile(myAppPath.toString());
				
				myAppPath = new StringBuffer().append("/data/data/com.beldetix.client/")
				.append("Reader_beldetix/Books/");
				myAppPath.append(hashOf(updateUrl)).append(".apk");
				deleteLocalFile(myAppPath.toString());
			}
		}
}
