/*
 * Dagger gathers each @IntoMap binding below into a map from view model class to provider.
 * ViewModelFactory uses that map to build whichever class is asked for.
 */
package di

import androidx.lifecycle.ViewModel
import app.liveclass.viewmodel.RoomViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import homework.HomeworkViewModel
import livesession.LiveSessionViewModel
import livesession.SettingsViewModel
import javax.inject.Inject
import javax.inject.Provider

/** `vmFactory`: builds each view model that the module puts in its map. */
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<*>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {
    /**
     * Asking for a class with no map entry throws NoSuchElementException. Each call takes a fresh
     * instance from the provider unless its binding is scoped.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        creators.getValue(modelClass).get() as T
}

@Module
abstract class ViewModelModule {
    /**
     * Makes this factory the one injected wherever a ViewModelProvider.Factory is requested.
     */
    @Binds
    abstract fun factory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    @IntoMap
    @ClassKey(HomeworkViewModel::class)
    abstract fun homework(vm: HomeworkViewModel): ViewModel

    @Binds @IntoMap @ClassKey(RoomViewModel::class)
    abstract fun roomViewModel(vm: RoomViewModel): ViewModel

    @Binds @IntoMap @ClassKey(LiveSessionViewModel::class)
    abstract fun liveSessionViewModel(vm: LiveSessionViewModel): ViewModel

    @Binds @IntoMap @ClassKey(SettingsViewModel::class)
    abstract fun settingsViewModel(vm: SettingsViewModel): ViewModel
}
