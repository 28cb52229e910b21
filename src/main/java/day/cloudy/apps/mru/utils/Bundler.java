/*
 * Fluent builder that collects key-value pairs in a HashMap and copies them into a new Bundle on
 * each build call. A later put with the same key replaces the earlier value.
 */
package day.cloudy.apps.mru.utils;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.common.collect.Maps;

import java.util.Map;

public class Bundler {
    Map<String, Object> values = Maps.newHashMap();

    public Bundle build() {
        Bundle bundle = new Bundle();
        Object value;

        for (Map.Entry<String, Object> objectEntry : values.entrySet()) {
            value = objectEntry.getValue();

            // Values are copied by runtime type, so anything other than String, Integer, Boolean
            // or Parcelable is dropped, and the insertion order is not kept.
            if (value instanceof String)
                bundle.putString(objectEntry.getKey(), (String) value);
            else if (value instanceof Integer)
                bundle.putInt(objectEntry.getKey(), (Integer) value);
            else if (value instanceof Boolean)
                bundle.putBoolean(objectEntry.getKey(), (Boolean) value);
            else if (value instanceof Parcelable)
                bundle.putParcelable(objectEntry.getKey(), (Parcelable) value);
        }

        return bundle;
    }

    public Bundler putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    public Bundler putString(String key, String value) {
        values.put(key, value);
        return this;
    }
}
