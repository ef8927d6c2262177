package app.event.bus.core.live

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * The app's one event bus, over LiveEventBus. Keys are plain strings (CHAT_UNREAD_NEW,
 * ORDER_LIST_REFRESH ...); typed events are keyed by their class. An observer gets values while
 * its owner is active and is removed when the owner is destroyed.
 */
object LiveBus {

    fun post(key: String, value: Any) {
        LiveEventBus.get<Any>(key).post(value)
    }

    fun <T : LiveEvent> post(type: Class<T>, event: T) {
        LiveEventBus.get(type).post(event)
    }

    fun <T> observe(owner: LifecycleOwner, key: String, observer: (T) -> Unit) {
        LiveEventBus.get<T>(key).observe(owner, Observer { observer(it) })
    }

    fun <T : LiveEvent> observe(owner: LifecycleOwner, type: Class<T>, observer: (T) -> Unit) {
        LiveEventBus.get(type).observe(owner, Observer { observer(it) })
    }

    fun observeInt(owner: LifecycleOwner, key: String, observer: (Int) -> Unit) {
        observe(owner, key, observer)
    }

    fun observeBoolean(owner: LifecycleOwner, key: String, observer: (Boolean) -> Unit) {
        observe(owner, key, observer)
    }
}
