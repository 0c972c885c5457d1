/*
 * Shows option chips with a search field and sends the chosen texts. The chips live in an adapter
 * whose filter follows the search text. In expanded mode they fill a three-row horizontal grid;
 * while the search field has focus the fragment collapses them into one row, capped to what fits,
 * with a more button that expands them again. Send, from the button or the keyboard action, works
 * only when at least one chip is selected; it passes the selected texts to the listener and then
 * resets everything. The items, filter text and selection survive recreation through the saved
 * state bundle.
 */
package com.fendavan.sdk.instabot.multiselect;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.internal.AbstractTextWatcher;

import java.util.ArrayList;

public class MultiSelectFragment extends Fragment {

    public interface OnSendListener {
        void onSend(String[] items);
    }

    private enum Mode {
        COLLAPSED,
        EXPANDED
    }

    /**
     * Starts expanded to match the grid layout manager set in onCreateView.
     */
    private Mode mode = Mode.EXPANDED;

    private RecyclerView multiSelect;
    private SearchEditText searchField;
    private ImageView sendButton;
    private ImageView clearButton;
    private View moreButton;

    private MultiSelectAdapter adapter;

    /**
     * Mirrors whether any chip is selected; both send paths check it, and changeStateOfSendButton
     * keeps the arrow icon in step with it.
     */
    private boolean sendButtonEnabled;

    private OnSendListener onSendListener;

