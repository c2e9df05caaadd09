/*
 * Binds the news screen layout, a LinearLayout root, to four typed references: an empty-state
 * text, a list, a progress bar and a reward text. inflate produces the tree and passes it to bind.
 * bind resolves the four IDs in order and throws on the first one that is absent.
 */
package store.eprograms.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import store.eprograms.android.R;

public final class ActivityNewsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView empty;

    @NonNull
    public final ListView list;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView reward;

    /**
     * Called only from bind once all four views have been found.
     */
    private ActivityNewsBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
            @NonNull ListView list, @NonNull ProgressBar progress, @NonNull TextView reward) {
        this.rootView = rootView;
        this.empty = empty;
        this.list = list;
        this.progress = progress;
        this.reward = reward;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewsBinding inflate(@NonNull LayoutInflater inflater) {
        // Standalone inflation with no parent, so the caller is responsible for placing the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNewsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation. A given parent only shapes the root's layout
        // parameters.
        View root = inflater.inflate(R.layout.activity_news, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNewsBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so on a break it names the view that is missing.
        int id;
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

            id = R.id.reward;
            TextView reward = ViewBindings.findChildViewById(rootView, id);
            if (reward == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, or this cast throws.
            return new ActivityNewsBinding((LinearLayout) rootView, empty, list, progress, reward);
        }
        // For example, a tree without the reward view ends here with id equal to R.id.reward, and
        // the message carries that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
