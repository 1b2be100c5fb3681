package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.beldetix.client.R;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentControllerTest {

    @After
    public void close() {
        DatabaseHelper.close();
    }

    /** A chapter whose download is already stored is not asked for again; the user is told. */
    @Test
    public void chapterAlreadyInTheDownloadsIsNotRequestedTwice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReaderPreferences.load2(app);
        ReaderPreferences.setSettingStorePosition("sdcard");
        ReaderPreferences.commit();
        StorageUtils.setContext(app);
        new File(StorageUtils.getStorageRoot()).mkdirs();
        ShadowStatFs.registerStats(StorageUtils.getStorageRoot(), 100000, 50000, 50000);
        DatabaseHelper.close();
        DownloadData row = new DownloadData();
        row.contentId = "c1";
        row.chapterId = "ch1";
        row.contentType = "2";
        row.state = DownloadState.DOWNLOAD_STARTING.ordinal();
        new DatabaseHelper(app).insertDownloadData(row);

        DownloadData asked = new DownloadData();
        asked.contentId = "c1";
        asked.chapterId = "ch1";
        asked.chapterName = "Chapter 1";
        asked.contentType = "2";
        ArrayList<DownloadData> datas = new ArrayList<DownloadData>();
        datas.add(asked);
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putInt("DownloadType", 3);
        bundle.putString("contentType", "2");
        DownloadContentController.getInstance(app).startDownload(bundle);

        assertEquals("Chapter 1 " + app.getString(R.string.book_downloading), ShadowToast.getTextOfLatestToast());
    }
}
