package example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.solvilix.android.threeds.ThreeDS
import co.solvilix.android.threeds.ThreeDSListener
import co.solvilix.android.threeds.data.models.TransactionStatus

/**
 * A host app: a Pay button that authorizes the transaction at the Intent extra [EXTRA_URL] and a
 * text that shows the outcome the SDK reports.
 */
class ExampleActivity : Activity(), ThreeDSListener {
    lateinit var pay: Button
    lateinit var status: TextView
    private lateinit var threeDS: ThreeDS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is set before Pay can be clicked, so every outcome of authorizeTransaction
        // reaches this activity.
        threeDS = ThreeDS(this).apply { setThreeDSListener(this@ExampleActivity) }
        pay = Button(this).apply {
            text = "Pay"
            // The launching Intent must carry EXTRA_URL; without it the click throws a
            // NullPointerException.
            setOnClickListener { threeDS.authorizeTransaction(intent.getStringExtra(EXTRA_URL)!!) }
        }
        status = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pay)
            addView(status)
        })
    }

    override fun onCompleted(transStatus: TransactionStatus) = show("Completed: $transStatus")

    override fun onUnsupported() = show("Unsupported")

    override fun onFailure(e: Throwable) = show("Failed: ${e.message}")

    /** The SDK reports from a background thread; views change on the UI thread. */
    private fun show(text: String) = runOnUiThread { status.text = text }

    override fun onDestroy() {
        // The SDK is released together with the activity that created it.
        threeDS.cleanup()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "authorizeUrl"
    }
}
