/*
 * Binds the radio screen layout, a LinearLayout root, to nine typed references. These are a search
 * box with its button, a stop button, two tab labels, a status text, a list, a progress bar and an
 * empty-state text. inflate creates the tree and passes it to bind. bind resolves each ID in
 * declaration order and throws on the first that cannot be found, so every public field of a
 * binding is non-null.
 */
package store.eprograms.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import store.eprograms.android.R;

public final class ActivityRadioBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, which returns this exact view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView empty;

    @NonNull
    public final ListView list;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final EditText search;

    @NonNull
    public final Button searchButton;

    @NonNull
    public final TextView status;

    @NonNull
    public final Button stop;

    @NonNull
    public final TextView tabBrowse;

    @NonNull
    public final TextView tabFavorites;

    /**
     * bind is the only caller, and it passes views that all passed the null checks.
     */
    private ActivityRadioBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
            @NonNull ListView list, @NonNull ProgressBar progress, @NonNull EditText search,
            @NonNull Button searchButton, @NonNull TextView status, @NonNull Button stop,
            @NonNull TextView tabBrowse, @NonNull TextView tabFavorites) {
        this.rootView = rootView;
        this.empty = empty;
        this.list = list;
        this.progress = progress;
        this.search = search;
        this.searchButton = searchButton;
        this.status = status;
        this.stop = stop;
        this.tabBrowse = tabBrowse;
        this.tabFavorites = tabFavorites;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent to borrow layout parameters from; the caller must
        // attach the root later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false for attachToRoot. parent, if present, is used only to build layout
        // parameters for the root.
        View root = inflater.inflate(R.layout.activity_radio, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here, since addView is called without a
            // check.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRadioBinding bind(@NonNull View rootView) {
        // Always reflects the lookup in progress, so the error message after a break points at the
        // right view.
        int id;
        // Lookups run in a fixed order, so when several views are absent only the first in that
        // order is reported.
        missingId: {
            id = R.id.empty;
            TextView empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.search;
            EditText search = ViewBindings.findChildViewById(rootView, id);
            if (search == null) {
                break missingId;
            }

            id = R.id.search_button;
            Button searchButton = ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.stop;
            Button stop = ViewBindings.findChildViewById(rootView, id);
            if (stop == null) {
                break missingId;
            }

            id = R.id.tab_browse;
            TextView tabBrowse = ViewBindings.findChildViewById(rootView, id);
            if (tabBrowse == null) {
                break missingId;
            }

            id = R.id.tab_favorites;
            TextView tabFavorites = ViewBindings.findChildViewById(rootView, id);
            if (tabFavorites == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the bound root is not a LinearLayout, even
            // when all nine children are present.
            return new ActivityRadioBinding((LinearLayout) rootView, empty, list, progress, search,
                    searchButton, status, stop, tabBrowse, tabFavorites);
        }
        // If tab_browse is absent, id is left at R.id.tab_browse and the thrown message shows its
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
