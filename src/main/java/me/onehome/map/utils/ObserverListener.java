/*
 * Lazily created singleton that hands a string to a single registered TransformListener.
 * Registering a listener replaces the previous one, and setObserver does nothing while no listener
 * is registered.
 */
package me.onehome.map.utils;

public class ObserverListener {
	private static ObserverListener observer;
	private TransformListener listener;

	public static ObserverListener getInstance() {
		if (observer == null) {
			observer = new ObserverListener();
		}
		return observer;
	}

	public interface TransformListener {
		public abstract void getResult(String str);
	}

	public void registerListener(TransformListener listenner) {
		this.listener = listenner;
	}

	public void setObserver(String str) {
		if (listener != null) {
			listener.getResult(str);
		}
	}
}
