/*
 * Builds the app's Dagger graph. AppComponent is created from the App instance, and AppModule
 * binds that App as the Context. AppModule also supplies the home screen's injector and the
 * HomeViewModel entry in the class-keyed map that ViewModelProvideFactory reads. Its companion
 * provides the operator images and colours, the language and the Retrofit service. Of the provided
 * values only the service is scoped @Singleton; the others are made anew for each injection.
 */
package uz.ecma.ussdc006.di

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import uz.ecma.data.remote.OperatorService
import uz.ecma.domain.models.enams.Language
import uz.ecma.ussdc006.App
import uz.ecma.ussdc006.R
import uz.ecma.ussdc006.ui.main.home.HomeScreen
import uz.ecma.ussdc006.ui.main.home.HomeViewModel

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class])
interface AppComponent : AndroidInjector<App> {
    /**
     * create(app) hands the App instance to the graph, which binds it and injects it.
     */
    @Component.Factory
    interface Factory : AndroidInjector.Factory<App>
}

@Module
abstract class AppModule {
    /**
     * Generates the subcomponent that lets HomeScreen, a DaggerFragment, be injected through the
     * application's injector.
     */
    @ContributesAndroidInjector
    abstract fun homeScreen(): HomeScreen

    /**
     * Puts HomeViewModel into the Map<Class, Provider<ViewModel>> under its own class, the key
     * ViewModelProvideFactory looks up.
     */
    @Binds
    @IntoMap
    @ClassKey(HomeViewModel::class)
    abstract fun homeViewModel(viewModel: HomeViewModel): ViewModel

    /**
     * Anything that asks for a Context receives the App.
     */
    @Binds
    abstract fun context(app: App): Context

    /**
     * opImage decodes all five drawables again on each call, so two injections hold different
     * Bitmap objects; HomeScreenTest therefore compares against the screen's own list.
     */
    companion object {
        /** The bundled operator images and colours, by operator id - 1. */
        @Provides
        fun opImage(context: Context): List<Bitmap> =
            listOf(R.drawable.op_1, R.drawable.op_2, R.drawable.op_3, R.drawable.op_4, R.drawable.op_5)
                .map { BitmapFactory.decodeResource(context.resources, it) }

        /**
         * One colour per operator, in the same index order as the images: HomeScreenTest expects
         * listColor[0] for operator 1.
         */
        @Provides
        fun listColor(context: Context): List<Int> = context.resources.getIntArray(R.array.op_colors).toList()

        /**
         * Each injection of Language receives UZ.
         */
        @Provides
        fun language() = Language.UZ

        /**
         * One Retrofit service for the whole graph. Its base URL comes from the base_url string,
         * which Retrofit requires to end in '/'. Gson maps the JSON bodies to the entity classes.
         * BaseApiTest calls this function directly.
         */
        @Provides
        @Singleton
        fun operatorService(context: Context): OperatorService = Retrofit.Builder()
            .baseUrl(context.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(OperatorService::class.java)
    }
}
