package app.viewmodel

import androidx.lifecycle.AndroidViewModel
import com.dorvetor.unblock.video.AppEx

/**
 * No-argument constructor; the application comes from AppEx.getInstanceOrThrow() instead.
 */
class AppViewModel : AndroidViewModel(AppEx.getInstanceOrThrow())
