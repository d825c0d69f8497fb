/*
 * Application class whose injector is the Dagger AppComponent, built from the App instance itself.
 */
package uz.ecma.ussdc006

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import uz.ecma.ussdc006.di.DaggerAppComponent

class App : DaggerApplication() {
    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)
}
