/*
 * Hosts the navigation graph and ties the action bar to it, so destination labels become titles
 * and the up button pops the back stack. On each creation it asks for CALL_PHONE, which
 * ACTION_CALL dialling needs, and for READ_PHONE_STATE, which the SIM lookup needs. changeUI lets
 * a screen recolour the action and status bars and set the title to an operator's name.
 */
package uz.ecma.ussdc006.ui.main

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import uz.ecma.domain.models.Operator
import uz.ecma.ussdc006.R

class MainActivity : AppCompatActivity() {

    /**
     * The fragment is looked up on each access, so it is only usable after setContentView has
     * added nav_host_fragment.
     */
    private val navController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        NavigationUI.setupActionBarWithNavController(this, navController)
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE), 0
        )
    }

    /**
     * Navigation handles up first; the superclass is the fallback when there is nothing to pop.
     */
    override fun onSupportNavigateUp() = navController.navigateUp() || super.onSupportNavigateUp()

    /** Paints the bars in the operator's colour and shows its name. */
    fun changeUI(color: Int, operator: Operator) {
        // Safe calls: with no action bar, only the status bar changes.
        supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        supportActionBar?.title = operator.name
        window.statusBarColor = color
    }
}