    /**
     * The clear button sets this so the search field ignores its next focus change once and the
     * mode stays as it is.
     */
    private boolean clearedByButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.multiselect_layout, container, false);

        multiSelect = rootView.findViewById(R.id.multiselect);
        sendButton = rootView.findViewById(R.id.send_button);
        searchField = rootView.findViewById(R.id.search_bar);
        clearButton = rootView.findViewById(R.id.clear_button);
        moreButton = rootView.findViewById(R.id.more_button);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
                clearedByButton = true;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });

        searchField.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // In collapsed mode, running collapse again recalculates the one-row limit for the
                // new filtered list.
                adapter.filter(s.toString());
                if (mode == Mode.COLLAPSED) {
                    collapse();
                } else {
                    adapter.notifyDataSetChanged();
                    if (adapter.limit >= adapter.filteredItems.size()) {
                        moreButton.setVisibility(View.GONE);
                    } else if (mode == Mode.COLLAPSED) {
                        moreButton.setVisibility(View.VISIBLE);
                    }
                }

                // The clear button shows only while there is text to clear.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (clearedByButton) {
                    clearedByButton = false;
                } else {
                    // Focus on the search field shrinks the chips to one row, and losing focus
                    // brings the full grid back.
                    if (hasFocus) {
                        collapse();
                    } else {
                        expand();
                    }
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (sendButtonEnabled) {
                        send();
                    }
                }
                // Every editor action is reported as handled, including actions other than send.
                return true;
            }
        });

        searchField.setOnHideKeyboardListener(new SearchEditText.OnHideKeyboardListener() {
            @Override
            public void onHideKeyboard() {
                expand();
            }
        });

        // Starts empty; setItems or a state restore supplies the options. A selection change
        // enables send only when at least one chip is selected.
        adapter = new MultiSelectAdapter(new String[0], getResources(), new MultiSelectAdapter.OnChangeSelectedItemsListener() {
            @Override
            public void onChange(ArrayList<MultiSelectAdapter.Item> selectedItems) {
                sendButtonEnabled = selectedItems.size() > 0;
                changeStateOfSendButton(sendButtonEnabled);
            }
        });
        multiSelect.setAdapter(adapter);
        // Three rows that scroll sideways.
        multiSelect.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendButtonEnabled) {
                    send();
                }
            }
        });

        return rootView;
    }

    private void changeStateOfSendButton(boolean sendButtonEnabled) {
        this.sendButtonEnabled = sendButtonEnabled;
        if (sendButtonEnabled) {
            sendButton.setImageResource(R.drawable.arrow);
        } else {
            sendButton.setImageResource(R.drawable.arrow_disabled);
        }
    } // end of changeStateOfSendButton() method

    public void setItems(String[] items) {
        // A new adapter replaces the old one, so the earlier selection, filter and limit are not
        // carried over, and send waits for a new selection.
        adapter = new MultiSelectAdapter(items, getResources(), new MultiSelectAdapter.OnChangeSelectedItemsListener() {
            @Override
            public void onChange(ArrayList<MultiSelectAdapter.Item> selectedItems) {
                sendButtonEnabled = selectedItems.size() > 0;
                changeStateOfSendButton(sendButtonEnabled);
            }
        });
        multiSelect.setAdapter(adapter);
        changeStateOfSendButton(false);
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three keys must match the ones read in onViewStateRestored, and all items are
        // saved, not only the filtered ones.
        outState.putString("filter", searchField.getText().toString());

        String[] items = new String[adapter.items.size()];
        for (int i = 0; i < adapter.items.size(); i++) {
            items[i] = adapter.items.get(i).text;
        }
        outState.putStringArray("items", items);
        outState.putStringArray("selectedItems", adapter.getSelectedItems());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }

        String[] items = savedInstanceState.getStringArray("items");
        if (items != null && items.length > 0) {
            // setItems comes first because it builds a new adapter, and the filter and selection
            // are then applied to that adapter. setSelectedItems does not call the listener, so
            // the send button state is set here.
            setItems(items);
            String filter = savedInstanceState.getString("filter", "");
            adapter.filter(filter);

            String[] selectedItems = savedInstanceState.getStringArray("selectedItems");
            if (selectedItems != null && selectedItems.length > 0) {
                adapter.setSelectedItems(selectedItems);
                changeStateOfSendButton(true);
            } else {
                changeStateOfSendButton(false);
            }
        } else {
            changeStateOfSendButton(false);
        }
    }

    /**
     * reset runs even when no listener is set, so the chips are cleared either way.
     */
    public void send() {
        if (onSendListener != null) {
            onSendListener.onSend(adapter.getSelectedItems());
        }
        reset();
    }

    // Number of chips that fit into one row of the collapsed list
    private int calculateLimit() {
        // Child widths are subtracted from the list width in order until the width goes negative,
        // and i counts the chips that fit whole. For example, with a width of 300, no padding and
        // chips of 120, 100 and 90, the remainder goes 180, then 80, then -10, so i is 2. The
        // result is at least 1 even if the first chip overflows, and at most the filtered count,
        // which makes it 0 for an empty list.
        int internalWidth = multiSelect.getWidth() - multiSelect.getPaddingLeft();
        int i = 0;
        for (; i < multiSelect.getChildCount(); i++) {
            internalWidth -= multiSelect.getLayoutManager().getChildAt(i).getWidth();
            if (internalWidth < 0) {
                break;
            }
        }

        return Math.min(Math.max(i, 1), adapter.filteredItems.size());
    }

    private void expand() {
        mode = Mode.EXPANDED;
        adapter.limit = -1;
        multiSelect.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL));
        adapter.notifyDataSetChanged();

        // Hides the keyboard and moves focus to the list so the search field no longer holds it.
        InputMethodManager imm = (InputMethodManager) multiSelect.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        multiSelect.requestFocus();

        // After 100 ms the list is redrawn and shown, and the more button is hidden because every
        // chip is on the grid.
        multiSelect.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                multiSelect.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
            }
        }, 100);
    }

    private void collapse() {
        // Coming from expanded mode the limit is -1, which is below any size, so the more button
        // shows until the measured limit decides.
        if (adapter.limit < adapter.filteredItems.size()) {
            moreButton.setVisibility(View.VISIBLE);
        }

        // The list has no cap while the one-row layout is first laid out, so calculateLimit can
        // measure the chips.
        adapter.limit = -1;

        multiSelect.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Posted so it runs after the list has been laid out with the new layout manager.
        multiSelect.post(new Runnable() {
            @Override
            public void run() {
                int limit = calculateLimit();
                // If the limit is unchanged, no redraw is made and the more button keeps its
                // current state.
                if (adapter.limit == limit)
                    return;

                adapter.limit = limit;

                adapter.notifyDataSetChanged();
                // Posted again so the more button check runs after the capped list is redrawn; the
                // button stays visible only while some chips are left out.
                multiSelect.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.limit >= adapter.filteredItems.size()) {
                            moreButton.setVisibility(View.GONE);
                        } else {
                            moreButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // Set right away, before the posted steps run, so text changes in between already take the
        // collapsed path.
        mode = Mode.COLLAPSED;
    }

    private void reset() {
        // Clearing the text runs the watcher, which refilters with an empty string before the
        // delayed reset.
        searchField.setText("");
        multiSelect.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.resetFilter();
                sendButton.setImageResource(R.drawable.arrow_disabled);
                sendButtonEnabled = false;
                expand();
            }
        }, 100);
    }
}
