// Part of the platform server stand-in (see PlatformServer): a tiny JSON reader and the JSON/XML reply writers,
// since the stubs module has no JSON library.
package platformserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns JSON text into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null values,
 * reading with one cursor that value, str and ws share and move forward. It writes such values
 * back either as JSON, with optional extra key spellings, or as XML, and both writers leave out
 * keys that start with an underscore.
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (s.charAt(i) == '}') { i++; return m; }
            // The character after each key is skipped without checking that it is a colon, and
            // nothing checks for a missing bracket or for trailing text; a JSON library would
            // reject such input. Text that ends too early throws StringIndexOutOfBoundsException.
            do { ws(); String k = str(); ws(); i++; m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (s.charAt(i) == ']') { i++; return l; }
            do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
            return l;
        }
        if (c == '"') return str();
        for (Object lit : new Object[]{true, false, null}) {
            String w = String.valueOf(lit);
            if (s.startsWith(w, i)) { i += w.length(); return lit; }
        }
        int b = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(b, i);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private String str() {
        StringBuilder b = new StringBuilder();
        i++;
        for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
            if (c != '\\') continue;
            c = s.charAt(i++);
            if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
            else { int k = "bfnrt".indexOf(c); if (k >= 0) c = "\b\f\n\r\t".charAt(k); }
        }
        return b.toString();
    }

    private void ws() {
        while (i < s.length() && s.charAt(i) <= ' ') i++;
    }

    /** JSON text; with variants, every key is also sent as its lower/upper camel form (containers only in the top two levels). */
    static String json(Object v, boolean variants) {
        StringBuilder b = new StringBuilder();
        json(b, v, variants ? 0 : 99);
        return b.toString();
    }

    private static void json(StringBuilder b, Object v, int depth) {
        if (v instanceof Map) {
            b.append('{');
            Set<String> done = new HashSet<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String k = (String) e.getKey();
                Object x = e.getValue();
                if (k.startsWith("_")) continue;
                boolean many = depth < 2 || (depth < 99 && !(x instanceof Map || x instanceof List));
                for (String n : many ? variants(k) : List.of(k)) {
                    if (!done.add(n)) continue;
                    if (b.charAt(b.length() - 1) != '{') b.append(',');
                    quote(b, n);
                    b.append(':');
                    json(b, x, depth < 99 ? depth + 1 : depth);
                }
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (Object x : (List<?>) v) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                json(b, x, depth);
            }
            b.append(']');
        } else if (v instanceof String) {
            quote(b, (String) v);
        } else {
            b.append(v instanceof Number ? num((Number) v) : String.valueOf(v));
        }
    }

    static List<String> variants(String k) {
        Set<String> r = new LinkedHashSet<>();
        r.add(k);
        int n = 0;
        while (n < k.length() && Character.isUpperCase(k.charAt(n))) n++;
        int cut = n == k.length() ? n : Math.max(1, n - 1);
        r.add(k.substring(0, cut).toLowerCase() + k.substring(cut));
        r.add(Character.toUpperCase(k.charAt(0)) + k.substring(1));
        return new ArrayList<>(r);
    }

    private static String num(Number n) {
        if (!(n instanceof Double)) return n.toString();
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : BigDecimal.valueOf(d).toPlainString();
    }

    private static void quote(StringBuilder b, String v) {
        b.append('"');
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    /** XML text under a Response root: a map gives child elements, a list gives a wrapper with one element per entry. */
    static String xml(Object v) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml(b, "Response", v);
        return b.toString();
    }

    private static void xml(StringBuilder b, String name, Object v) {
        if (v == null) return;
        b.append('<').append(name).append('>');
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                if (!((String) e.getKey()).startsWith("_")) xml(b, (String) e.getKey(), e.getValue());
        } else if (v instanceof List) {
            String item = name.endsWith("List") && name.length() > 4 ? name.substring(0, name.length() - 4)
                    : name.endsWith("s") ? name.substring(0, name.length() - 1) : name;
            for (Object x : (List<?>) v) xml(b, item, x);
        } else {
            String t = v instanceof Number ? num((Number) v) : String.valueOf(v);
            b.append(t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        b.append("</").append(name).append('>');
    }
}
