package CydaZo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;

/**
 * A calendar date with time of day, changed in place by the add methods. As a TemporalAccessor it
 * can be formatted by a java.time DateTimeFormatter.
 */
public class DateValue implements TemporalAccessor
{
	// yyyy-MM-dd, then optionally 'T' (or a space) and a time, then optionally an offset such as Z or +02:00
	private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder()
			.append(DateTimeFormatter.ISO_LOCAL_DATE)
			.optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
			.optionalStart().appendOffsetId().optionalEnd()
			.toFormatter();

	private LocalDateTime value;
	// The zone toEpochMillis reads the value in
	private ZoneId zone = ZoneId.systemDefault();

	/** The current date and time. */
	public DateValue()
	{
		this(LocalDateTime.now());
	}

	public DateValue(int year, int month, int day)
	{
		this(year, month, day, 0, 0, 0);
	}

	public DateValue(int year, int month, int day, int hour, int minute, int second)
	{
		this(LocalDateTime.of(year, month, day, hour, minute, second));
	}

	private DateValue(LocalDateTime value)
	{
		this.value = value;
	}

	public static DateValue now()
	{
		return new DateValue();
	}

	/** Parses the text as local time. */
	public static DateValue parse(String text)
	{
		return parse(text, false, false);
	}

	/**
	 * Parses "2024-05-01", "2024-05-01 13:45:00" or "2024-05-01T13:45:00.250+02:00". dateOnly drops
	 * the time of day; utc reads a text without offset as UTC instead of local time.
	 */
	public static DateValue parse(String text, boolean dateOnly, boolean utc)
	{
		TemporalAccessor parsed = PARSER.parse(text.trim().replaceFirst(" ", "T"));
		boolean hasTime = parsed.isSupported(ChronoField.HOUR_OF_DAY) && !dateOnly;
		DateValue result = new DateValue(hasTime ? LocalDateTime.from(parsed) : LocalDate.from(parsed).atStartOfDay());
		if (parsed.isSupported(ChronoField.OFFSET_SECONDS))
			result.zone = ZoneOffset.from(parsed);
		else if (utc)
			result.zone = ZoneOffset.UTC;
		return result;
	}

	public long toEpochMillis()
	{
		return value.atZone(zone).toInstant().toEpochMilli();
	}

	public void addYears(int years)
	{
		value = value.plusYears(years);
	}

	public void addMonths(int months)
	{
		value = value.plusMonths(months);
	}

	public void addDays(int days)
	{
		value = value.plusDays(days);
	}

	/** Calendar days from other to this value, ignoring the time of day (mode 0, the only one used). */
	public long daysBetween(DateValue other, int mode)
	{
		return ChronoUnit.DAYS.between(other.value.toLocalDate(), value.toLocalDate());
	}

	public int getYear()
	{
		return value.getYear();
	}

	public int getMonth()
	{
		return value.getMonthValue();
	}

	public int getDay()
	{
		return value.getDayOfMonth();
	}

	public int getMinute()
	{
		return value.getMinute();
	}

	@Override
	public boolean isSupported(TemporalField field)
	{
		return value.isSupported(field);
	}

	@Override
	public long getLong(TemporalField field)
	{
		return value.getLong(field);
	}

	@Override
	public String toString()
	{
		return value.toString();
	}
}
