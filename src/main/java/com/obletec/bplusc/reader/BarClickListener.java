/*
 * Reader bar callbacks: button clicks, checked-state clicks and visibility toggles.
 */
package com.obletec.bplusc.reader;

public interface BarClickListener {
    public void onItemClick(ReaderButton type);

    public void onToggle(boolean visible);

    public void onItemClickChecked(ReaderButton type, boolean checked);
}
