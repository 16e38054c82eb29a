/*
 * Keeps one session's named properties in a concurrent map, seeded at construction with the
 * configuration singleton under API_CONFIG; the transport reads them by name through get.
 */
package com.zaldetra.arsys.api.session;

import com.zaldetra.arsys.api.Config;
import com.zaldetra.arsys.apitransport.ApiPropertyManagerI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties shared by the contexts of one session. "ARApiConfig" holds the API configuration.
 */
public class SessionPropertyManager implements ApiPropertyManagerI {
    public static final String API_CONFIG = "ARApiConfig";

    private final String m_name;
    private final Map<String, Object> m_properties = new ConcurrentHashMap<String, Object>();

    public SessionPropertyManager(String name) {
        m_name = name;
        m_properties.put(API_CONFIG, Config.getInstance());
    }

    public Object get(String name) {
        return m_properties.get(name);
    }

    @Override
    public String toString() {
        // Shows the name and the key set only, so property values stay out of the text.
        return m_name + m_properties.keySet();
    }
}
