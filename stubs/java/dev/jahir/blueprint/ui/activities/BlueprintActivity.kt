// Stand-in for the Blueprint dashboard library, not served: the hooks MainActivity uses.
package dev.jahir.blueprint.ui.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract

abstract class BlueprintActivity : ComponentActivity() {
    open fun bg() = false
    abstract fun ae(): Int
    abstract fun af(): Int
    open fun O() = false
    open fun N(): Any? = null
    open fun bk() {}

    fun <I, O> s(callback: ActivityResultCallback<O>, contract: ActivityResultContract<I, O>) =
        registerForActivityResult(contract, callback)

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(af())
        super.onCreate(savedInstanceState)
    }
}
