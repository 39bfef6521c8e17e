/*
 * Shows the given text as a short toast from any Context.
 */
package br.com.ralrilia.escolasabatina.util.extension

import android.content.Context
import android.widget.Toast

fun Context.toast(msg: String?) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
