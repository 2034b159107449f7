// Stand-in for the Bukkit server API: hands events to the registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				listeners.add(listener);
				handlers.add(method);
			}
		}
	}

	/**
	 * Calls every handler whose parameter takes this event.
	 */
	public void callEvent(Object event) {
		for (int x = 0; x < handlers.size(); x++) {
			if (!handlers.get(x).getParameterTypes()[0].isInstance(event)) continue;
			try {
				handlers.get(x).invoke(listeners.get(x), event);
			} catch (InvocationTargetException e) {
				// A handler's exception reaches the caller here, unlike Bukkit, which logs it and
				// goes on to the next listener.
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
