// Stand-in for MaterialSearchBar's SuggestionsAdapter (not served): only its click-listener
// interface, which MaterialSearchBar calls when a suggestion row is clicked.
package com.mancj.materialsearchbar.adapter;

import android.view.View;

public final class SuggestionsAdapter {
    private SuggestionsAdapter() {
    }

    public interface OnItemViewClickListener {
        void OnItemClickListener(int position, View v);

        void OnItemDeleteListener(int position, View v);
    }
}
