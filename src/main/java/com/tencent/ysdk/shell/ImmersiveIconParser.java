/*
 * Turns a menu response into ShareContent items. handleResponse first lets the base class read the
 * common fields, and the menu is parsed only when ret is 0. Each entry of "menu_list" maps desc to
 * the title, jmp_url to the URL and the red_point block to the enabled flag, the pic URL and the
 * content.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImmersiveIconParser extends BaseResponse {
	/**
	 * Items are appended and never cleared in this class, so handling two responses with one
	 * parser keeps both menus.
	 */
	public List menuItems = new ArrayList();

	private void parseMenuItem(JSONObject menuItem) throws JSONException {
		
		ShareContent iconItem = new ShareContent();
		
		if (menuItem.has("desc")) {
			iconItem.setTitle(menuItem.getString("desc"));
		}
		
		if (menuItem.has("jmp_url")) {
			iconItem.setUrl(menuItem.getString("jmp_url"));
		}
		
		// Example: has_red 1 enables the item and copies a non-empty id and last_ts; has_red 0
		// disables it, so id and last_ts are ignored.
		if(menuItem.has("red_point"))
		{
			JSONObject redInfo = menuItem.getJSONObject("red_point");
			if (redInfo.has("has_red")) {
				int hasRed=redInfo.getInt("has_red");
				iconItem.setEnabled(hasRed > 0);
			}
			if (iconItem.isEnabled()) {
				String id;
				if (redInfo.has("id") && !TextUtils.isEmpty(id=redInfo.getString("id"))) {
					iconItem.setPicUrl(id);
				}
				if (redInfo.has("last_ts") && !TextUtils.isEmpty(id=redInfo.getString("last_ts"))) {
					iconItem.setContent(id);
				}
			}
		}

		
		menuItems.add(iconItem);
	}

	private void parseMenuList(JsonResponse jsonResp) {
		try {
			if (jsonResp.has("data")) {

				JsonResponse dataObj = new JsonResponse(jsonResp.getJSONObject("data"));
				if (dataObj.has("menu_list")) {
					// menu_list is read as a string and then parsed, so the array arrives
					// JSON-encoded inside a string field.
					String menuList = dataObj.getString("menu_list");
					JSONArray menuArray = new JSONArray(menuList);

					for (int i = 0; i < menuArray.length(); i++) {
						JSONObject menuItem = menuArray.getJSONObject(i);
						if (menuItem != null) {
							parseMenuItem(menuItem);
						}
					}
				}
			} else {
				Logger2.warn("YSDK IMMERSIVE ICON", jsonResp.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleResponse(JsonResponse jsonResp) {

		super.parseCommon(jsonResp);
      // ret is filled by parseCommon, so it must run first.
      if(ret==0)
      {
    	  parseMenuList(jsonResp);
      }else
      {
    	  Logger2.warn("YSDK ICON", jsonResp.toString());
      }

	}
}
