/*
 * Keeps per-class text tables in a shared concurrent map keyed by the full class name. loadMerge
 * fills a table from the class's resource file. getValue reads from it, and on a miss it first
 * initializes the class named by the domain.
 */
package com.hh.frame.lang;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多语言：每个类的语言文件（类名.properties，UTF-8）放在类旁边，以类的全名为域
 */
public class LangMgr2 {

    private static final Map<String, Properties> DOMAINS = new ConcurrentHashMap<>();

    /**
     * 读入类旁边的语言文件，并入该类的域
     */
    public static void loadMerge(Class<?> clazz) throws IOException {
        // getResourceAsStream with a relative name resolves against the class's own package.
        // try-with-resources closes the stream on every path.
        try (InputStream in = clazz.getResourceAsStream(clazz.getSimpleName() + ".properties")) {
            if (in == null) {
                throw new FileNotFoundException(clazz.getName().replace('.', '/') + ".properties");
            }
            Properties props = new Properties();
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            // Keys are merged into an existing domain, so a later load for the same class
            // overrides earlier values with the same key.
            DOMAINS.computeIfAbsent(clazz.getName(), k -> new Properties()).putAll(props);
        }
    }

    /**
     * 键对应的文字；没有该键时返回含 ERROR 的文字
     */
    public static String getValue(String domain, String key) {
        Properties props = DOMAINS.get(domain);
        if (props == null) {
            // 域即类名：类初始化时由其静态块读入语言文件
            try {
                // Class.forName initializes the class, which runs its static blocks before the map
                // is read again.
                Class.forName(domain);
            } catch (ClassNotFoundException e) {
                // 不是类名的域没有语言文件
            }
            props = DOMAINS.get(domain);
        }
        String value = props == null ? null : props.getProperty(key);
        // A missing domain or key gives a marker instead of null. For example, domain a.B and key
        // k give "ERROR: a.B.k".
        return value == null ? "ERROR: " + domain + "." + key : value;
    }
}
