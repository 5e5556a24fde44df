/*
 * Contract for a string key-value store with bulk read, bulk write and clear.
 */
package com.tencent.ysdk.shell;

import java.util.Map;

public interface KeyValueStore {

	public String getString(String key, String defValue);

	public Map getAll();

	public boolean contains(String key);

	public boolean putAll(Map map);

	public void clear();

}
