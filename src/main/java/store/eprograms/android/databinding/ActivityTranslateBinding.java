/*
 * Holds typed references to the views of the activity_translate layout. Both inflate overloads
 * inflate the layout and hand the root to bind. bind looks up each view by id and builds the
 * binding only when all eight are found; otherwise it throws with the name of the first missing
 * id. getRoot returns the LinearLayout that TranslateActivity passes to setContentView.
 */
package store.eprograms.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import store.eprograms.android.R;

/**
 * View references for the activity_translate layout. bind throws when any of these views is
 * absent, so every public field is non-null.
 */
public final class ActivityTranslateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button mic;

    @NonNull
    public final TextView result;

    @NonNull
    public final EditText source;

    @NonNull
    public final TextView sourceLabel;

    @NonNull
    public final Button speak;

    @NonNull
    public final Button swap;

    @NonNull
    public final TextView targetLabel;

    @NonNull
    public final Button translateButton;

    private ActivityTranslateBinding(@NonNull LinearLayout rootView, @NonNull Button mic,
            @NonNull TextView result, @NonNull EditText source, @NonNull TextView sourceLabel,
            @NonNull Button speak, @NonNull Button swap, @NonNull TextView targetLabel,
            @NonNull Button translateButton) {
        this.rootView = rootView;
        this.mic = mic;
        this.result = result;
        this.source = source;
        this.sourceLabel = sourceLabel;
        this.speak = speak;
        this.swap = swap;
        this.targetLabel = targetLabel;
        this.translateButton = translateButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTranslateBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTranslateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params, and attaching is done by hand, so the
        // returned root is always the layout's own root. attachToParent needs a non-null parent,
        // or addView throws.
        View root = inflater.inflate(R.layout.activity_translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTranslateBinding bind(@NonNull View rootView) {
        // id names the view being looked up, so after a break it names the first missing one.
        int id;
        missingId: {
            // Lookups run in this fixed order, and the first id not found ends the block. A layout
            // missing both speak and swap reports speak.
            id = R.id.mic;
            Button mic = ViewBindings.findChildViewById(rootView, id);
            if (mic == null) {
                break missingId;
            }

            id = R.id.result;
            TextView result = ViewBindings.findChildViewById(rootView, id);
            if (result == null) {
                break missingId;
            }

            id = R.id.source;
            EditText source = ViewBindings.findChildViewById(rootView, id);
            if (source == null) {
                break missingId;
            }

            id = R.id.source_label;
            TextView sourceLabel = ViewBindings.findChildViewById(rootView, id);
            if (sourceLabel == null) {
                break missingId;
            }

            id = R.id.speak;
            Button speak = ViewBindings.findChildViewById(rootView, id);
            if (speak == null) {
                break missingId;
            }

            id = R.id.swap;
            Button swap = ViewBindings.findChildViewById(rootView, id);
            if (swap == null) {
                break missingId;
            }

            id = R.id.target_label;
            TextView targetLabel = ViewBindings.findChildViewById(rootView, id);
            if (targetLabel == null) {
                break missingId;
            }

            id = R.id.translate_button;
            Button translateButton = ViewBindings.findChildViewById(rootView, id);
            if (translateButton == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout; any other root type throws
            // ClassCastException here.
            return new ActivityTranslateBinding((LinearLayout) rootView, mic, result, source,
                    sourceLabel, speak, swap, targetLabel, translateButton);
        }
        // getResourceName gives the qualified form, the package name followed by :id/ and the
        // entry, for example ending in :id/swap when the swap button is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
