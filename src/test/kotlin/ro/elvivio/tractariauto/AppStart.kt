package ro.elvivio.tractariauto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start (mvn -B test -Dtest=AppStart; the normal test run leaves it out): the host's part of a
 * run on a phone. It launches the manifest's launcher entry and follows each screen the app starts,
 * as a user goes: the intro pages to their end, the sign-in screen with a phone number typed in, then
 * the screen of that role. Each screen's name is printed and its picture written to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class AppStart : AppTest() {
    private var shots = 0

    @Test
    fun start() {
        putLocation(44.3302, 23.7949)
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        var screen: Activity? = open(launcher.setClassName(app, entry))
        while (screen != null) {
            when (screen) {
                is IntroActivity -> {
                    val getStarted = screen.findViewById<Button>(R.id.btn_intro_getStarted)
                    while (getStarted.visibility != View.VISIBLE) {
                        screen.findViewById<Button>(R.id.btn_intro_next).performClick()
                        show(screen)
                    }
                    getStarted.performClick()
                }
                is MainActivity -> signIn(screen, "+40751234567")
            }
            screen = shadowOf(screen).nextStartedActivity?.let { open(it) }
        }
    }

    // The sign-in screen that MainActivity asks for, with a phone number typed in; its answer goes back.
    private fun signIn(main: Activity, phone: String) {
        val request = shadowOf(main).nextStartedActivityForResult ?: return
        shadowOf(main).nextStartedActivity // the same start, taken above
        val signIn = open(request.intent)
        signIn.findViewById<EditText>(android.R.id.edit).setText(phone)
        show(signIn)
        signIn.findViewById<Button>(android.R.id.button1).performClick()
        shadowOf(main).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val screen = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        show(screen)
        return screen
    }

    private fun show(screen: Activity) {
        val name = screen.javaClass.simpleName
        println("Screen: $name")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val view = screen.window.decorView
        val metrics = screen.resources.displayMetrics
        view.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val picture = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        val file = File("target/screens/${++shots}-$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
