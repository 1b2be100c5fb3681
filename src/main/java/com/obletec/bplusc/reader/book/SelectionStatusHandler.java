/*
 * Reacts to text-selection events by updating the content display view: the share tool bar hides
 * when a selection starts and reappears, placed at the selection, when it ends. On each change it
 * stores the end points and offsets in the view, shows both pickers, switches the page layout into
 * select mode and moves the pickers to the new ends. The layout view's location is added to each
 * point to get picker margins.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.html.SelectStatusNotify;
import com.beldetix.client.R;

class SelectionStatusHandler implements SelectStatusNotify
{

    final ContentDisplayView view;

    SelectionStatusHandler(ContentDisplayView view)
    {
        this.view = view;
    }

    // Selection started: hide the share tool bar
    @Override
    public void onSelectionStart()
    {
        view.shareToolBar.setToolBarVisibility(View.GONE);
    }

    // Selection range changed: place both pickers at the new ends
    @Override
    public void onSelectionChanged(PointF beginPoint, float beginOffset, PointF endPoint, float endOffset)
    {
        // touchOffsetY receives the end offset, not a vertical coordinate; both offsets are also
        // the base of the picker heights below.
        view.beginTouchPoint = beginPoint;
        view.endTouchPoint = endPoint;
        view.touchOffsetX = beginOffset;
        view.touchOffsetY = endOffset;
        int w = view.displayMetrics.widthPixels;
        int w480 = 480;
        int w540 = 540;
        int pickerInset = 7;
        // At a width of exactly 480 or 540 pickerWidth keeps whatever value it already had.
        if ((w != w480) && (w != w540))
        {
            // The condition holds below 280 px: pickerInset becomes 9, giving pickerWidth 10. From 280
            // to 479 px it stays 7, giving 12.
            if ((w480 - w) > 200)
            {
                pickerInset += 2;
            }
            else if ((w480 - w) < 0)
            {
                // Widths above 480 make pickerInset -5, so pickerWidth becomes 24.
                pickerInset = pickerInset - 12;
            }
            view.pickerWidth = (19 - pickerInset);

        }
        view.selectable = true;
        view.contentView.setTitle(view.context.getString(R.string.share_hint_text));
        view.beginPicker.setVisibility(View.VISIBLE);
        view.endPicker.setVisibility(View.VISIBLE);
        view.pageLayout.setSelectMode(true);
        RelativeLayout.LayoutParams beginParams = (RelativeLayout.LayoutParams) view.beginPicker.getLayoutParams();
        RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) view.endPicker.getLayoutParams();
        int[] padding = new int[] { 0, 0 };
        int[] offset = view.layoutView.getLocation();
        // Picker height is the line offset plus pickerOffset, for example offset 30 and
        // pickerOffset 20 give 50.
        view.beginPickerHeight = (int) ((beginOffset) + (view.pickerOffset));
        view.endPickerHeight = (int) ((endOffset) + (view.pickerOffset));

        beginParams.height = view.beginPickerHeight;
        endParams.height = view.endPickerHeight;
        beginParams.leftMargin = (((int) (beginPoint.x) + offset[0]) - (view.pickerWidth));
        // The begin picker hangs above its point, its bottom edge at beginPoint.y plus the
        // layout's y location.
        beginParams.topMargin = (((int) (beginPoint.y) + offset[1]) - (view.beginPickerHeight));

        endParams.leftMargin = (((int) (endPoint.x) + offset[0]) - (view.pickerWidth));
        // The end picker's top is raised only by its line offset, so the pickerOffset part of its
        // height extends below endPoint.
        endParams.topMargin = ((((int) (endPoint.y) + offset[1])) - ((view.endPickerHeight) - (view.pickerOffset)));

        view.beginPicker.setLayoutParams(beginParams);
        view.endPicker.setLayoutParams(endParams);
        // A hidden share bar is left alone here; onSelectionEnd positions it when the bar is shown.
        if (view.shareToolBar.getVisibility() == View.VISIBLE)
        {
            view.updateSharePosition();
        }

    }

    // Selection finished: show the share tool bar at the selection
    @Override
    public void onSelectionEnd()
    {
        view.updateSharePosition();
        view.shareToolBar.setToolBarVisibility(View.VISIBLE);
    }

    // Selection needs redrawing
    @Override
    public void onSelectionCleared()
    {
        view.contentView.invalidate();
    }
}
