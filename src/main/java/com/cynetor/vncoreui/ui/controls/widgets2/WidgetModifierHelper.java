/*
 * Chooses the platform-specific variant of a JSON property value. An object counts as having
 * variants when it contains the fallback key, and in that case getModifierWidgetPropertyData
 * returns the entry under the "android" key, or the fallback entry when no key matches.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import java.util.Iterator;

import org.json.JSONObject;

public class WidgetModifierHelper {

  private static final String PLATFORM = "android";

  public static boolean hasModifierWidgetPropertyData(Object widgetPropertyData) {
    return (widgetPropertyData instanceof JSONObject && ((JSONObject) widgetPropertyData).has(""));
  }

  public static Object getModifierWidgetPropertyData(Object widgetPropertyData) {
    JSONObject jsonData = (JSONObject) widgetPropertyData;
    Object modifierVariantData = getModifierVariant(jsonData);
    if(modifierVariantData == null) {
      modifierVariantData = jsonData.opt("");
    }
    return modifierVariantData;
  }

  /**
   * Skips the fallback key, stops at the first key equal to PLATFORM, and returns null when no key
   * matches.
   */
  static private Object getModifierVariant(JSONObject data) {
    Object value = null;
    Iterator<?> keys = data.keys();
    while(keys.hasNext()) {
      String key = (String) keys.next();
      if("".equals(key)) {
        continue;
      }
      boolean isMatchModifier = isMatchModifierVariant(key);
      if(isMatchModifier) {
        value = data.opt(key);
        break;
      }
    }
    return value;
  }

  static private boolean isMatchModifierVariant(String modifierVariant) {
    return PLATFORM.equals(modifierVariant);
  }

}
