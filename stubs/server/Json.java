// Stand-in for the app's backend server: a tiny JSON reader and writer (JDK only) for StubServer.
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small recursive-descent JSON reader and writer. It reads more loosely than the JSON standard:
 * it takes a leading '+' on a number and keeps any escaped character as it is. A whole number
 * beyond the long range fails as a bad value instead of being read.
 */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Map (LinkedHashMap), List, String, Long, Double, Boolean or null; IllegalArgumentException on bad text. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw new IllegalArgumentException("trailing text at " + p.i);
		}
		return v;
	}

	/** Builds an object from key, value pairs, keeping their order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object e : (Collection<?>) o) {
				if (!first) sb.append(',');
				first = false;
				write(sb, e);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			// NaN and infinite doubles are written as Java prints them, which the JSON standard
			// does not allow.
			sb.append(o);
		} else {
			quote(sb, o.toString());
		}
	}

	private static void quote(StringBuilder sb, String v) {
		sb.append('"');
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private boolean take(char c) {
		ws();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!take(c)) throw new IllegalArgumentException("'" + c + "' expected at " + i);
	}

	private Object value() {
		ws();
		if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (take('}')) return m;
			do {
				ws();
				String key = string();
				expect(':');
				m.put(key, value());
			} while (take(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<Object>();
			if (take(']')) return l;
			do {
				l.add(value());
			} while (take(','));
			expect(']');
			return l;
		}
		if (c == '"') return string();
		for (String w : new String[] {"true", "false", "null"}) {
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String num = s.substring(start, i);
		try {
			return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad value at " + start);
		}
	}

	private String string() {
		if (i >= s.length() || s.charAt(i) != '"') throw new IllegalArgumentException("string expected at " + i);
		i++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (i >= s.length()) throw new IllegalArgumentException("unterminated string");
			char c = s.charAt(i++);
			if (c == '"') return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
			default: sb.append(e);
			}
		}
	}
}
