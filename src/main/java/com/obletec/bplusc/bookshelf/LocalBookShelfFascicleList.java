package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.SubscribeFasciclePresenter;
import com.obletec.bplusc.reader.DownloadRecord;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The volumes of a shelf book whose download needs them bought: tapping one not yet bought signs
 * in and orders it; a volume bought ends the screen with RESULT_OK so the shelf downloads it.
 */
public class LocalBookShelfFascicleList extends CMActivity {

    SubscribeContentPresenter contentPresenter;

    SubscribeFasciclePresenter fasciclePresenter;

    List fascicles;

    String contentId;

    String contentName;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 24 && msg.arg1 == 0) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        fascicles = extras == null ? null : (List) extras.getSerializable("fascicleInfos");
        if (fascicles == null) {
            fascicles = new ArrayList();
        }
        contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        contentName = getIntent().getStringExtra("BOOKNAME_TAG");
        contentPresenter = new SubscribeContentPresenter(this, handler);
        fasciclePresenter = new SubscribeFasciclePresenter(this, handler);

        CommonSecondaryPageLayout page = new CommonSecondaryPageLayout(this);
        ListView list = new ListView(this);
        List<String> names = new ArrayList<String>();
        for (Object o : fascicles) {
            DownloadRecord r = (DownloadRecord) o;
            String name = r.fascicleName != null ? r.fascicleName : r.fascicleId;
            names.add(r.feeDescription == null ? name : name + "  " + r.feeDescription);
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                order((DownloadRecord) fascicles.get(position));
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(page);
        ((TextView) page.findViewById(R.id.secondary_title_text)).setText(R.string.fascicle_list_title);
    }

    /** Orders a volume not yet bought, after signing in; a bought one is downloaded at once. */
    private void order(DownloadRecord record) {
        if (record.isOrdered) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        Dialog waiting = new Dialog(this);
        FascicleListBlock block = new FascicleListBlock(this, waiting, contentName, contentId,
                record.fascicleName, record.fascicleId, contentName, record.productId, true, false,
                null, null, fascicles, null);
        block.clickListener.onClick(null);
    }
}
