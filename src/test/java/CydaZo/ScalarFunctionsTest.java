package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ScalarFunctionsTest
{
    private static final ExecutionContext CONTEXT = new ExecutionContext(false, Map.of("defaultcolumnsize", 4));

    private static Object run(ScalarFunction function, Object... args) throws Exception
    {
        return function.evaluate(CONTEXT, args);
    }

    private static String message(ScalarFunction function, Object... args)
    {
        return assertThrows(ProcessingException.class, () -> run(function, args)).getMessage();
    }

    private static void assertDate(LocalDate expected, Object actual)
    {
        DateValue date = (DateValue) actual;
        assertEquals(expected, LocalDate.of(date.getYear(), date.getMonth(), date.getDay()));
    }

    @Test
    void textFunctions() throws Exception
    {
        assertEquals(1, run(new IndexOfFunction(), "aBc", "b"));
        assertEquals(-1, new IndexOfFunction().evaluate(new ExecutionContext(true, Map.of()), new Object[] {"aBc", "b"}));
        assertEquals(-1, run(new IndexOfFunction(), "abc", "c", 3));
        assertEquals(2, run(new IndexOfFunction(), "abc", "c", -5));
        assertNull(run(new IndexOfFunction(), null, "c"));

        assertEquals(3, run(new LengthFunction(), "abc"));
        assertEquals(0, run(new LengthFunction(), "  "));
        assertNull(run(new LengthFunction(), (Object) null));
        assertTrue(message(new LengthFunction()).contains("LEN takes 1 to 1 arguments, not 0"));

        assertEquals("[a]]b]", run(new QuoteNameFunction(), "a]b"));
        assertEquals("<x>", run(new QuoteNameFunction(), "x", ">"));
        assertEquals("'x'", run(new QuoteNameFunction(), "x", "'"));
        assertNull(run(new QuoteNameFunction(), "x", "*"));
        assertNull(run(new QuoteNameFunction(), "x".repeat(129)));
        assertNull(run(new QuoteNameFunction(), (Object) null));

        assertEquals("R163", run(new SoundexFunction(), "Robert"));
        assertEquals("J250", run(new SoundexFunction(), "Jackson"));
        assertEquals("P236", run(new SoundexFunction(), "Pfister"));
        assertEquals("T500", run(new SoundexFunction(), "tom"));
        assertEquals("0000", run(new SoundexFunction(), ""));
        assertNull(run(new SoundexFunction(), (Object) null));
    }

    @Test
    void replicateAndSubstring() throws Exception
    {
        assertEquals("ababab", run(new ReplicateFunction(), "ab", 3));
        assertEquals("", run(new ReplicateFunction(), "ab", "0"));
        assertNull(run(new ReplicateFunction(), "ab", -1));
        assertNull(run(new ReplicateFunction(), null, 2));
        assertEquals("Function: The count (5) is greater than the max column size (4).",
                message(new ReplicateFunction(), "ab", 5));

        assertEquals("ello", run(new SubstringFunction(), "hello", 2));
        assertEquals("lo", run(new SubstringFunction(), "hello", 4, 10));
        assertEquals("he", run(new SubstringFunction(), "hello", 0, 2));
        assertEquals("", run(new SubstringFunction(), "hello", 9));
        assertNull(run(new SubstringFunction(), "hello", null));
        assertTrue(message(new SubstringFunction(), "hello", 1, -1).contains("positive number for the length"));
    }

    @Test
    void numericFunctions() throws Exception
    {
        for (String numeric : new String[] {"0", "0.5", "-12.5", "42", "-"})
            assertEquals(1, run(new IsNumericFunction(), numeric), numeric);
        for (String other : new String[] {"1.2.3", "a1", "1-", ""})
            assertEquals(0, run(new IsNumericFunction(), other), other);
        assertEquals(0, run(new IsNumericFunction(), (Object) null));

        assertEquals(2.0, run(new Log10Function(), 100));
        assertEquals(3.0, run(new Log10Function(), " 1000 "));
        assertEquals(0.0, run(new Log10Function(), "x"));
        assertNull(run(new Log10Function(), 0));
        assertNull(run(new Log10Function(), (Object) null));
    }

    @Test
    void datePartsAndMakeDate() throws Exception
    {
        assertEquals(45, run(new MinuteFunction(), "2024-05-01 13:45:07"));
        assertEquals(5, run(new MonthFunction(), "2024-05-31T23:00:00Z"));
        assertEquals(2, run(new QuarterFunction(), "2024-05-01"));
        assertEquals(4, run(new QuarterFunction(), new DateValue(2024, 10, 1)));
        assertEquals(1, run(new QuarterFunction(), new DateValue(2024, 3, 31)));
        // Unreadable text falls back to the current date
        assertEquals(LocalDate.now().getMonthValue(), run(new MonthFunction(), "May"));
        assertNull(run(new MinuteFunction(), (Object) null));
        assertNull(run(new MonthFunction(), (Object) null));
        assertNull(run(new QuarterFunction(), (Object) null));

        assertDate(LocalDate.of(2024, 2, 29), run(new MakeDateFunction(), 2024, 60));
        assertDate(LocalDate.of(2024, 1, 1), run(new MakeDateFunction(), "24", 1));
        assertDate(LocalDate.of(1975, 1, 2), run(new MakeDateFunction(), 75, 2));
        assertDate(LocalDate.of(9999, 12, 31), run(new MakeDateFunction(), 9999, 365));
        assertNull(run(new MakeDateFunction(), 9999, 366));
        assertNull(run(new MakeDateFunction(), 2024, 0));
        assertNull(run(new MakeDateFunction(), "x", 1));
        assertNull(run(new MakeDateFunction(), null, 1));
    }

    @Test
    void currentDates() throws Exception
    {
        assertDate(LocalDate.now().minusYears(1), run(new LastYearFunction()));
        assertTrue(message(new LastYearFunction(), 1).contains("LAST_YEAR"));

        DateValue now = (DateValue) run(new SysDateTimeFunction());
        assertTrue(Math.abs(System.currentTimeMillis() - now.toEpochMillis()) < 5000);
        assertTrue(message(new SysDateTimeFunction(), "x").contains("SYSDATETIME"));
    }

    @Test
    void dateRangeMacros()
    {
        QueryContext context = new QueryContext();
        LocalDate today = LocalDate.now();
        int year = today.getYear();
        NextYearDateRange nextYear = new NextYearDateRange(context);
        assertEquals((year + 1) + "-01-01 00:00:00", nextYear.evaluate().toString());
        assertEquals((year + 2) + "-01-01 00:00:00", nextYear.evaluateAlt().getText());
        assertEquals(LiteralType.DATETIME, nextYear.evaluate().getType());

        LocalDate quarterStart = LocalDate.of(year, (today.getMonthValue() - 1) / 3 * 3 + 1, 1);
        ThisQuarterDateRange quarter = new ThisQuarterDateRange(context);
        assertEquals(quarterStart + " 00:00:00", quarter.evaluate().getText());
        assertEquals(quarterStart.plusMonths(3) + " 00:00:00", quarter.evaluateAlt().getText());

        assertEquals("'it''s'", new LiteralExpression(LiteralType.STRING, "it's").toString());
    }

    @Test
    void dateValueParsing()
    {
        LocalDateTime time = LocalDateTime.of(2024, 5, 1, 13, 45, 7);
        assertEquals(time.toInstant(ZoneOffset.UTC).toEpochMilli(), DateValue.parse("2024-05-01 13:45:07", false, true).toEpochMillis());
        assertEquals(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), DateValue.parse(" 2024-05-01T13:45:07 ").toEpochMillis());
        assertEquals(time.toInstant(ZoneOffset.ofHours(2)).toEpochMilli() + 250, DateValue.parse("2024-05-01T13:45:07.250+02:00", false, true).toEpochMillis());
        assertEquals(LocalDate.of(2024, 5, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                DateValue.parse("2024-05-01 13:45:07", true, true).toEpochMillis());

        DateValue date = DateValue.parse("2024-01-31");
        date.addMonths(1);
        assertDate(LocalDate.of(2024, 2, 29), date);
    }
}
