/*
 * Hosts the download manager screen: it decides from the launching intent whether to open on the
 * in-progress or the completed list, builds a single DMView as its whole content and forwards
 * lifecycle and context-menu callbacks to it. Each forwarded call reaches the view before the
 * superclass method runs. The view must exist from onCreate on, since every later callback
 * dereferences it.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;

public class DMActivity extends CMActivity {

	private DownloadViewType viewType;

	private DMView dmView;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The view deletes the item whose position it recorded when the menu was built; its
		// boolean result is ignored, so the superclass result is returned.
		this.dmView.handleMenuItem(item);
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		readViewType();
		createView();
		setContentView(this.dmView);

		// Hands the view to the skinning support so it can be re-themed later.
		registerSkinView(this.dmView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		this.dmView.populateContextMenu(menu, v, menuInfo);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onDestroy() {
		dmView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		this.dmView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// onStop unregistered the view's broadcast receiver, so reloading here also registers it
		// again and re-queries the database.
		this.dmView.reloadData();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		this.dmView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		this.dmView.onStop();
		super.onStop();
	}

	private void readViewType() {
		Intent intent = getIntent();
		// A missing extra counts as false, so the screen opens on the completed list by default.
		boolean showStartView = intent.getBooleanExtra("showStartView",
			false);
		this.viewType = ((showStartView) ? DownloadViewType.START_VIEW
			: DownloadViewType.COMPLETED_VIEW);

	}

	private void createView() {
		this.dmView = new DMView(this, this.viewType);
	}
}
