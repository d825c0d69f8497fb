package uz.ecma.ussdc006.util

import android.content.Context
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import javax.inject.Inject

/** The phone's active SIM cards, each matched to an operator whose name its carrier name holds. */
class SimCards @Inject constructor(private val context: Context) {

    val simCards: List<SubscriptionInfo>
        get() = try {
            // Read again on every access; a null list from the manager becomes empty.
            context.getSystemService(SubscriptionManager::class.java).activeSubscriptionInfoList.orEmpty()
        } catch (e: SecurityException) {
            // Without READ_PHONE_STATE the list is empty, so no operator matches.
            emptyList()
        }

    fun isHave(operatorName: String) = find(operatorName) != null

    /**
     * Throws if no SIM matches; isHave is the check for that.
     */
    fun getSlotNumber(operatorName: String) = find(operatorName)!!.simSlotIndex

    /**
     * Case-insensitive substring match: "Ucell UZ" matches "Ucell". The first matching SIM wins.
     */
    private fun find(operatorName: String) =
        simCards.find { it.carrierName?.contains(operatorName, true) == true }
}
