// Stand-in for the cloud SDK's request serialiser (device maker's cloud service, not rebuilt):
// fields marked @Serializable become JSON members under their names; marked nested types become objects.
package com.videogo.openapi;

import com.videogo.openapi.annotation.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class ReflectionUtils {
    public static JSONObject convObjectToJSON(Object obj) throws JSONException {
        JSONObject json = new JSONObject();
        if (obj == null) {
            return json;
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Serializable s = f.getAnnotation(Serializable.class);
                if (s == null) {
                    continue;
                }
                f.setAccessible(true);
                Object value;
                try {
                    value = f.get(obj);
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.toString());
                }
                if (value != null && value.getClass().isAnnotationPresent(Serializable.class)) {
                    value = convObjectToJSON(value);
                }
                json.put(s.name().length() > 0 ? s.name() : f.getName(), value);
            }
        }
        return json;
    }
}
