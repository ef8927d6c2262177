/*
 * An open Android ViewModel base that keeps the Application available to subclasses.
 */
package i.a.a.c.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

open class AppViewModel(application: Application) : AndroidViewModel(application) {
}
