/*
 * Builds one grid cell for a shelf book: a frame holding a cover image sized to the holder's icon
 * dimensions, with a title text laid over it. Column and row come from the book's position in a
 * two-column grid. If the cover helper gives no path, or the path loads no drawable, the book name
 * is shown over the default cover for the book's type, in that type's text color; otherwise the
 * text is hidden. The frame's tag points back to the cell, so code holding only the view can get
 * the cell back.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.beldetix.client.R;

class FolderCell {
    final FolderImageHolder holder;
    FrameLayout container;
    ShelfItem item;
    int column;
    int row;

    public FolderCell(FolderImageHolder holder, Context context, int position, ShelfItem item) {
        this.holder = holder;
        this.column = -1;
        this.row = -1;
        this.item = item;
        // Two columns per row: position 5 gives column 5 % 2 = 1 and row 5 / 2 = 2.
        this.column = position % 2;
        this.row = position / 2;
        buildView(context);
    }

    private void buildView(Context context) {
        this.container = new FrameLayout(context);
        TextView text = new TextView(context);
        int width = holder.iconWidth;
        // The text box is half the icon height, so it covers only part of the image.
        int height = holder.iconHeight / 2;
        text.setWidth(width);
        text.setHeight(height);
        // Side padding is a tenth of the icon width on each side, e.g. 20 px for a 200 px wide
        // icon.
        text.setPadding(width / 10, 0, width / 10, 0);
        // Pixels, which is what getDimension returns.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.getResources().getDimension(R.dimen.book_name_size));
        // At most two lines, with an ellipsis at the end when the name is longer.
        text.setSingleLine(false);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        text.setGravity(Gravity.CENTER);
        MaskingImageView image = new MaskingImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(holder.iconWidth, holder.iconHeight));

        String cover = holder.coverHolder.getCoverPath(this.item.book);
        if (cover != null) {
            image.setImageURI(Uri.parse(cover));
            // A path alone is not enough: if the URI loads no drawable, this branch falls back to
            // the name and default cover exactly as the no-path case does.
            if (image.getDrawable() != null) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(item.book.name);
                text.setVisibility(View.VISIBLE);
                int tcolor = holder.coverHolder.getTextColor(holder.context, item.book.type);
                text.setTextColor(tcolor);
                Drawable defaultIcon = holder.coverHolder.getDefaultCover(item.book.type);
                image.setImageDrawable(defaultIcon);
            }
        } else {
            text.setText(item.book.name);
            text.setVisibility(View.VISIBLE);
            int tcolor = holder.coverHolder.getTextColor(holder.context, item.book.type);
            text.setTextColor(tcolor);
            Drawable defaultIcon = holder.coverHolder.getDefaultCover(item.book.type);
            image.setImageDrawable(defaultIcon);
        }

        this.container.addView(image);
        this.container.addView(text);
        this.container.setTag(this);
    }
}
