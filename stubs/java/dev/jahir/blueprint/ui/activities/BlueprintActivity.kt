// Stand-in for the Blueprint dashboard library, not served: the hooks MainActivity uses.
package dev.jahir.blueprint.ui.activities

import android.os.Bundle
import androidx.activity.ComponentActivity

abstract class BlueprintActivity : ComponentActivity() {
    open fun bg() = false
    abstract fun amoledTheme(): Int
    abstract fun defaultTheme(): Int
    open fun O() = false
    open fun N(): Any? = null
    open fun bk() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(defaultTheme())
        super.onCreate(savedInstanceState)
    }
}
