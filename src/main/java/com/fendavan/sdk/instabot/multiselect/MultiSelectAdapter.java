/*
 * Backs the chip list of the multi-select view. Each option string becomes an Item with a selected
 * flag: items holds all of them, filteredItems holds those matching the current prefix filter, and
 * selectedItems holds the picked ones in the order they were added. Binding colours each chip by
 * its flag and toggles the flag on tap, then passes the selection list to the listener. limit caps
 * how many filtered chips are shown.
 */
package com.fendavan.sdk.instabot.multiselect;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.sdk.R;

import java.util.ArrayList;

public class MultiSelectAdapter extends RecyclerView.Adapter<ViewHolder> {

    interface OnChangeSelectedItemsListener {
        void onChange(ArrayList<Item> selectedItems);
    }

    /**
     * selectedItems finds Items by identity, because equals is not overridden, so a removal hits
     * the same object that a tap added.
     */
    class Item {
        String text;
        boolean selected;

        public Item(String text) {
            this.text = text;
        }
    }

    private ArrayList<Item> selectedItems = new ArrayList<>();
    private final Resources resources;

    /**
     * -1 means no cap; for example, 10 matching items with a limit of 4 show only the first 4.
     */
    public int limit = -1;

    ArrayList<Item> items = new ArrayList<>();
    ArrayList<Item> filteredItems = new ArrayList<>();

    private final OnChangeSelectedItemsListener listener;

    public MultiSelectAdapter(String[] items, Resources resources, OnChangeSelectedItemsListener listener) {
        for (String item : items) {
            this.items.add(new Item(item));
        }
        this.resources = resources;
        filteredItems.addAll(this.items);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiselect_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Item item = filteredItems.get(position);

        if (item.selected) {
            holder.container.setBackgroundResource(R.drawable.chip_selected_bg);
            holder.text.setTextColor(resources.getColor(android.R.color.white));

        } else {
            holder.container.setBackgroundResource(R.drawable.chip_normal_bg);
            holder.text.setTextColor(resources.getColor(android.R.color.black));
        }

        holder.text.setText(item.text);

        // The click handler closes over this Item, so a tap toggles the item itself and keeps its
        // flag and its entry in selectedItems in step.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.selected = !item.selected;
                if (item.selected) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }

                // The live selectedItems list is passed rather than a copy.
                if (listener != null) {
                    listener.onChange(selectedItems);
                }

                notifyItemChanged(position);
            }
        });
    }

    /**
     * Selected and unselected chips get separate view types, so RecyclerView keeps their holders
     * in separate recycle pools.
     */
    @Override
    public int getItemViewType(int position) {
        Item item = filteredItems.get(position);
        if (item.selected) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if (limit != -1) {
            return Math.min(filteredItems.size(), limit);
        } else {
            return filteredItems.size();
        }
    }

    /**
     * New Item objects start unselected, and any filter and selection are dropped.
     */
    public void setItems(String[] items) {
        this.items.clear();
        selectedItems.clear();
        for (String item : items) {
            this.items.add(new Item(item));
        }
        filteredItems.clear();
        filteredItems.addAll(this.items);
        notifyDataSetChanged();
    }

    /**
     * Marks every item whose text equals one of the given strings and skips items already
     * selected, so selectedItems gets no duplicates; earlier selections stay, and the listener is
     * not called.
     */
    public void setSelectedItems(String[] selectedItems) {
        for (Item item : items) {
            for (String selectedItem : selectedItems) {
                if (item.text.equals(selectedItem) && !item.selected) {
                    item.selected = true;
                    this.selectedItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively by prefix over all items, not only the currently filtered ones,
     * and an empty filter matches every item. Selection is untouched, so hidden chips stay
     * selected.
     */
    public void filter(String filter) {
        filteredItems = new ArrayList<>();

        for (Item item: items) {
            if (item.text.toLowerCase().startsWith(filter.toLowerCase()) ) {
                filteredItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public String[] getSelectedItems() {
        ArrayList<String> results = new ArrayList<>();
        for (Item item : selectedItems) {
            results.add(item.text);
        }
        String[] resultArray = new String[results.size()];
        return results.toArray(resultArray);
    }

    /**
     * Unlike setItems, this keeps the same Item objects but unselects them, clears the filter and
     * the limit, and starts an empty selection list without calling the listener.
     */
    void resetFilter() {
        for (Item item : items) {
            item.selected = false;
        }

        filteredItems = new ArrayList<>(items);

        limit = -1;
        selectedItems = new ArrayList<>();

        notifyDataSetChanged();
    }
}
