package com.obletec.bplusc.help;

import android.widget.TextView;

/**
 * ITEM对象model。
 */
class BlockItemHolder
{
	/**
	 * 该item的文本内容
	 */
    public TextView label;
}
