/*
 * Stand-in for the CMS query engine: reads one query of the CMS query language and runs it.
 *   SELECT [TOP n] (* | prop {, prop}) FROM table [WHERE cond] [ORDER BY prop [ASC | DESC]]
 *   cond := and {OR and}, and := term {AND term}, term := ( cond ) | prop op literal
 * The select list is read but not applied: each match comes back whole.
 */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.properties.internal.SDKPropertyBag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Query {
	private static final String NAME = "[A-Za-z_][A-Za-z0-9_.]*";
	private static final Pattern TOKEN = Pattern.compile("\\s*('[^']*'|" + NAME + "|\\d+|<=|>=|<>|!=|[=<>(),*])");
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE");

	private final List<String> tokens = new ArrayList<String>();
	private int pos = 0;

	// One node of a WHERE clause: an OR or AND of parts, or a comparison of a property with a literal.
	private static class Cond {
		String op, property, literal;
		List<Cond> parts = new ArrayList<Cond>();
	}

	Query(String text) throws SDKException {
		Matcher m = TOKEN.matcher(text);
		while (m.lookingAt()) {
			tokens.add(m.group(1));
			m.region(m.end(), text.length());
		}
		if (text.substring(m.regionStart()).trim().length() > 0)
			throw new SDKException("Query not understood at: " + text.substring(m.regionStart()).trim());
	}

	IInfoObjects run(List<InfoObject> all) throws SDKException {
		expect("SELECT");
		int top = -1;
		if (accept("TOP"))
			top = Integer.parseInt(next("\\d+"));
		if (!accept("*"))
			do
				next(NAME);
			while (accept(","));
		expect("FROM");
		String table = next(NAME).toUpperCase();
		Cond where = accept("WHERE") ? group("OR") : null;
		String orderBy = null;
		boolean descending = false;
		if (accept("ORDER")) {
			expect("BY");
			orderBy = next(NAME);
			descending = accept("DESC");
			if (!descending)
				accept("ASC");
		}
		if (pos < tokens.size())
			throw new SDKException("Query not understood at: " + tokens.get(pos));

		List<InfoObject> found = new ArrayList<InfoObject>();
		if (table.equals("CI_INFOOBJECTS")) {
			for (InfoObject object : all)
				if (where == null || test(where, object))
					found.add(object);
		} else if (!table.equals("CI_SYSTEMOBJECTS") && !table.equals("CI_APPOBJECTS"))
			throw new SDKException("No table " + table + ".");

		// The objects come in SI_ID order; ORDER BY puts those without the property last.
		if (orderBy != null) {
			final String property = orderBy;
			final int sign = descending ? -1 : 1;
			Collections.sort(found, new Comparator<InfoObject>() {
				public int compare(InfoObject a, InfoObject b) {
					Object x = a.bag.find(property), y = b.bag.find(property);
					if (x == null || y == null)
						return (x == null ? 1 : 0) - (y == null ? 1 : 0);
					return sign * order(x, y);
				}
			});
		}

		InfoObjects result = new InfoObjects();
		for (int i = 0; i < found.size() && (top < 0 || i < top); i++)
			result.add(found.get(i));
		return result;
	}

	// group("OR") reads cond, group("AND") reads and.
	private Cond group(String op) throws SDKException {
		Cond cond = new Cond();
		cond.op = op;
		do
			cond.parts.add(op.equals("OR") ? group("AND") : term());
		while (accept(op));
		return cond;
	}

	private Cond term() throws SDKException {
		if (accept("(")) {
			Cond cond = group("OR");
			expect(")");
			return cond;
		}
		Cond cond = new Cond();
		cond.property = next(NAME);
		cond.op = next(".+").toUpperCase();
		if (!OPERATORS.contains(cond.op))
			throw new SDKException("No operator " + cond.op + ".");
		cond.literal = next("'[^']*'|\\d+").replace("'", "");
		return cond;
	}

	private boolean test(Cond cond, InfoObject object) throws SDKException {
		if (cond.property == null) {
			boolean any = cond.op.equals("OR");
			for (Cond part : cond.parts)
				if (test(part, object) == any)
					return any;
			return !any;
		}

		Object value = object.bag.find(cond.property);
		if (value == null || value instanceof SDKPropertyBag)
			return false;
		if (cond.op.equals("LIKE")) {
			StringBuffer regex = new StringBuffer();
			for (char c : cond.literal.toCharArray())
				regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
			return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value.toString()).matches();
		}

		Object literal = cond.literal;
		if (value instanceof Integer) {
			if (!cond.literal.matches("-?\\d+"))
				return false;
			literal = Long.valueOf(cond.literal);
		} else if (value instanceof Date) {
			// A local date-time written yyyy/M/d/H/m/s.
			try {
				literal = new SimpleDateFormat("yyyy/M/d/H/m/s").parse(cond.literal);
			} catch (ParseException e) {
				throw new SDKException("Not a date: " + cond.literal);
			}
		}
		int order = order(value, literal);
		if (cond.op.equals("="))
			return order == 0;
		if (cond.op.equals("<"))
			return order < 0;
		if (cond.op.equals("<="))
			return order <= 0;
		if (cond.op.equals(">"))
			return order > 0;
		if (cond.op.equals(">="))
			return order >= 0;
		return order != 0;
	}

	// Numbers and dates by value, anything else as text ignoring case.
	private static int order(Object x, Object y) {
		if (x instanceof Number && y instanceof Number)
			return Long.compare(((Number) x).longValue(), ((Number) y).longValue());
		if (x instanceof Date && y instanceof Date)
			return ((Date) x).compareTo((Date) y);
		return x.toString().compareToIgnoreCase(y.toString());
	}

	private boolean accept(String keyword) {
		if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(keyword)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String keyword) throws SDKException {
		if (!accept(keyword))
			throw new SDKException("Query not understood: " + keyword + " expected.");
	}

	// The next token, which must match the pattern.
	private String next(String pattern) throws SDKException {
		if (pos >= tokens.size() || !tokens.get(pos).matches(pattern))
			throw new SDKException("Query not understood at: " + (pos < tokens.size() ? tokens.get(pos) : "its end"));
		return tokens.get(pos++);
	}
}
