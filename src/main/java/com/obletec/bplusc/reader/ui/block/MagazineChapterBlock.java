package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.view.AdItem;
import com.obletec.bplusc.view.BaseView;

import java.util.ArrayList;

/**
 * The issues of a magazine, one row each; a tap opens the issue in the magazine reader.
 */
public class MagazineChapterBlock extends BaseView {

    private final ContentBlockData blockData;

    private final ArrayList items;

    private final boolean offline;

    private ListView listView;

    public MagazineChapterBlock(Context context, ContentBlockData blockData, ArrayList items, boolean offline) {
        super(context, blockData != null ? blockData.getBlockTitle() : null, false);
        this.blockData = blockData;
        this.items = items != null ? items : new ArrayList();
        this.offline = offline;
        ArrayList names = new ArrayList();
        for (int i = 0; i < this.items.size(); i++) {
            names.add(((AdItem) this.items.get(i)).name);
        }
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, names);
        listAdapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                openIssue((AdItem) MagazineChapterBlock.this.items.get(position));
            }
        });
        int rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        listView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight * this.items.size()));
    }

    @Override
    protected void createContentView() {
        listView = new ListView(context);
        listView.setFocusable(false);
        contentView = listView;
    }

    /** Opens the issue in the magazine reader. */
    void openIssue(AdItem item) {
        Intent intent = new Intent(context, MagazineReader.class);
        intent.putExtra("CONTENT_ID_TAG", item.contentId);
        intent.putExtra("BOOKNAME_TAG", item.name);
        intent.putExtra("COME_FROM_OFFLINE", offline);
        if (blockData != null) {
            intent.putExtra("BLOCK_ID_TAG", blockData.getBlockId());
        }
        context.startActivity(intent);
    }
}
