/*
 * Wraps the home screen layout, whose root is a LinearLayout, in one object with a typed reference
 * for each of its twelve required child views. inflate builds the view tree from the layout and
 * passes it to bind, and callers that already have the tree can call bind directly. bind looks up
 * every view by ID in a fixed order and gives up at the first one that is absent, so a binding
 * exists only when all fields are non-null. The fields are final and set once in the private
 * constructor, so a binding never changes after it is created.
 */
package store.eprograms.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import store.eprograms.android.R;

public final class ActivityHomeBinding implements ViewBinding {
    /**
     * Private and reachable only through getRoot, so callers get the top-level view without a
     * separate lookup.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView avatarHint;

    @NonNull
    public final TextView btnNews;

    @NonNull
    public final TextView coins;

    @NonNull
    public final TextView empty;

    @NonNull
    public final TextView goldLink;

    @NonNull
    public final ListView list;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final Button retry;

    @NonNull
    public final TextView signOut;

    @NonNull
    public final TextView verifyBanner;

    @NonNull
    public final TextView welcome;

    /**
     * Only bind calls this, and only after finding every view, so the arguments are not checked
     * here.
     */
    private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar,
            @NonNull TextView avatarHint, @NonNull TextView btnNews, @NonNull TextView coins,
            @NonNull TextView empty, @NonNull TextView goldLink, @NonNull ListView list,
            @NonNull ProgressBar progress, @NonNull Button retry, @NonNull TextView signOut,
            @NonNull TextView verifyBanner, @NonNull TextView welcome) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.avatarHint = avatarHint;
        this.btnNews = btnNews;
        this.coins = coins;
        this.empty = empty;
        this.goldLink = goldLink;
        this.list = list;
        this.progress = progress;
        this.retry = retry;
        this.signOut = signOut;
        this.verifyBanner = verifyBanner;
        this.welcome = welcome;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach, so the caller must add getRoot() to a
        // window or container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. A non-null parent still lets it build the
        // root's layout parameters from that container. Any attaching happens just below instead.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, because addView is called
            // on it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHomeBinding bind(@NonNull View rootView) {
        // Always holds the ID being looked up at the moment, so after a break it names the view
        // that was not found.
        int id;
        // Each failed lookup breaks out of this labeled block. Reaching the end of the block is
        // the only way to get to the error path below.
        missingId: {
            id = R.id.avatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.avatarHint;
            TextView avatarHint = ViewBindings.findChildViewById(rootView, id);
            if (avatarHint == null) {
                break missingId;
            }

            id = R.id.btn_news;
            TextView btnNews = ViewBindings.findChildViewById(rootView, id);
            if (btnNews == null) {
                break missingId;
            }

            id = R.id.coins;
            TextView coins = ViewBindings.findChildViewById(rootView, id);
            if (coins == null) {
                break missingId;
            }

            id = R.id.empty;
            TextView empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.gold_link;
            TextView goldLink = ViewBindings.findChildViewById(rootView, id);
            if (goldLink == null) {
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

            id = R.id.retry;
            Button retry = ViewBindings.findChildViewById(rootView, id);
            if (retry == null) {
                break missingId;
            }

            id = R.id.sign_out;
            TextView signOut = ViewBindings.findChildViewById(rootView, id);
            if (signOut == null) {
                break missingId;
            }

            id = R.id.verifyBanner;
            TextView verifyBanner = ViewBindings.findChildViewById(rootView, id);
            if (verifyBanner == null) {
                break missingId;
            }

            id = R.id.welcome;
            TextView welcome = ViewBindings.findChildViewById(rootView, id);
            if (welcome == null) {
                break missingId;
            }

            // The cast needs rootView to be a LinearLayout. Any other root type throws
            // ClassCastException here, not the missing-view error.
            return new ActivityHomeBinding((LinearLayout) rootView, avatar, avatarHint, btnNews,
                    coins, empty, goldLink, list, progress, retry, signOut, verifyBanner, welcome);
        }
        // Turns the numeric ID into its readable resource name. For example, if avatar and
        // avatarHint are found but btn_news is not, id still holds R.id.btn_news and the message
        // names id/btn_news.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
