/*
 * Handles two custom broadcasts: one passes an APK path to ErrorMessages.installApk, and the other
 * unpacks a zip plugin, deletes the plugin's download config and broadcasts a completion intent
 * with the plugin id. Unpacking runs inside onReceive, shows a toast for success or failure, and
 * deletes the zip afterwards in every case.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.logging.ErrorMessages;
import com.beldetix.client.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginInstallReceiver extends BroadcastReceiver {
    /**
     * 解压插件
     * 
     * @param context
     *            程序context
     * @param zipPath
     *            插件的zip包路径
     * @param unZipPath
     *            解压的目标路径
     */
    private void unzipPlugin(Context context, String zipPath, String unZipPath) {
        // Tracks the entry being written so that a failure can delete its partial file.
        String unZipFilePath = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry ze = null;
            byte[] buffer = new byte[4096];
            int len = 0;
            // 目标目录的规范路径，用于拒绝跳出该目录的条目
            String rootPath = new File(unZipPath + ".").getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                // Entry names are appended to unZipPath as they are, so unZipPath must end with a
                // separator, as in "/x/Plugins/" + "a/b.so".
                unZipFilePath = unZipPath + ze.getName();
                File unZipFile = new File(unZipFilePath);
                // The trailing separator on rootPath keeps a sibling folder such as "Plugins2"
                // from matching. Entries outside the root are skipped without stopping the rest.
                if (!unZipFile.getCanonicalPath().startsWith(rootPath)) {
                    unZipFilePath = null;
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    unZipFile.mkdirs();
                } else {
                    File dirs = unZipFile.getParentFile();
                    
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    // A new stream is opened for each file entry and closed before the next entry
                    // is read.
                    fos = new FileOutputStream(unZipFile);
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                zis.closeEntry();
            }
            // Shown only after every entry has been read without an IOException.
            Toast.makeText(context, R.string.plug_in_manage_status_install_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.plug_in_manage_status_install_failed, Toast.LENGTH_SHORT).show();
            // Only the entry that failed is deleted; files already unpacked stay in place.
            if (unZipFilePath != null) {
                File unZipFile = new File(unZipFilePath);
                if (unZipFile.exists()) {
                    unZipFile.delete();
                }
            }
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // The zip is deleted after both success and failure.
                new File(zipPath).delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Action names are compared ignoring case.
        if (action.equalsIgnoreCase("PLUGIN_INSTALL_ACTIONcom.beldetix.client")) {
            // 安装插件
            String apkPath = intent.getStringExtra("APK_PATH");
            ErrorMessages.installApk(context,apkPath);
        } else if (action.equalsIgnoreCase("PLUGIN_UNZIP_ACTIONcom.beldetix.client")) {
            // 解压Zip类型插件
            String zipFilePath = intent.getStringExtra("ZIP_PATH");
            String unZipPath = intent.getStringExtra("UNZIP_PATH");
            // unzipPlugin catches its own IO errors, so the config deletion and completion
            // broadcast below still happen when unpacking fails.
            unzipPlugin(context, zipFilePath, unZipPath);
            
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            HttpStorageUtils.deleteConfig(pluginId);
            
            Intent newIntent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client");
            newIntent.putExtra("PLUGIN_ID_TAG", pluginId);
            context.sendBroadcast(newIntent);
        }
    }

}
