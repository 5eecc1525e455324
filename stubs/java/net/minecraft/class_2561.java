// Stand-in for Minecraft 1.20.1's Text (class_2561): literal and translatable text; getString()
// resolves keys through every assets/*/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** The en_us translations of every language file on the classpath. */
    final class Language {
        private static Map<String, String> translations;

        public static synchronized String get(String key) {
            if (translations == null) {
                translations = new HashMap<>();
                try {
                    ClassLoader loader = class_2561.class.getClassLoader();
                    // Only these two namespaces are read here, while the game loads the lang file
                    // of every loaded namespace.
                    for (String ns : new String[] {"minecraft", "galreria"}) {
                        Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                        while (files.hasMoreElements()) {
                            try (InputStreamReader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                                Map<String, String> entries = new Gson().fromJson(in, new TypeToken<Map<String, String>>() {}.getType());
                                translations.putAll(entries);
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read the language files", e);
                }
            }
            // A key with no entry gives null in this stub, whereas Minecraft's Language falls back
            // to the key itself.
            return translations.get(key);
        }
    }
}
