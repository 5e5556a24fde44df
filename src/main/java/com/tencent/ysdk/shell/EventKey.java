/*
 * Value key pairing a main and a sub event ID, with equals and hashCode over both, so it can key
 * hash-based maps.
 */
package com.tencent.ysdk.shell;

/**
 * 事件Key
 */
public class EventKey {
	
	private int mainEvent = -1;
	private int subEvent = -1;

	public EventKey() {
		
	}
	
	public EventKey(int main, int sub) {
		this.mainEvent = main;
		this.subEvent = sub;
	}
	
	public int getMainEvent() {
		return mainEvent;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof EventKey))
			return false;
		final EventKey that = (EventKey) o;
		return (this.mainEvent == that.mainEvent) && (this.subEvent == that.subEvent);
	}

	@Override
	public int hashCode() {
		final int offset = 31;
		final int beishu = 17;
		// Example: (1, 2) hashes to 31 + 34 = 65. Distinct pairs can collide, e.g. (17, 0) and (0,
		// 31) both give 527, and equals still tells them apart.
		return mainEvent * offset + subEvent * beishu;
	}

	@Override
	public String toString() {
		return "EventKey [mainEvent=" + mainEvent + ", subEvent=" + subEvent + "]";
	}

}
