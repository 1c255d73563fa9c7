package kotlinx.android.synthetic.main.tv_fullscreen_dialog.view

import android.view.View
import android.widget.Button
import tv.vhx.R

// The views of layout tv_fullscreen_dialog, looked up in a View (what Kotlin's Android Extensions generated).
val View.cancelButton: Button get() = findViewById(R.id.cancelButton)
val View.confirmButton: Button get() = findViewById(R.id.confirmButton)
