/*
 * Static helpers for plug-in state. Native plug-ins (video, PDF) count as installed when their
 * library files exist under the app's data directory. Voice packs count as installed when their
 * resource file exists on external storage, and separate apps when the package manager lists their
 * package. Builders are made by reflection from the plug-in id, and deletion walks file trees
 * depth first.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.plugin.model.AbsPluginBuilder;
import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.io.File;
import java.util.List;

/**
 * Plugin utilities class.
 */
public class PluginUtils {
	
	/**
	 * Get installed package version code.
	 * 
	 * @param context context
	 * @param packageName package name
	 * @return installed version code, or -1 if the package is not found
	 */
	public static int getInstalledVersionCode(Context context, String packageName) {
		// Scans every installed package in order; an empty name or a null context skips the scan
		// and gives -1.
		if (!StringUtils.isEmpty(packageName) && context != null) {
			List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo packageInfo : pkgList) {
				if (packageInfo.packageName.equals(packageName)) {
					return packageInfo.versionCode;
				}
			}
		}
		return -1;
	}

	/**
	 * Maps an id to a class by suffix, e.g. "0401" becomes Plugin0401 in the model package. Any
	 * failure, including a class that is not an AbsPluginBuilder, is printed and gives null.
	 */
	public static AbsPluginBuilder createPluginBuilder(String pluginId) {
		String pluginBuilderClassName = "com.obletec.bplusc.plugin.model.Plugin" + pluginId;
		Class pluginBuilderClass;
		try {
			pluginBuilderClass = Class.forName(pluginBuilderClassName);
			AbsPluginBuilder builder =(AbsPluginBuilder) pluginBuilderClass.newInstance();
			return builder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory; a path that does not exist is left untouched.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
        	if (fileOrDirectory.isFile()) {
        		fileOrDirectory.delete();
        	} else if (fileOrDirectory.isDirectory()) {
        		File[] children = fileOrDirectory.listFiles();
        		// listFiles can return null, for example on an I/O error; the loop is then skipped
        		// and only the final delete is tried.
        		if (children != null)
        			for (File child : children)
        				deleteRecursively(child);
        	}
            // For a directory this runs once its children are gone; it is what removes the
            // directory itself.
            fileOrDirectory.delete();
        }
    }
	
	public static boolean isVideoPluginInstalled() {
    	File webClientLib = new File("/data/data/com.beldetix.client/Plugins/video/libViewRightWebClient.so");
    	File peLib = new File("/data/data/com.beldetix.client/Plugins/video/libPE.so");
    	File peHttpBaseLib = new File("/data/data/com.beldetix.client/Plugins/video/libPEHttpBase.so");
    	// All three libraries must be present; a single missing file reports the plug-in as not
    	// installed.
    	return (webClientLib.exists() && peLib.exists() && peHttpBaseLib.exists());
    }
	
	public static boolean isOfficeInstalled(Context context) {
		List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfoList) {
			if (packageInfo.packageName.equals("com.ophone.reader.office")) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isPluginInstalledWithVersion(Context context, String packageName, int versionCode) {
		if (!StringUtils.isEmpty(packageName) && context != null) {
			// A missing package gives -1, so it fails any non-negative requirement. For example,
			// installed 12 against required 10 gives true, and not installed against 10 gives
			// false.
			return getInstalledVersionCode(context, packageName) >= versionCode ? true : false;
		}
		return false;
	}
	
	public static boolean isPdfPluginInstalled() {
		File libFile = new File("/data/data/com.beldetix.client/Plugins/pdf/libfpdfembedsdk.so");
        return libFile.exists();
	}

	public static void deletePath(String path) {
		if (path != null) {
			deleteRecursively(new File(path));
		}
	}

	/**
	 * Uses the same id-to-class mapping as createPluginBuilder but catches only the three
	 * reflective checked exceptions, so a ClassCastException from a non-builder class reaches the
	 * caller.
	 */
	public static PluginInfoData createPluginInfo(Context context, String pluginId) {
		String pluginBuilderClassName = "com.obletec.bplusc.plugin.model.Plugin" + pluginId;
		Class pluginBuilderClass;
		try {
			pluginBuilderClass = Class.forName(pluginBuilderClassName);
			AbsPluginBuilder builder = (AbsPluginBuilder) pluginBuilderClass.newInstance();
			return builder.buildInfo(context);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void uninstallPackage(Context context, String packageName) {
		// With a package: URI, ACTION_DELETE opens the system uninstall prompt; the package is
		// removed only if the user confirms there.
		Uri uri = Uri.parse("package:"+packageName);  
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(intent);
	}
	
	public static boolean isTtsInstalled() {
    	// Either voice alone counts as installed.
    	return (isMaleTtsResourceExists() || isFemaleTtsResourceExists());
    }
    
	public static boolean isMaleTtsResourceExists() {
		File libFile = new File("/sdcard/Reader_beldetix/TTS/Male/Resource_xiaofeng.irf");
        return libFile.exists();  	
	}
    
	public static boolean isFemaleTtsResourceExists() {
		File libFile = new File("/sdcard/Reader_beldetix/TTS/Female/Resource_xiaoyan.irf");
        return libFile.exists();  	
		
	}

	/** The same as isMaleTtsResourceExists. */
	public static boolean hasMaleTtsPlugin() {
		return isMaleTtsResourceExists();
	}

	/** The same as isFemaleTtsResourceExists. */
	public static boolean hasFemaleTtsPlugin() {
		return isFemaleTtsResourceExists();
	}

	public static boolean isMaleVoiceInstalled() {
		return isMaleTtsResourceExists();
	}

	public static boolean isFemaleVoiceInstalled() {
		return isFemaleTtsResourceExists();
	}
}
