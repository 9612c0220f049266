/*
 * Keeps the GeneralizedTime as its ASCII text and parses it only on demand. toInstant matches the
 * looser FORM pattern and builds a UTC Instant. checkDER first applies the stricter DER pattern
 * and then parses, and before compares two parsed times. Both patterns require the trailing Z, so
 * times with a local offset are rejected.
 */
package com.evvitec.ASN1;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the GeneralizedTime type, for example "20240131235959.5Z".
 */
public class GeneralizedTime extends ASN1AsciiString {
	public byte getTag() {
		return 24;
	}

	/**
	 * YYYYMMDDHH[MM[SS]][(.|,)fraction]Z; the fraction belongs to the last field given.
	 */
	private static final Pattern FORM = Pattern
			.compile("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})?(\\d{2})?(?:[.,](\\d+))?Z");

	/**
	 * X.690 11.7: seconds present, UTC, no trailing zero in the fraction.
	 */
	private static final Pattern DER_FORM = Pattern.compile("\\d{14}(\\.\\d*[1-9])?Z");

	public GeneralizedTime() {

	}

	public GeneralizedTime(String val) {
		super(val);
	}

	/**
	 * Checks that the value has the DER form YYYYMMDDHHMMSS[.f+]Z and is a valid date.
	 * 
	 * @throws ASN1Exception
	 *             if the form is not DER
	 * @throws ParseException
	 *             if the date or time fields are out of range
	 */
	public void checkDER() throws ASN1Exception, ParseException {
		if (value == null || !DER_FORM.matcher(value).matches())
			throw new ASN1Exception("GeneralizedTime is not in DER form: " + value);
		// Parsing here catches strings that fit the pattern but not the calendar, such as month 13
		// or February 30, and reports them as ParseException.
		toInstant();
	}

	/**
	 * True if this time is strictly earlier than other.
	 */
	public boolean before(GeneralizedTime other) throws ParseException {
		return toInstant().isBefore(other.toInstant());
	}

	private Instant toInstant() throws ParseException {
		// A null value is matched as the empty string, so it fails the pattern and ends in
		// ParseException instead of NullPointerException.
		Matcher m = FORM.matcher(value == null ? "" : value);
		if (!m.matches())
			throw new ParseException("Bad GeneralizedTime: " + value, 0);
		try {
			// LocalDateTime takes hours 0-23 and seconds 0-59, so hour 24 or a leap second 60 also
			// ends in ParseException.
			LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
					m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
					m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
			if (m.group(7) != null) {
				// The fraction scales the last field present: seconds at 1e9 ns, minutes at 6e10
				// ns or hours at 3.6e12 ns. Example: "2024013123.5Z" adds 0.5 × 3.6e12 ns, giving
				// 23:30:00. longValue drops digits finer than a nanosecond.
				long unit = m.group(6) != null ? 1000000000L : m.group(5) != null ? 60000000000L : 3600000000000L;
				t = t.plusNanos(new BigDecimal("0." + m.group(7)).multiply(BigDecimal.valueOf(unit)).longValue());
			}
			return t.toInstant(ZoneOffset.UTC);
		} catch (DateTimeException e) {
			throw new ParseException("Bad GeneralizedTime: " + value + " (" + e.getMessage() + ")", 0);
		}
	}
}
