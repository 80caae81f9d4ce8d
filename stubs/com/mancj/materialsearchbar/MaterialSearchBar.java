// Stand-in for MaterialSearchBar (not served): a search field with a list of clickable suggestion
// rows under it (a vertical LinearLayout holding an EditText and the rows).
package com.mancj.materialsearchbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;
import java.util.ArrayList;
import java.util.List;

public class MaterialSearchBar extends LinearLayout {
    private final EditText searchEdit;
    private final LinearLayout suggestionRows;
    private final List<String> lastSuggestions = new ArrayList<>();
    private SuggestionsAdapter.OnItemViewClickListener suggestionsClickListener;

    /** Takes android:hint from the layout for its search field. */
    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        // The library's bar takes its hint from its own mt_hint attribute, but this stub reads
        // android:hint instead.
        TypedArray styled = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        searchEdit.setHint(styled.getText(0));
        styled.recycle();
        addView(searchEdit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        suggestionRows = new LinearLayout(context);
        suggestionRows.setOrientation(VERTICAL);
        suggestionRows.setVisibility(GONE);
        addView(suggestionRows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addTextChangeListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    /** Clicking suggestion row i calls OnItemClickListener(i, row). */
    public void setSuggestionsClickListener(SuggestionsAdapter.OnItemViewClickListener listener) {
        this.suggestionsClickListener = listener;
    }

    /** Replaces the suggestions (kept as their text) and their rows; visibility is unchanged. */
    public void updateLastSuggestions(List<?> suggestions) {
        lastSuggestions.clear();
        for (Object suggestion : suggestions) {
            // Suggestions are kept only as their String.valueOf text, so getLastSuggestions gives
            // strings, unlike the library, which keeps the objects it was given.
            lastSuggestions.add(String.valueOf(suggestion));
        }
        suggestionRows.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        for (int i = 0; i < lastSuggestions.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(lastSuggestions.get(i));
            row.setPadding(padding, padding, padding, padding);
            row.setClickable(true);
            // Rows get only this click handler, so OnItemDeleteListener is never called, unlike
            // the library's default rows with their delete button.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (suggestionsClickListener != null) {
                        suggestionsClickListener.OnItemClickListener(position, v);
                    }
                }
            });
            suggestionRows.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public List<String> getLastSuggestions() {
        return new ArrayList<>(lastSuggestions);
    }

    public boolean isSuggestionsVisible() {
        return suggestionRows.getVisibility() == VISIBLE;
    }

    public void showSuggestionsList() {
        suggestionRows.setVisibility(VISIBLE);
    }

    /** Empties the suggestions and hides their list. */
    public void clearSuggestions() {
        updateLastSuggestions(new ArrayList<String>());
        suggestionRows.setVisibility(GONE);
    }

    public void setText(String text) {
        searchEdit.setText(text);
    }

    public String getText() {
        return searchEdit.getText().toString();
    }
}
