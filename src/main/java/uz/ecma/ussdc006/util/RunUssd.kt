package uz.ecma.ussdc006.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telecom.TelecomManager
import androidx.annotation.RequiresApi

/** Dials USSD codes; the tel: URI encodes '#', so that it reaches the dialler. */
object RunUssd {

    /**
     * No phone account is set, so the system picks the SIM; needs CALL_PHONE.
     */
    fun call(context: Context, ussd: String) = context.startActivity(intent(ussd))

    /** Dials through the SIM in the slot: the call-capable phone accounts come in slot order. */
    @RequiresApi(Build.VERSION_CODES.M)
    fun newCall(context: Context, ussd: String, slot: Int) {
        // Throws if slot is not below the number of call-capable accounts.
        val account = context.getSystemService(TelecomManager::class.java).callCapablePhoneAccounts[slot]
        context.startActivity(intent(ussd).putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account))
    }

    /**
     * NEW_TASK lets a non-Activity context start the call. "*102#" becomes tel:*102%23.
     */
    private fun intent(ussd: String) =
        Intent(Intent.ACTION_CALL, Uri.fromParts("tel", ussd, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
