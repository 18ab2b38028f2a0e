/*
 * Builds each properties resource bundle from a UTF-8 reader by overriding
 * ResourceBundle.Control.newBundle. When reload is requested it opens the resource through a
 * URLConnection with caching off, so an edited file is read again; otherwise it uses the class
 * loader's stream. The resource name always takes the properties suffix, whatever format is
 * passed.
 */
package com.cynolor.translationkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This class manages encoding for Properties files.
 *
 */
public class UTF8Control extends ResourceBundle.Control {
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {
        ResourceBundle bundle = null;
        String bundleName = toBundleName(baseName, locale);
        String resourceName = toResourceName(bundleName, "properties");
        InputStream stream = null;
        if (reload) {
            URL url = loader.getResource(resourceName);
            if (url != null) {
                URLConnection connection = url.openConnection();
                if (connection != null) {
                    connection.setUseCaches(false);
                    stream = connection.getInputStream();
                }
            }
        } else {
            stream = loader.getResourceAsStream(resourceName);
        }
        if (stream != null) {
            try {
                bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
            } finally {
                stream.close();
            }
        }
        // Null when no resource exists for this locale, which lets ResourceBundle try the next
        // candidate locale.
        return bundle;
    }
}
