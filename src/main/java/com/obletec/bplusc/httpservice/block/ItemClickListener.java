/*
 * Handles taps on a page's detail text by branching on the display type held in the view's
 * String[] tag.
 */
package com.obletec.bplusc.httpservice.block;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.paper.MnPaperReader;

import java.util.HashMap;
import java.util.Map;

class ItemClickListener implements View.OnClickListener {

    final AdvertisingBlock owner;

    ItemClickListener(AdvertisingBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String[] imageMsg = (String[]) v.getTag();
        int displayType;
        // A non-numeric, null or missing value, or a missing tag, ends up in the catch and selects
        // the default branch, which does nothing.
        try {
            displayType = Integer.parseInt(imageMsg[4]);
        } catch (Exception e) {
            displayType = -1;
            e.printStackTrace();
        }
        switch (displayType) {
        case 0:
            // 报纸详情
            owner.pager.pause();

            Intent intent = new Intent(owner.activity, MnPaperReader.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Index 5 goes through toFullUrl, so an address without the prefix gets it added.
            intent.putExtra("URL", owner.toFullUrl(imageMsg[5]));
            intent.putExtra("MN_PAPER_FROM_C", true);
            owner.activity.startActivity(intent);

            break;
        
        case 3:
        case 1:
            // Types 1 and 3 pause the carousel and put the link URL from index 1 into a local map;
            // no screen is opened here.
            owner.pager.pause();
            Map data = new HashMap();
            data.put("URL", imageMsg[1]);
            break;
        default:
            break;
        }
    }
}
