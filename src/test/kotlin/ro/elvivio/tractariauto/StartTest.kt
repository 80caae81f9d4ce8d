/*
 * Robolectric tests of how a user gets into the app and out again. They cover the
 * splash-to-intro-to-main path, sign-in routing to the client, driver or admin screen by the
 * stored record, sign-out from each role screen, and the admin's user list with its driver chip.
 * signInScreen drives a whole sign-in: MainActivity starts the sign-in screen for a result, and
 * the test fills in and submits that screen. The test then hands the result back to MainActivity
 * and reports which activity it starts next. Tests chain activities with follow, which gives the
 * activity of the named class that the previous one started.
 */
package ro.elvivio.tractariauto

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.firebase.ui.auth.KickoffActivity
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {
    @Test
    fun introIsShownOnceThenGoesOnToSignIn() {
        val intro = follow(launch(SplashActivity::class.java), IntroActivity::class.java)
        val getStarted = intro.findViewById<Button>(R.id.btn_intro_getStarted)
        assertEquals(View.GONE, getStarted.visibility)
        // Two presses of next reach the page that shows the get-started button.
        repeat(2) { intro.findViewById<Button>(R.id.btn_intro_next).performClick() }
        assertEquals(View.VISIBLE, getStarted.visibility)
        getStarted.performClick()
        follow(intro, MainActivity::class.java)

        // Once the intro has been finished, it closes at launch and goes straight on to
        // MainActivity.
        val again = launch(IntroActivity::class.java)
        assertTrue(again.isFinishing)
        follow(again, MainActivity::class.java)
    }

    /** Signs in on the sign-in screen that MainActivity opens, and gives the screen it opens next. */
    private fun signInScreen(text: String): Class<*>? {
        val main = launch(MainActivity::class.java)
        // MainActivity starts sign-in for a result as soon as it opens. Robolectric only records
        // that start, so the test launches the screen itself and returns its result by hand.
        val signIn = shadowOf(main).nextStartedActivityForResult
        val screen = launch(KickoffActivity::class.java, signIn.intent)
        screen.findViewById<EditText>(android.R.id.edit).setText(text)
        screen.findViewById<Button>(android.R.id.button1).performClick()
        shadowOf(main).receiveResult(signIn.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
        assertTrue(main.isFinishing)
        // Null when MainActivity starts nothing after the result.
        return shadowOf(main).nextStartedActivity?.component?.className?.let { Class.forName(it) }
    }

    @Test
    fun signInOpensTheScreenOfTheRole() {
        assertEquals(ClientActivity::class.java, signInScreen("+40711111111"))
        val client = FirebaseAuth.getInstance().uid!!
        assertEquals("+40711111111", read("users/$client/phone"))
        // A new client's phone and messaging token are saved under his id.
        assertEquals(messagesToken(), read("users/$client/token"))

        val driver = signIn("+40722222222")
        // With driver set on his record, the same kind of sign-in routes to DriverActivity.
        write("users/$driver/driver", true)
        FirebaseAuth.getInstance().signOut()
        assertEquals(DriverActivity::class.java, signInScreen("+40722222222"))

        FirebaseAuth.getInstance().signOut()
        // This email signs in as the admin and is saved as the user's email.
        assertEquals(AdminActivity::class.java, signInScreen("admin@tractari.ro"))
        assertEquals("admin@tractari.ro", read("users/${FirebaseAuth.getInstance().uid}/email"))

        FirebaseAuth.getInstance().signOut()
        val main = launch(MainActivity::class.java)
        // A cancelled sign-in still finishes MainActivity.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }

    private fun messagesToken() = com.google.firebase.messaging.FirebaseMessaging.getInstance().token.result

    @Test
    fun signOutFromEachRoleScreenGoesBackToMain() {
        putLocation(45.04, 23.27)
        for (screen in listOf(AdminActivity::class.java, DriverActivity::class.java, ClientActivity::class.java)) {
            // The same phone signs in again each round, since the previous round signed out.
            signIn("+40733333333")
            val activity = launch(screen)
            // Sign-out is an item in each role screen's app bar menu.
            val menu = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu
            menu.performIdentifierAction(R.id.menuItem_signOut, 0)
            idle()
            assertNull(FirebaseAuth.getInstance().currentUser)
            assertTrue(activity.isFinishing)
            follow(activity, MainActivity::class.java)
        }
    }

    @Test
    fun aRowReusedForAPhoneUserShowsTheChipAgain() {
        val list = launch(AdminActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView_admin)
        val adapter = UserAdapter(arrayListOf(User(email = "admin@tractari.ro"), User(phone = "+40744444444")),
            object : OnItemClickListener { override fun onItemClicked(chip: Chip, user: User) {} })
        val row = adapter.onCreateViewHolder(list, 0)
        // The email row hides the chip, as the admin test shows, so the holder reused for a phone
        // user must show the chip again.
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.chipIsDriver.visibility)
    }

    @Test
    fun adminMakesAPhoneUserDriverAndBackThroughTheFunctions() {
        val admin = launch(AdminActivity::class.java)
        // With no users stored yet, the screen says so in a toast.
        assertEquals(admin.getString(R.string.admin_noUsersMessage), ShadowToast.getTextOfLatestToast())

        val phoneUser = signIn("+40744444444")
        // Both records are written after the screen opened, so the rows below show that it picks
        // up new users.
        write("users/$phoneUser/phone", "+40744444444")
        write("users/${signIn("admin@tractari.ro")}/email", "admin@tractari.ro")
        val list = admin.findViewById<RecyclerView>(R.id.recyclerView_admin)
        // A RecyclerView has no child rows until it has been measured and laid out.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Rows are keyed by the shown name: the email for the admin and the phone for the other
        // user.
        val byName = rows.associateBy { it.findViewById<TextView>(R.id.textView_admin_username).text.toString() }
        assertEquals(View.GONE, byName.getValue("admin@tractari.ro").findViewById<Chip>(R.id.chip_admin_isDriver).visibility)
        val chip = byName.getValue("+40744444444").findViewById<Chip>(R.id.chip_admin_isDriver)

        chip.performClick()
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        waitUntil { read("users/$phoneUser/driver") == true }
        // Confirming writes driver true, and the toast names the user's phone.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("+40744444444"))

        chip.performClick()
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick()
        idle()
        // Declining leaves the chip checked and the record unchanged.
        assertTrue(chip.isChecked)
        assertEquals(true, read("users/$phoneUser/driver"))

        chip.performClick()
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        // Confirming a second time turns the role off.
        waitUntil { read("users/$phoneUser/driver") == false }
    }
}
