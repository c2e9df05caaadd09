/*
 * Signs a user in, or registers a new account, on one screen that switches between the two modes.
 * onCreate goes straight to HomeActivity when a session already exists. Otherwise setMode(false)
 * starts the screen in login mode. submit checks the input locally, disables the form through
 * busy, posts JSON to the auth endpoint, and on success stores the token and user with App.signIn
 * before replacing itself with HomeActivity.
 */
package store.eprograms.android

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import store.eprograms.android.databinding.ActivityLoginBinding

class LoginActivity : AppCompatActivity() {
    private lateinit var b: ActivityLoginBinding
    private var registerMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This returns before b is inflated; openHome finishes the activity, so nothing here reads
        // b.
        if (App.isSignedIn) { openHome(); return }
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.submit.setOnClickListener { submit() }
        b.toggle.setOnClickListener { setMode(!registerMode) }
        b.forgot.setOnClickListener {
            // With no app able to open the link, a generic error is shown instead.
            try { startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://portal.example/forgot.php"))) }
            catch (e: ActivityNotFoundException) { showError(getString(R.string.err_generic)) }
        }
        setMode(false)
    }

    /**
     * Switching modes also hides any earlier error; the email field appears only when registering,
     * and the forgot link only when logging in.
     */
    private fun setMode(register: Boolean) {
        registerMode = register
        b.title.setText(if (register) R.string.register_title else R.string.login_title)
        b.submit.setText(if (register) R.string.register_action else R.string.login_action)
        b.toggle.setText(if (register) R.string.have_account else R.string.need_account)
        b.email.visibility = if (register) View.VISIBLE else View.GONE
        b.forgot.visibility = if (register) View.GONE else View.VISIBLE
        b.error.visibility = View.GONE
    }

    private fun submit() {
        val user = b.username.text.toString().trim()
        val pass = b.password.text.toString()
        // Only the first failed check is shown. The username is trimmed before its length check,
        // but the password is not.
        if (user.length < 3) { showError(getString(R.string.err_username_short)); return }
        if (pass.length < 6) { showError(getString(R.string.err_password_short)); return }
        // The email is read in both modes, but it is only checked and sent when registering.
        val email = b.email.text.toString().trim()
        if (registerMode && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(getString(R.string.err_email)); return
        }

        busy(true)
        val body = JSONObject().put("username", user).put("password", pass)
        if (registerMode) body.put("email", email)
        val action = if (registerMode) "register" else "login"
        Api.post("auth.php?action=" + action, body) { res ->
            busy(false)
            val data = res.json
            if (!res.ok || data == null) {
                showError(res.error ?: getString(R.string.err_generic)); return@post
            }
            // A missing token becomes an empty string, and a missing user becomes an empty object.
            App.signIn(data.optString("token"), data.optJSONObject("user") ?: JSONObject())
            openHome()
        }
    }

    private fun busy(on: Boolean) {
        b.progress.visibility = if (on) View.VISIBLE else View.GONE
        b.submit.isEnabled = !on; b.toggle.isEnabled = !on
        b.username.isEnabled = !on; b.password.isEnabled = !on; b.email.isEnabled = !on
    }
    private fun showError(msg: String) { b.error.text = msg; b.error.visibility = View.VISIBLE }
    /**
     * finish() removes this screen so that Back from HomeActivity does not return to login.
     */
    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java)); finish()
    }
}
