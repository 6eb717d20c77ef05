/*
 * Starts CalculatorActivity through the package's launcher intent on a 360 by 640 dp screen with
 * native graphics. It checks that CalApp ran first (the application type, the context holder and
 * the first-run preference) and that the calculator fragment's container exists. It then draws the
 * window into target/start.png and prints the visible view tree, so the start screen can be looked
 * at outside the test.
 */
package brariria.calculator.photo.vault

import brariria.calculator.photo.vault.testing.idle
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.common.getPref
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.app.CalApp
import brariria.calculator.photo.vault.modules.main.CalculatorActivity
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app from its launcher, as the README's start command does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun launcherStartsCalculatorAfterCalApp() {
        val app: Context = RuntimeEnvironment.getApplication()
        assertTrue(app is CalApp)
        // The !! fails the test if the manifest declares no launcher activity for the package.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java, launcher).setup().get()
        idle()
        assertSame(app, AppContextHolder.getAppContext())
        // 0 is only the fallback for a missing key, so any other value shows the first-run time
        // was stored.
        assertNotEquals(0L, app.getPref("first_run_time_ex", 0L))
        assertNotNull(activity.findViewById<View>(R.id.fragmentCal))

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        printViews(decor, "")
    }

    /**
     * Walks the tree depth first and skips invisible views together with their children. Each line
     * gives the class name, the id's resource entry name and, for text views, the quoted text,
     * indented two spaces per level.
     */
    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Ids that are not positive, or for which getResourceEntryName throws, print without a
        // name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
