package kotlinx.android.synthetic.main.tv_library_emtpy_fragment

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.R

// The views of layout tv_library_emtpy_fragment, looked up in a Fragment's view (what Kotlin's Android Extensions generated).
val Fragment.empty_library_title: TextView get() = requireView().findViewById(R.id.empty_library_title)
val Fragment.rv_buttons: RecyclerView get() = requireView().findViewById(R.id.rv_buttons)
