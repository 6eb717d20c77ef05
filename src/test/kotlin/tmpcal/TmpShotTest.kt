package tmpcal
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import brariria.calculator.photo.vault.modules.main.CalculatorActivity
import app.common.DeviceInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TmpShotTest {
    @Test fun shot() {
        DeviceInfo.savePassword("4821")
        val a = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        listOf(brariria.calculator.photo.vault.R.id.digit1, brariria.calculator.photo.vault.R.id.digit2, brariria.calculator.photo.vault.R.id.digit3, brariria.calculator.photo.vault.R.id.digit4, brariria.calculator.photo.vault.R.id.operatorPlus).forEach { a.findViewById<android.view.View>(it).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        val d = a.window.decorView
        val b = Bitmap.createBitmap(d.width, d.height, Bitmap.Config.ARGB_8888); d.draw(Canvas(b))
        File("/tmp/calshot.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
