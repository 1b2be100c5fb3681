/*
 * Binds ranking entries (RankItem objects) to list rows for the owning RankMainView. getView
 * inflates or recycles a row and caches its child views in a RankViewHolder stored as the view
 * tag. It then fills the cover, a two-character catalog label, the price and the title, and hides
 * any part whose data is missing. Covers come from the owner's static imageUris map, keyed by each
 * item's image key, and each bound holder is recorded in the owner's loadedViews.
 * RankCatalogClickListener and RankBookClickListener handle clicks on the label and on the row;
 * each holds this adapter and the row position.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

final class RankAdapter extends BaseAdapter {
    protected Context context = null;
    protected LayoutInflater inflater = null;
    /**
     * Raw list of RankItem entries. It stays null until a non-empty list is supplied, and getCount
     * reports 0 until then.
     */
    protected ArrayList items = null;
    final RankMainView owner;
    
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }
    
    public RankAdapter(RankMainView owner, Context context, ArrayList items, int left, int top) {
        this.owner = owner;
        if (context != null) {
            this.context = context;
        }
        
        // The string is the system service name for LayoutInflater; the inflater is kept for every
        // later getView call.
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        if (items != null && items.size() > 0) {
            this.items = items;
        }
    }

    public void setItems(ArrayList items, int left, int top) {
        // A null or empty list is ignored, so the adapter keeps its previous items instead of
        // being emptied. No notifyDataSetChanged call is made here.
        if (items != null && items.size() > 0) {
            this.items = items;
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        // Read on each bind; the title later gets twice this value as right padding.
        int margin = (int) this.context.getResources().getDimension(R.dimen.RankIcon_margin_Right);

        // A fresh row is inflated without a parent and themed once. Its child views are cached in
        // a holder set as the tag, so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.rank_cp_item, null);
            ((ImageView) convertView.findViewById(R.id.rank_icon_bookcover)).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.icon_shadow));
            holder = new RankViewHolder(this.owner);

            holder.icon = (ImageView) convertView.findViewById(R.id.rank_icon);
            holder.catalogIdValue = (TextView) convertView.findViewById(R.id.rank_catalogID_value);
            holder.catalogIdValue.setTextColor(ThemeResources.getColor(R.color.Unite_Link_Text));
            holder.catalogIdLayout = (LinearLayout) convertView.findViewById(R.id.rank_item_catalogID_layout);
            holder.dataView = (TextView) convertView.findViewById(R.id.rank_item_data);
            holder.dataView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            holder.priceValue = (TextView) convertView.findViewById(R.id.rank_price_value);
            holder.priceValue.setTextColor(ThemeResources.getColor(R.color.rankcp_price_Color));
            ((TextView) convertView.findViewById(R.id.rank_price_data)).setTextColor(ThemeResources.getColor(R.color.List_Text_Small));

            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
            // A recycled row's catalog label may still be pressed or selected from its previous
            // item, so those states are reset before rebinding.
            if (!(holder == null || holder.catalogIdValue == null)) {
                holder.catalogIdValue.setFocusable(false);
                holder.catalogIdValue.setPressed(false);
                holder.catalogIdValue.setSelected(false);
            }
        }
        // Rows with no image key show the default book cover.
        if (this.items == null || this.items.size() <= 0 || ((RankItem) this.items.get(position)).getImageKey() == null) {
            if (!(holder == null || holder.icon == null)) {
                holder.icon.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
            }
        } else {
            // The stored URI value is turned into text and parsed. With no entry the image is
            // cleared, and the check below falls back to the default cover when nothing was
            // loaded.
            if (RankMainView.imageUris.get(((RankItem) this.items.get(position)).getImageKey()) != null) {
                holder.icon.setImageURI(Uri.parse(String.valueOf(RankMainView.imageUris.get(((RankItem) this.items.get(position)).getImageKey()))));
            } else {
                holder.icon.setImageURI(null);
            }
            if (holder != null && holder.icon != null && holder.icon.getDrawable() == null) {
                holder.icon.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
            }
        }

        // The label shows only when the item has both a catalog name and an id, and it holds at
        // most the first two characters: "Novels" shows "No", while a one-character name shows
        // whole. Otherwise the whole label layout is hidden.
        if (!(this.items == null || this.items.size() <= 0 || ((RankItem) this.items.get(position)).getCatalogName() == null || ((RankItem) this.items.get(position)).getCatalogId() == null || holder == null || holder.catalogIdLayout == null || holder.catalogIdValue == null)) {
            holder.catalogIdLayout.setVisibility(View.VISIBLE);
            holder.catalogIdValue.setText(((RankItem) this.items.get(position)).getCatalogName().substring(0, Math.min(2, ((RankItem) this.items.get(position)).getCatalogName().length())));
            holder.catalogIdValue.setFocusable(false);
            holder.catalogIdValue.setOnClickListener(new RankCatalogClickListener(this, position));
        } else if (!(holder == null || holder.catalogIdLayout == null)) {
            holder.catalogIdLayout.setVisibility(View.GONE);
        }
        // Price text is read as a number of hundredths: "1250" parses to 1250.0, divides to 12.5
        // and formats as "12.50" followed by the cost postfix string, with 0.0 passed as the parse
        // fallback. A blank or missing price clears and hides the view.
        if (!(holder == null || holder.priceValue == null || this.items == null || this.items.size() <= 0 || ((RankItem) this.items.get(position)).getPrice() == null || ((RankItem) this.items.get(position)).getPrice().trim().length() == 0)) {
            holder.priceValue.setVisibility(View.VISIBLE);
            double price = StringUtils.parseDoubleOrDefault(((RankItem) this.items.get(position)).getPrice(), 0.0d) / 100.0d;
            DecimalFormat mDecimalFormat = new DecimalFormat("##0.00");
            holder.priceValue.setText(mDecimalFormat.format(price) + this.owner.activity.getString(R.string.bookabstract_cost_postfix1));
        } else if (!(holder == null || holder.priceValue == null)) {
            holder.priceValue.setText("");
            holder.priceValue.setVisibility(View.GONE);
        }

        // A missing title clears the text so that a recycled row does not keep the old title.
        if (!(holder == null || holder.dataView == null || this.items == null || this.items.size() <= 0 || ((RankItem) this.items.get(position)).getTitle() == null)) {
            holder.dataView.setText(((RankItem) this.items.get(position)).getTitle());
            holder.dataView.setPadding(0, 0, margin * 2, 0);
        } else if (!(holder == null || holder.dataView == null)) {
            holder.dataView.setText("");
        }
        if (this.owner.loadedViews == null) {
            this.owner.loadedViews = new ArrayList();
        }
        // Every bind appends the holder, recycled ones included, and the list is created on first
        // use; releaseResources frees their covers.
        this.owner.loadedViews.add(holder);
        // Only rows with a content id get the click handler and list background. For other rows
        // both are cleared, so a recycled row does not keep them from its previous item.
        if (!(convertView == null || this.items == null || this.items.size() <= 0 || ((RankItem) this.items.get(position)).getContentId() == null)) {
            convertView.setOnClickListener(new RankBookClickListener(this, position));
            convertView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
        } else if (convertView != null) {
            convertView.setOnClickListener(null);
            convertView.setBackgroundDrawable(null);
        }
        return convertView;
    }
}
