/*
 * Binds the login screen layout, whose root is a ScrollView, to nine typed view references. These
 * cover three text inputs (email, password, username), a submit button, a progress bar and several
 * text views. inflate creates the view tree and hands it to bind. bind finds each view by ID in a
 * set order and throws at the first missing one, so a finished binding never holds a null field.
 */
package store.eprograms.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import store.eprograms.android.R;

public final class ActivityLoginBinding implements ViewBinding {
    /**
     * The scrolling root is kept private and handed out only by getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final EditText email;

    @NonNull
    public final TextView error;

    @NonNull
    public final TextView forgot;

    @NonNull
    public final EditText password;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final Button submit;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView toggle;

    @NonNull
    public final EditText username;

    /**
     * Reached only from bind after all nine lookups succeed, so every reference it stores is
     * already non-null.
     */
    private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull EditText email,
            @NonNull TextView error, @NonNull TextView forgot, @NonNull EditText password,
            @NonNull ProgressBar progress, @NonNull Button submit, @NonNull TextView title,
            @NonNull TextView toggle, @NonNull EditText username) {
        this.rootView = rootView;
        this.email = email;
        this.error = error;
        this.forgot = forgot;
        this.password = password;
        this.progress = progress;
        this.submit = submit;
        this.title = title;
        this.toggle = toggle;
        this.username = username;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Single-argument form: nothing is attached, so the returned root still has to be placed
        // by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. parent only supplies layout parameters, and attaching
        // is done separately below.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            // Calls addView directly, so a null parent combined with attachToParent true fails at
            // this line.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so when a lookup fails it identifies the view that caused
        // the failure.
        int id;
        // A failed lookup jumps past the return at the end of this block to the exception below.
        missingId: {
            id = R.id.email;
            EditText email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.error;
            TextView error = ViewBindings.findChildViewById(rootView, id);
            if (error == null) {
                break missingId;
            }

            id = R.id.forgot;
            TextView forgot = ViewBindings.findChildViewById(rootView, id);
            if (forgot == null) {
                break missingId;
            }

            id = R.id.password;
            EditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.submit;
            Button submit = ViewBindings.findChildViewById(rootView, id);
            if (submit == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.toggle;
            TextView toggle = ViewBindings.findChildViewById(rootView, id);
            if (toggle == null) {
                break missingId;
            }

            id = R.id.username;
            EditText username = ViewBindings.findChildViewById(rootView, id);
            if (username == null) {
                break missingId;
            }

            // Throws ClassCastException if the root passed to bind is not a ScrollView.
            return new ActivityLoginBinding((ScrollView) rootView, email, error, forgot, password,
                    progress, submit, title, toggle, username);
        }
        // If username is the only absent view, id ends as R.id.username and the message carries
        // its resource name rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
