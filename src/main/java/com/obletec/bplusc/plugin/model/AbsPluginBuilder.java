/*
 * Builds a PluginInfoData that describes one plugin's install and download status. Subclasses
 * supply fixed facts. buildInfo copies them and lets checkInstalled detect the plugin by its type
 * and fill the version fields. It then loads the download progress saved under the plugin id and
 * sets USING or CAN_USE when the plugin is installed, or derives a download state otherwise. The
 * version fields are scratch state shared with checkInstalled, so buildInfo reads them right after
 * that call.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Xml;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.plugin.PluginState;
import com.obletec.bplusc.plugin.PluginType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

public abstract class AbsPluginBuilder {
	/**
	 * Written by checkInstalled or readManifestVersion during buildInfo and copied into the result
	 * straight afterwards.
	 */
	private String version;
	private int versionCode;
	
	protected abstract String getId();
	
	protected abstract String getPackageName();
	
	protected abstract String getLocalPath();
	
	protected abstract String getSize();
	
	protected abstract int getIconRes();
	
	protected int getAltIconRes() {
		return 0;
	}
	
	protected abstract int getNameRes();
	
	protected abstract PluginType getPluginType();
	
	protected abstract boolean isInUse();
	
	/**
	 * Each value comes from the download store keyed by this plugin's id, and any of them may be
	 * null when nothing has been saved.
	 */
	private void applyStoredFields(PluginInfoData info) {
        info.totalSize = HttpStorageUtils.readConfig(getId(), "totalSize");
        info.downloadSize = HttpStorageUtils.readConfig(getId(), "downloadSize");
        info.downloadedFilePath = HttpStorageUtils.readConfig(getId(), "localPath");
        info.url = HttpStorageUtils.readConfig(getId(), "url");
	}
	
	/**
	 * Runs only for plugins that are not installed. Sizes are compared as strings, so "5.35" and
	 * "5.35" count as finished, but "5.35" and "5.350" do not.
	 */
	private void resolveState(PluginInfoData info) {
		if(info.totalSize != null && info.downloadSize != null) {
			if(info.totalSize.equals(info.downloadSize)){//下载完成
				// A finished download is installable only while its file still exists. Otherwise
				// downloadSize is reset to "0.0" so the download can start over.
				if(info.downloadedFilePath != null) {//判断有没有本地文件
					File file = new File(info.downloadedFilePath);
					if(file.exists()) //文件存在，可以安装
						info.state = PluginState.CAN_INSTALL;
					else{ //文件不存在，清楚下载信息，允许下载
						info.downloadSize = "0.0";
						info.state = PluginState.CAN_DOWNLOAD;
					}
				} else { //文件不存在，清楚下载信息，允许下载
					info.downloadSize = "0.0";
					info.state = PluginState.CAN_DOWNLOAD;
				}
			} else {//下载不完成 
				// "0" maps to downloading, "1" to paused and "2" to not started. Any other status,
				// or none, leaves info.state as it was.
				String status = HttpStorageUtils.readConfig(getId(), "status");
				if(status != null) {
					if(status.equals("0"))//下载中
						info.state = PluginState.DOWNLOADING;
					else if(status.equals("1"))//暂停
						info.state = PluginState.PAUSE;
					else if(status.equals("2")) //下载没有开始
						info.state = PluginState.CAN_DOWNLOAD;
				}
			}
		} else {
			info.state = PluginState.CAN_DOWNLOAD;
		}
	}
	
	/**
	 * Returns whether the plugin is present. As a side effect it sets version, and for APK and
	 * skin types also versionCode, for buildInfo to copy.
	 */
	private boolean checkInstalled(Context context) {
		boolean installed = false;
		switch(getPluginType()) {
		case APK_PLUG_IN:
        case SKIN:
        	// Looks for an exact package-name match among all installed packages. The first hit
        	// supplies versionName and versionCode.
        	for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
                if (packageInfo.packageName.equals(getPackageName())) {
                    version = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                    installed = true;
                    break;
                }
            }
			break;
        case ZIP_PLUG_IN: 
        	String localPath = getLocalPath();
            if(localPath != null) {
            	File files[] = new File(localPath).listFiles();
            	// A ZIP plugin counts as installed when its directory holds any entry. listFiles
            	// gives null when the path is not a readable directory.
            	if(files != null && files.length > 0) {
            		readManifestVersion();
            		installed = true;
            	}
            }
			break;
        case FONT:
            localPath = getLocalPath();
            if(localPath != null) {
            	File files[] = new File(localPath).listFiles();
            	if(files != null && files.length > 0) {
            		// A font needs an entry ending in ".ttf" (case-sensitive); other files alone
            		// do not mark it installed.
            		for(File f : files) {
            			String name = f.getName();
            			if(name.endsWith(".ttf")) {
                			readManifestVersion();
                    		installed = true;
                    		break;
            			}
            		}
            	}
            }
            break;
		}
		return installed;
	}

    // 读取插件目录下 manifest.xml 中的 updateVersion 作为版本号
    private void readManifestVersion() {
        String localPath = getLocalPath();
        if (localPath == null) {
            return;
        }
        // The parts are joined directly, so getLocalPath must end with a separator, as every
        // subclass path here does.
        String path = localPath + "manifest.xml";
        FileInputStream is = null;
        InputStreamReader reader = null;

        try {
            XmlPullParser xmlPullParser  = Xml.newPullParser();
            is = new FileInputStream(path);
            reader = new InputStreamReader(is);
            xmlPullParser.setInput(reader);
            int eventType = xmlPullParser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        String xmlName = xmlPullParser.getName();
                        if("updateVersion".equals(xmlName)) {
                            // Returning here still runs the finally block, so both streams are
                            // closed.
                            version = xmlPullParser.nextText();
                            return;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
    public final PluginInfoData buildInfo(Context context) {
    	PluginInfoData info = new PluginInfoData();
        info.id = getId();
        info.packageName = getPackageName();
        info.size = getSize();
        info.localPath = getLocalPath();
        info.iconRes = getIconRes();
        info.altIconRes = getAltIconRes();
        info.nameRes = getNameRes();
        info.type = getPluginType();

        // Reset so that ZIP and font plugins, which never set versionCode, report -1.
        versionCode = -1;
        info.installed = checkInstalled(context);
        info.version = version;
        info.versionCode = versionCode;

        applyStoredFields(info);
        // The screens read these names for the same values.
        info.name = info.nameRes != 0 ? context.getString(info.nameRes) : info.id;
        info.pluginName = info.nameRes;
        info.pluginId = info.id;
        info.iconResId = info.iconRes;
        info.installedIcon = info.iconRes;
        // Falls back to the main icon unless a subclass overrides getAltIconRes; for example,
        // Plugin0202 supplies its _d drawable.
        info.uninstalledIcon = info.altIconRes != 0 ? info.altIconRes : info.iconRes;
        info.downloadUrl = info.url;
        info.downloadPath = info.downloadedFilePath;
        info.installPath = info.localPath;
        info.installedVersion = info.installed ? info.versionCode : -1;

        // 如果对于安装了的，区分CAN_USE和USING
        if (info.installed) {
        	// isInUse is consulted only for installed plugins, and resolveState is skipped for
        	// them.
        	if(isInUse())
        		info.state = PluginState.USING;
        	else
        		info.state = PluginState.CAN_USE;
        } else {
        	resolveState(info);
        }
        
        return info;
    }
}
