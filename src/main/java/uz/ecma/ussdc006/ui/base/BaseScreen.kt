/*
 * Base fragment for Dagger-injected screens. It inflates the layout given to its constructor, and
 * subclasses do their view setup in onViewCreate.
 */
package uz.ecma.ussdc006.ui.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import dagger.android.support.DaggerFragment

abstract class BaseScreen(@LayoutRes layoutId: Int) : DaggerFragment(layoutId) {

    abstract fun onViewCreate(view: View, savedInstanceState: Bundle?)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so the view is fully created first.
        onViewCreate(view, savedInstanceState)
    }
}
