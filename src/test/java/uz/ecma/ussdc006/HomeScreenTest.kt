/*
 * Drives the real MainActivity and its HomeScreen under Robolectric, with operators served by the
 * stub server. Native graphics mode lets the tests read pixels and save a screenshot. launch
 * starts the stub when asked, sets up the activity and idles the main looper until the operators
 * have loaded or an error dialog shows, then stops the server. Every later step therefore works
 * from the data already loaded. Views are read by id, and the operator an image view shows is
 * found by bitmap identity against the screen's own list. The tests cover the start layout, card
 * swapping, menu navigation, load errors, the balance USSD call and the circle clip.
 */
package uz.ecma.ussdc006

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import uz.ecma.stubs.StubServer
import uz.ecma.ussdc006.ui.main.MainActivity
import uz.ecma.ussdc006.ui.main.home.HomeScreen

/** Home screen tests, from MainActivity with the stub server's operators. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Looked up on each use, since the fragments exist only after launch.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    /**
     * After launch, the host's first child fragment is the home screen.
     */
    private val screen get() = host.childFragmentManager.fragments[0] as HomeScreen

    private fun launch(serverUp: Boolean = true) {
        val server = if (serverUp) StubServer.start(app.getString(R.string.base_url)) else null
        // setup() takes the activity through create, start, resume and visible, which builds the
        // home screen and starts its ViewModel's load.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Stops on either outcome, data or dialog; loadError depends on the dialog branch.
        idleUntil { screen.homeViewModel.operators.value != null || ShadowDialog.getLatestDialog() != null }
        // Shutting down here is enough because the ViewModel loads only in its init.
        server?.shutdown()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 200 rounds of 25 ms, about 5 s, before failing. Work queued on the main looper,
        // including the load's callbacks, runs only when the test idles the looper.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    private fun <T : View> find(id: Int) = activity.findViewById<T>(id)

    private fun click(id: Int) {
        find<View>(id).performClick()
        // Idling lets any work the click queued run before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The id of the operator whose bundled image the view shows. */
    private fun shown(id: Int) =
        screen.opImage.indexOfFirst { it === (find<ImageView>(id).drawable as BitmapDrawable).bitmap } + 1

    /**
     * Operator ids on cards 1 to 5; a card showing none of the bundled bitmaps reads 0, since
     * indexOfFirst gives -1.
     */
    private fun cards() =
        listOf(R.id.card_view_1, R.id.card_view_2, R.id.card_view_3, R.id.card_view_4, R.id.card_view_5).map(::shown)

    /** Also the README's start command: prints what the home screen shows and saves target/home.png. */
    @Test
    fun start() {
        launch()
        // Maps id to name so the printout shows names instead of ids.
        val names = screen.homeViewModel.operators.value!!.associate { it.id to it.name }
        println("Cards 1-5: " + cards().map(names::get) + "; current: " + names[shown(R.id.main_operator_image)])
        val root = activity.window.decorView
        // Needs the window laid out, since createBitmap throws for a zero width or height.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // Writes under target/, which must exist already for outputStream to open the file.
        File("target/home.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Both the progress and the cover view are hidden once the data has arrived.
        assertEquals(View.GONE, find<View>(R.id.progress_home).visibility)
        assertEquals(View.GONE, find<View>(R.id.hide_screen_view).visibility)
        // Operator 1, the current one, sits on card 3, the middle card.
        assertEquals(listOf(4, 5, 1, 2, 3), cards())
        assertEquals(1, shown(R.id.main_operator_image))
        assertEquals("Beeline", activity.supportActionBar!!.title)
        // Operator 1's colour is at index 0, its id minus one.
        assertEquals(screen.listColor[0], find<TextView>(R.id.balance_text).currentTextColor)
    }

    @Test
    fun cardSwap() {
        launch()
        // A click swaps the clicked card's operator with the current one on card 3 and makes it
        // current: here card 1's operator 4 and card 3's operator 1 trade places.
        click(R.id.card_view_1)
        assertEquals(listOf(1, 5, 4, 2, 3), cards())
        // The stub data names operator 4 Uzmobile.
        assertEquals("Uzmobile", activity.supportActionBar!!.title)
        // Same rule three more times: operator 3 to the middle gives 1,5,3,2,4, then operator 5
        // gives 1,3,5,2,4, then operator 2 gives 1,3,2,5,4.
        click(R.id.card_view_5)
        click(R.id.card_view_2)
        click(R.id.card_view_4)
        assertEquals(listOf(1, 3, 2, 5, 4), cards())
        // Operator 2 ends as the current one, so the balance text takes listColor[1].
        assertEquals(screen.listColor[1], find<TextView>(R.id.balance_text).currentTextColor)
    }

    @Test
    fun menu() {
        launch()
        val nav = host.navController
        // Each home menu entry paired with the destination its click must open.
        mapOf(
            R.id.internet_view to R.id.internetScreen, R.id.ussd_view to R.id.ussdCodesScreen,
            R.id.tariff_view to R.id.tariffPlansScreen, R.id.xizmatlar_view to R.id.serviceCategoryScreen,
            R.id.sms_view to R.id.smsPackagesScreen, R.id.daqiqa_view to R.id.daqiqaCategoryScreen
        ).forEach { (entry, destination) ->
            click(entry)
            assertEquals(destination, nav.currentDestination!!.id)
            // MainActivity's setupActionBarWithNavController is what turns the destination label
            // into the title.
            assertEquals(nav.currentDestination!!.label, activity.supportActionBar!!.title.toString())
            // Going back to home and idling makes each entry's click start from the home screen.
            nav.popBackStack()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Message text of the latest dialog; throws if no AlertDialog has been shown.
     */
    private fun dialogMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun loadError() {
        // With no server the load fails with a connection exception, which the screen must report
        // with the generic upload error text.
        launch(serverUp = false)
        assertEquals(app.getString(R.string.upload_datas_error), dialogMessage())
        assertEquals(View.GONE, find<View>(R.id.progress_home).visibility)

        // The test thread is the main thread under Robolectric, so setValue is allowed here. A
        // host-resolution message like this one must switch the dialog to the network-check text.
        screen.homeViewModel.error.value = "Unable to resolve host \"example.org\""
        assertEquals(app.getString(R.string.check_network_connection), dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button must finish the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun balance() {
        launch()
        // Clears the activities started during launch, so the next read is the balance call.
        shadowOf(app).clearNextStartedActivities()
        // Without READ_PHONE_STATE, SimCards catches the SecurityException and sees no SIMs, and
        // the screen must then dial without choosing a slot.
        click(R.id.balanceBtn)
        val noSlot = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, noSlot.action)
        // Uri.fromParts encodes '#' as %23, so operator 1's *102# appears as *102%23.
        assertEquals("tel:*102%23", noSlot.dataString)
        assertFalse(noSlot.hasExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE))

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val sims = shadowOf(app.getSystemService(SubscriptionManager::class.java))
        val ucell = SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("Ucell UZ").buildSubscriptionInfo()
        // One SIM, whose carrier name does not contain "Beeline".
        sims.setActiveSubscriptionInfos(ucell)
        click(R.id.balanceBtn)
        // When SIMs are present but none matches, no call starts and a toast is shown instead.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("Sizning telefoningizda Beeline sim kartasi mavjud emas", ShadowToast.getTextOfLatestToast())

        val telecom = app.getSystemService(TelecomManager::class.java)
        // Two accounts, so that slot 1 indexes the second one.
        val accounts = listOf("0", "1").map { PhoneAccountHandle(ComponentName(app, MainActivity::class.java), it) }
        accounts.forEach {
            telecom.registerPhoneAccount(PhoneAccount.builder(it, it.id).build())
            // Enabling them makes them call-capable, so TelecomManager lists them.
            shadowOf(telecom).enablePhoneAccount(it, true)
        }
        // SimCards matches when the carrier name contains the operator name, ignoring case, so
        // this SIM matches operator 1.
        val beeline = SubscriptionInfoBuilder.newBuilder().setId(2).setCarrierName("Beeline").setSimSlotIndex(1)
        sims.setActiveSubscriptionInfos(ucell, beeline.buildSubscriptionInfo())
        click(R.id.balanceBtn)
        val throughSlot = shadowOf(app).nextStartedActivity
        assertEquals("tel:*102%23", throughSlot.dataString)
        // RunUssd.newCall attaches the account at the SIM's slot index, here accounts[1].
        assertEquals(accounts[1], throughSlot.getParcelableExtra<PhoneAccountHandle>(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE))
    }

    @Test
    fun circleClipLeavesCornersTransparent() {
        val square = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // Called on a bare HomeScreen that is neither attached nor injected.
        val clipped = HomeScreen().getBitmapClippedCircle(square)
        // Pixel (2, 2) lies about 82 px from the centre, outside the 60 px radius, so it must be
        // transparent; the centre keeps the source red.
        assertEquals(Color.TRANSPARENT, clipped.getPixel(2, 2))
        assertEquals(Color.RED, clipped.getPixel(60, 60))
    }
}
