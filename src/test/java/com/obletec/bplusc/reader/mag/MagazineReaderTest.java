package com.obletec.bplusc.reader.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagazineReaderTest {

    /** The user opens a downloaded magazine issue: the reader reads it from the file, offline. */
    @Test
    public void opensDownloadedIssueFromItsFile() throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m1.vmag");
        FileOutputStream out = new FileOutputStream(issue);
        out.write(new byte[] { 1, 2, 3, 4 });
        out.close();
        DownloadData data = new DownloadData();
        data.contentId = "m1";
        data.contentName = "Monthly";
        data.localPath = issue.getPath();
        data.state = 3; // DownloadState.DOWNLOAD_FINISH
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insert(data);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineReader.class);
        intent.putExtra("CONTENT_ID_TAG", "m1");
        intent.putExtra("BOOKNAME_TAG", "Monthly");
        MagazineReader reader = Robolectric.buildActivity(MagazineReader.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(reader.isOnline);
        assertEquals(issue.getPath(), reader.readerView.localPath);
    }
}
