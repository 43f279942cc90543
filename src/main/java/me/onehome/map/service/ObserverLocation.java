/*
 * A single process-wide hub relays events to registered listeners. New map coordinates go to every
 * ResetLocation, and a chat-refresh flag goes to every OnFetchChatListener and is also kept for
 * later reads through RedisHsow. The instance is created lazily on the first getInstance call, and
 * listeners stay referenced until they are unregistered.
 */
package me.onehome.map.service;

import java.util.ArrayList;

/**
 * 用来IM推送观察者
 * 
 */
public class ObserverLocation {
	private static ObserverLocation observer;

	public static ObserverLocation getInstance() {
		if (observer == null)
			observer = new ObserverLocation();
		return observer;
	}

	private ArrayList<ResetLocation> LocationList = new ArrayList<ResetLocation>();
	private ArrayList<OnFetchChatListener> fetchChatList = new ArrayList<OnFetchChatListener>();
	/**
	 * Starts false until setObserver is first called.
	 */
	private boolean isShow ;

	/**
	 * 添加观察者
	 * 
	 * @param Listener
	 */
	public void registerListener(ResetLocation Listener) {
		// Adding the same listener twice makes it receive each event twice; one unregister call
		// removes only one copy.
		LocationList.add(Listener);
	}
	/**
	 * 添加观察者
	 * @param Listener
	 */
	public void registerListener(OnFetchChatListener Listener) {
		fetchChatList.add(Listener);
	}

	/**
	 * 移除观察者
	 * 
	 * @param Listener
	 */
	public void unRegisterListener(ResetLocation Listener) {
		LocationList.remove(Listener);
	}
	/**
	 * 移除观察者
	 * @param Listener
	 */
	public void unRegisterListener(OnFetchChatListener Listener) {
		fetchChatList.remove(Listener);
	}

	/**
	 * 刷新位置
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void setSite(double latitude, double longitude) {
		for (ResetLocation Listener : LocationList) {
			Listener.Replacement(latitude, longitude);
		}
	}

	/**
	 * 刷新聊天界面
	 * @param isAdded
	 */
	public void setObserver(boolean isAdded) {
		// The flag is stored before listeners run, so a listener that reads RedisHsow already sees
		// the new value.
		isShow =  isAdded;
		for (OnFetchChatListener Listener : fetchChatList) {
			Listener.onFetch(isAdded);
		}
	}
	
	public interface ResetLocation {
		/**
		 * 修改数据
		 * 
		 * @param latitude
		 * @param longitude
		 */
		public void Replacement(double latitude, double longitude);

	}

	public interface OnFetchChatListener {
		public void onFetch(boolean isAdded);
	}
	
	public boolean RedisHsow(){
		return isShow;
	}

}
