/*
 * Switches the download manager between its two lists when a tab is tapped. It records the chosen
 * view type on the owner, restyles both tabs as selected or not, then shows the chosen list or the
 * empty view and refreshes the current adapter.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * The two tabs: shows the downloads in progress or the finished ones.
 */
class TabClickListener implements View.OnClickListener {

	final DMView owner;

	TabClickListener(DMView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Any view other than startTab counts as the completed tab, so this listener belongs on
		// those two tabs only.
		boolean start = v == owner.startTab;
		owner.viewType = start ? DownloadViewType.START_VIEW : DownloadViewType.COMPLETED_VIEW;
		owner.startTab.setSelected(start);
		owner.completedTab.setSelected(!start);
		owner.startTab.setTextColor(ThemeResources.getColor(start ? R.color.Unite_Link_Text : R.color.setting_page_textview_color));
		owner.completedTab.setTextColor(ThemeResources.getColor(start ? R.color.setting_page_textview_color : R.color.Unite_Link_Text));
		owner.startTab.setBackgroundDrawable(start ? ThemeResources.getDrawable(R.drawable.physical_tab_select_bar) : null);
		owner.completedTab.setBackgroundDrawable(start ? null : ThemeResources.getDrawable(R.drawable.physical_tab_select_bar));
		DownloadAdapter adapter = start ? owner.startAdapter : owner.completedAdapter;
		// An empty list shows the empty view instead, for example when switching to finished
		// downloads while none has finished yet.
		if (adapter.getCount() == 0) {
			owner.showEmptyView();
		} else if (start) {
			owner.showStartList();
		} else {
			owner.showCompletedList();
		}
		owner.notifyCurrentAdapter();
	}
}
