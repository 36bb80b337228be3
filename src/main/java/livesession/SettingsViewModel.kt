package livesession

import androidx.lifecycle.ViewModel
import javax.inject.Inject

/** The settings screen's own state, bound to its layout; the session's settings are in [LiveSessionViewModel]. */
class SettingsViewModel @Inject constructor() : ViewModel()
