package com.obletec.bplusc.httpservice.block;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.obletec.bplusc.database.ReaderDatabaseHelper;
import com.obletec.bplusc.view.AdItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The welcome pages of the newspaper channel: the pictures stored in the paperwelcome table,
 * shown in an AdvertisingBlock. With no stored picture (or one whose file is gone) the page
 * closes at once.
 */
public class PaperWelcomeActivity extends Activity {

    private AdvertisingBlock block;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList items = loadItems();
        if (items.isEmpty()) {
            finish();
            return;
        }
        block = new AdvertisingBlock(this, items, ((AdItem) items.get(0)).displayType, null);
        FrameLayout root = new FrameLayout(this);
        root.addView(block.getView());
        setContentView(root);
    }

    private ArrayList loadItems() {
        ArrayList items = new ArrayList();
        ReaderDatabaseHelper helper = new ReaderDatabaseHelper(this);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            c = db.query("paperwelcome", null, null, null, null, null, "_id");
            while (c.moveToNext()) {
                // Each column under the name AdvertisingBlock reads: the show type picks what a tap
                // does, the detail url is the paper the reader opens, the online url the link.
                AdItem item = new AdItem();
                item.displayType = c.getString(c.getColumnIndex("show_type"));
                item.url = c.getString(c.getColumnIndex("detail_url"));
                item.imageUrl = c.getString(c.getColumnIndex("image_url"));
                item.shareContent = c.getString(c.getColumnIndex("share_text"));
                item.linkUrl = c.getString(c.getColumnIndex("online_url"));
                if (item.imageUrl == null || !new File(item.imageUrl).exists()) {
                    items.clear();
                    break;
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            items.clear();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        if (block != null) {
            block.releaseResources();
            block = null;
        }
        super.onDestroy();
    }
}
