package com.calmetro.bugshot;

public class URL {
    private final String BASE_URL = System.getProperty("tracker.url", "http://tracker.example/");

    /**
     * Lazily created singleton, but the public constructor still allows other instances.
     */
    private static URL instance = null;

    public URL() {
    }

    public static URL getInstance() {
        if (instance == null) {
            // Double-checked locking without volatile on instance.
            synchronized (URL.class) {
                if (instance == null)
                    instance = new URL();
            }
        }
        return instance;
    }

    /**
     * Plain concatenation, so path should not begin with "/" or the result gets a double slash.
     */
    public String getURL(String path) {
        return BASE_URL + path;
    }
}
