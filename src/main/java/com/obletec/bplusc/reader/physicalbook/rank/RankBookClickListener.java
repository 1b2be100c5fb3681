package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;

class RankBookClickListener implements View.OnClickListener {
	private final RankAdapter adapter;
	private final int position;

	RankBookClickListener(RankAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * The content ID is read from the owner's rankList at the captured position, not from the
	 * adapter's items.
	 */
	public void onClick(View v) {
		Intent intent = new Intent(this.adapter.owner.activity, PhysicalBookAbstract.class);

		intent.putExtra("CONTENT_ID_TAG", ((RankItem) adapter.owner.rankList.get(this.position)).getContentId());
		adapter.owner.activity.startActivity(intent);
	}
}
