package app.session2

import android.content.Context
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.user.UserInfo
import io.paperdb.Book
import io.paperdb.Paper

/**
 * Copies user values still left in the Paper book into ServiceLocator.getUserManager(). Each key is
 * deleted only after its value has been handed to the cache.
 */
class SessionMigrator {
    private var book: Book? = null

    private fun removeValue(key: String) {
        try {
            book?.delete(key)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

        }
    }

    /**
     * Returns defaultValue, never throws, when the book is not open yet or the read fails.
     */
    private fun <T> readValue(key: String, defaultValue: T): T{
        try {
            return book?.read(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

        }
        return defaultValue
    }
    /**
     * Moves the user values still kept in the Paper book into the user cache
     * and deletes them from the book.
     */
    fun restoreSession(context: Context) {
        try {
            // Paper.init has to run before Paper.book, so both stay inside the try.
            Paper.init(context)
            book = Paper.book("wellatra")
            var userInfo: UserInfo? = readValue("key_user_userinfo", null)
            if (userInfo != null) {
                ServiceLocator.getUserManager().setUserInfo(userInfo)
                // If setUserInfo throws, the outer catch skips this removal and the value stays in
                // the book for the next run.
                removeValue("key_user_userinfo")
            }
            val email = readValue("key_user_email", "")
            // An empty email counts as absent and is left in the book.
            if (!email.isNullOrEmpty()) {
                ServiceLocator.getUserManager().setEmail(email)
                removeValue("key_user_email")
            }
            val default = UserInfo.UserLoginMethod.UserLoginMethodNone
            val loginMethod = readValue("key_user_login_type", default)
            // UserLoginMethodNone means nothing was stored, so it is neither copied nor removed.
            if (loginMethod != default) {
                ServiceLocator.getUserManager().setLoginMethod(loginMethod)
                removeValue("key_user_login_type")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
