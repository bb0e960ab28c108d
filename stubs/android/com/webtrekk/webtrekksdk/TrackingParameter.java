// Stand-in for the Webtrekk tracking SDK (not available from any package registry): it sends
// nothing, Webtrekk.track only logs. Holds the custom parameters of one tracking call.
package com.webtrekk.webtrekksdk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrackingParameter {

    /** Kind of a custom parameter; PAGE = page parameter cp&lt;index&gt;. */
    public enum Parameter {
        PAGE
    }

    private final Map<Parameter, Map<String, String>> mValues = new EnumMap<>(Parameter.class);

    /** Sets the custom parameter {@code index} of the given kind; returns this for chaining. */
    public TrackingParameter add(Parameter key, String index, String value) {
        Map<String, String> values = mValues.get(key);
        if (values == null) {
            values = new LinkedHashMap<>();
            mValues.put(key, values);
        }
        values.put(index, value);
        return this;
    }

    /** e.g. {@code cp6=Android, cp1=App} for PAGE parameters, in the order they were added. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Parameter, Map<String, String>> kind : mValues.entrySet()) {
            String prefix = kind.getKey() == Parameter.PAGE ? "cp" : kind.getKey().name() + ":";
            for (Map.Entry<String, String> e : kind.getValue().entrySet()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(prefix).append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}
