/*
 * Opens IntroActivity immediately and finishes itself, so pressing back from the intro does not
 * return here.
 */
package ro.elvivio.tractariauto

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startActivity(Intent(this,IntroActivity::class.java))
        finish()
    }
}
