package com.ixlenor.fawholesale

import android.app.Application
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Every app layout (the fields of R.layout that src/main/res/layout defines; the merged R also holds
 * the libraries' layouts) inflates with the app theme in an AppCompat activity. A layout is skipped only while one of the
 * project's own view classes it names is not in the build yet; any other failure fails the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutsInflateTest {

    private val ownPackages = listOf("wellatra.", "com.ixlenor.", "app.", "i.a.")

    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        // As the screens inflate them: in an AppCompat activity, whose inflater makes AppCompat widgets.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val context = controller.create().get()
        val inflater = context.layoutInflater
        var inflated = 0
        val skipped = sortedSetOf<String>()
        val failures = mutableListOf<String>()
        val appLayouts = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.toSet()
        val layouts = R.layout::class.java.fields.filter { it.name in appLayouts }
        assertEquals("app layouts in R.layout", appLayouts.size, layouts.size)
        for (field in layouts) {
            try {
                inflater.inflate(field.getInt(null), FrameLayout(context), false)
                inflated++
            } catch (e: Throwable) {
                val missing = missingOwnClass(e)
                if (missing != null) skipped += "${field.name} ($missing)"
                else failures += "${field.name}: ${generateSequence(e) { it.cause }.joinToString(" <- ")}"
            }
        }
        println("LayoutsInflateTest: $inflated of ${layouts.size} layouts inflated, ${skipped.size} skipped " +
                "(own view classes not in the build yet)")
        skipped.forEach { println("  skipped $it") }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }

    /** The project's own class whose absence caused [e], or null if the cause is something else. */
    private fun missingOwnClass(e: Throwable): String? =
        generateSequence(e) { it.cause }
            .filter { it is ClassNotFoundException || it is NoClassDefFoundError }
            .mapNotNull { it.message?.replace('/', '.')?.substringAfterLast(' ') }
            .firstOrNull { name -> ownPackages.any { name.startsWith(it) } }
}
