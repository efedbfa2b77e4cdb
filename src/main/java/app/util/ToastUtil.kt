package app.util

import android.widget.Toast
import app.core.common.AppHolder

object ToastUtil {
    fun showToast(text: String, duration: Int) {
        Toast.makeText(AppHolder.getApplication(), text, duration).show()
    }
}
