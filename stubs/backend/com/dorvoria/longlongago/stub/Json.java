/*
 * Part of the stand-in for the app's own backend, which cannot be had here (see Backend).
 */
package com.dorvoria.longlongago.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader and writer on plain JDK types: objects are Map<String, Object> (insertion
 * order kept), arrays List<Object>, numbers Long or Double, and JSON null is Java null.
 */
public final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses a JSON text; throws IllegalArgumentException when it is not JSON. */
	public static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw p.fail("trailing text");
		}
		return v;
	}

	/** Builds an object from key, value pairs. */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < keyValues.length; k += 2) {
			m.put((String) keyValues[k], keyValues[k + 1]);
		}
		return m;
	}

	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			quote(b, (String) v);
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v.toString());
		} else if (v instanceof Map) {
			b.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				if (it.hasNext()) {
					b.append(',');
				}
			}
			b.append('}');
		} else if (v instanceof Iterable) {
			b.append('[');
			Iterator<Object> it = ((Iterable<Object>) v).iterator();
			while (it.hasNext()) {
				write(b, it.next());
				if (it.hasNext()) {
					b.append(',');
				}
			}
			b.append(']');
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String v) {
		b.append('"');
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}

	private IllegalArgumentException fail(String why) {
		return new IllegalArgumentException("not JSON (" + why + " at " + i + ")");
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		if (i >= s.length()) {
			throw fail("end of text");
		}
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			ws();
			if (peek('}')) {
				return m;
			}
			while (true) {
				ws();
				if (i >= s.length() || s.charAt(i) != '"') {
					throw fail("key expected");
				}
				String k = string();
				ws();
				expect(':');
				ws();
				m.put(k, value());
				ws();
				if (peek('}')) {
					return m;
				}
				expect(',');
			}
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<Object>();
			ws();
			if (peek(']')) {
				return l;
			}
			while (true) {
				ws();
				l.add(value());
				ws();
				if (peek(']')) {
					return l;
				}
				expect(',');
			}
		}
		if (c == '"') {
			return string();
		}
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(start, i);
		if (n.length() == 0) {
			throw fail("value expected");
		}
		try {
			if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
				return Long.valueOf(n);
			}
			return Double.valueOf(n);
		} catch (NumberFormatException e) {
			throw fail("bad number");
		}
	}

	private boolean peek(char c) {
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw fail("'" + c + "' expected");
		}
	}

	private String string() {
		i++;
		StringBuilder b = new StringBuilder();
		while (true) {
			if (i >= s.length()) {
				throw fail("open string");
			}
			char c = s.charAt(i++);
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			if (i >= s.length()) {
				throw fail("open string");
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n':
				b.append('\n');
				break;
			case 'r':
				b.append('\r');
				break;
			case 't':
				b.append('\t');
				break;
			case 'b':
				b.append('\b');
				break;
			case 'f':
				b.append('\f');
				break;
			case 'u':
				if (i + 4 > s.length()) {
					throw fail("bad escape");
				}
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			default:
				b.append(e);
			}
		}
	}
}
