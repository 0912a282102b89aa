package cz.dorvezo.forms.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the settings page FORM_NAME, titled by LABEL (a string resource id written as text).
 */
class PreferencesActivity : AppCompatActivity() {
    val formName: String? get() = intent.getStringExtra("FORM_NAME")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("LABEL")?.toIntOrNull()?.let { title = getString(it) }
        setContentView(TextView(this).apply { text = formName })
    }
}
