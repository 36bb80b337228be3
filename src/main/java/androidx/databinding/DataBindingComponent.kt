package androidx.databinding

/** The app's binding adapters' component: the layouts here need none. */
interface DataBindingComponent
