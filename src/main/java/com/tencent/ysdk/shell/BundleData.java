package com.tencent.ysdk.shell;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class BundleData implements Serializable {
  
    /**
    * The data persisted in hashmap
    */
    public final HashMap values = new HashMap();
      
    /**
    * Construct BundleData by parsing the Bundle to the values
    * @param bundle
    */
    public BundleData(Bundle bundle) {
        // A null bundle leaves values empty.
        if (bundle != null) {
            Set keySet = bundle.keySet();
            for (Object item : keySet) {
                String key = (String) item;
                // Bundle.getString returns null for entries that are not Strings, so those keys
                // are kept with a null value.
                String value = bundle.getString(key);
                values.put(key, value);
            }
        }
    }
}
