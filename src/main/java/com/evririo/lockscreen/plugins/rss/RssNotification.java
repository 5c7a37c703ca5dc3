package com.evririo.lockscreen.plugins.rss;

import com.evririo.lockscreen.IntChangeListener;
import com.evririo.lockscreen.plugins.INotification;

import java.util.Map;
import java.util.TreeMap;

public class RssNotification implements INotification {

	private int totalCount = 0;
	private Map<Integer, Integer> countsById = new TreeMap<Integer, Integer>();
	private Map<Integer, Long> timestampsById = new TreeMap<Integer, Long>();

	private IntChangeListener host;

	@Override
	public int getCount() {
		return totalCount;
	}

	public synchronized long getTimestamp(int pluginId) {
		return timestampsById.containsKey(pluginId) ? timestampsById
				.get(pluginId) : 0;
	}

	public synchronized void update(int pluginId, int updateCount,
			long timestamp) {

		if (timestampsById.containsKey(pluginId) == false) {
			timestampsById.put(pluginId, timestamp);
			countsById.put(pluginId, updateCount);
			this.totalCount = sumCounts();

			notifyHost();

			return;
		}

		int count = countsById.containsKey(pluginId) ? countsById
				.get(pluginId) : 0;

		count += updateCount;
		count = Math.min(count, 12);

		countsById.put(pluginId, count);
		timestampsById.put(pluginId, timestamp);

		this.totalCount = sumCounts();

		notifyHost();

	}

	public synchronized void resetCount(int pluginId) {
		countsById.put(pluginId, 0);
		this.totalCount = sumCounts();

		notifyHost();
	}

	private synchronized int sumCounts() {
		int count = 0;

		for (Integer key : countsById.keySet()) {
			count += countsById.get(key);
		}

		return count;
	}

	public synchronized void clearAll() {
		countsById.clear();
		timestampsById.clear();
	}

	@Override
	public void setSink(IntChangeListener host) {
		this.host = host;
	}

	private void notifyHost() {
		if (host != null) {
			host.onChanged(-1);
		}
	}

	@Override
	public com.evririo.lockscreen.plugins.INotification.NotificationType getNotificationType() {
		return NotificationType.GLOWING;
	}
}
