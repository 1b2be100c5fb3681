/*
 * Switches the stored search type to "entitybook" and then opens SearchMainActivity with the
 * CHANNEL_NAVIGATION_VIEW extra set to "47". The search block's context is used both for the
 * preferences and for the launch, and the preference is committed before the activity starts.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;

class EntityBookClickListener implements View.OnClickListener
{
    final SearchBlockView searchView;
    
    EntityBookClickListener(SearchBlockView searchBlock)
    {
        this.searchView = searchBlock;
    }

    @Override
    public void onClick(View v)
    {
     // 将SearchType设置为EntityBook
        ReaderPreferences.load(searchView.context);
        ReaderPreferences.setSearchType("entitybook");
        ReaderPreferences.commit();
        
        // 跳转至搜索书店列表界面
        Intent intent = new Intent(searchView.context, SearchMainActivity.class);
        intent.putExtra("CHANNEL_NAVIGATION_VIEW", "47");
        searchView.context.startActivity(intent);
    }
}
