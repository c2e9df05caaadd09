/*
 * Keeps the signed-in user's session in a private SharedPreferences file and exposes it through
 * read-only companion properties. Every companion member goes through instance, so it works only
 * after onCreate has run. signIn writes the token with the profile, updateUser refreshes only the
 * profile, and signOut wipes everything. Writes use apply: they show up in memory at once and
 * reach disk asynchronously.
 */
package store.eprograms.android

import android.app.Application
import android.content.SharedPreferences
import org.json.JSONObject

/** جلسة المستخدم — محفوظة محلياً. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Until this runs, any companion access throws UninitializedPropertyAccessException
        // because the prefs getter reads instance.
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
        private const val PREFS = "ep_session"
        private const val K_TOKEN = "token"
        private const val K_USER = "username"
        private const val K_COINS = "coins"
        private const val K_VIP = "vip"
        private const val K_AVATAR = "avatar"
        private const val K_EMAIL = "email"
        private const val K_VERIFIED = "email_verified"

        private val prefs: SharedPreferences
            get() = instance.getSharedPreferences(PREFS, MODE_PRIVATE)

        var token: String?
            get() = prefs.getString(K_TOKEN, null)
            /**
             * The setter is private, so outside code changes the token only through signIn or
             * signOut.
             */
            private set(v) { prefs.edit().putString(K_TOKEN, v).apply() }

        val username: String get() = prefs.getString(K_USER, "") ?: ""
        val coins: Int get() = prefs.getInt(K_COINS, 0)
        val avatar: String get() = prefs.getString(K_AVATAR, "") ?: ""
        val isVip: Boolean get() = prefs.getBoolean(K_VIP, false)
        val email: String get() = prefs.getString(K_EMAIL, "") ?: ""
        val isVerified: Boolean get() = prefs.getBoolean(K_VERIFIED, false)
        /**
         * Only checks that a non-empty token is stored locally; nothing here asks the server
         * whether it is still valid.
         */
        val isSignedIn: Boolean get() = !token.isNullOrEmpty()

        fun signIn(newToken: String, user: JSONObject) {
            prefs.edit()
                .putString(K_TOKEN, newToken)
                .putString(K_USER, user.optString("username"))
                .putInt(K_COINS, user.optInt("coins"))
                .putBoolean(K_VIP, user.optBoolean("vip_active"))
                .putString(K_AVATAR, user.optString("avatar"))
                .putString(K_EMAIL, user.optString("email"))
                .putBoolean(K_VERIFIED, user.optBoolean("email_verified")).apply()
        }

        /**
         * Missing username, avatar, email or email_verified keys keep their stored values. Missing
         * coins becomes 0 and missing vip_active becomes false, because no fallback is passed for
         * them.
         */
        fun updateUser(user: JSONObject) {
            prefs.edit()
                .putString(K_USER, user.optString("username", username))
                .putInt(K_COINS, user.optInt("coins"))
                .putBoolean(K_VIP, user.optBoolean("vip_active"))
                .putString(K_AVATAR, user.optString("avatar", avatar))
                .putString(K_EMAIL, user.optString("email", email))
                .putBoolean(K_VERIFIED, user.optBoolean("email_verified", isVerified))
                .apply()
        }

        /**
         * Removes every key, token included, so isSignedIn turns false and the getters fall back
         * to their defaults.
         */
        fun signOut() = prefs.edit().clear().apply()
    }
}
