package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class MySqlDialectTest
{
	@Test
	void mySqlJdbcDialectQuotesAndWritesUpsert() throws Exception
	{
		SqlDialect dialect = new MySqlJdbcDialect();
		assertEquals("`a``b`", dialect.quoteIdentifier("a`b"));
		assertEquals("INSERT INTO `base` SELECT * FROM `staged` AS B ON DUPLICATE KEY UPDATE `id`=B.`id`,`x``y`=B.`x``y`",
				dialect.buildUpsert("`staged`", "`base`", List.of("id", "x`y"), new int[] { 0 }));
		assertTrue(dialect.supportsUpsert() && dialect.supportsLimitOffset() && !dialect.supportsSequences());
		assertNotSame(dialect, dialect.createDialect());
		assertTrue(dialect.duplicate() instanceof MySqlJdbcDialect);
	}

	@Test
	void mySqlDialectCopiesTheSharedFeatures() throws Exception
	{
		MySqlDialect dialect = new MySqlDialect();
		SqlDialect copy = (SqlDialect)dialect.clone();
		assertEquals("MySQL", copy.getName());
		assertNotSame(DialectFeatures.MYSQL, dialect.getFeatures());
		assertNotSame(dialect.getFeatures(), copy.getFeatures());
		assertTrue(copy.supportsLimitOffset() && !copy.supportsUpsert());
		assertEquals("`a``b`", copy.quoteIdentifier("a`b"));
		assertThrows(ProcessingException.class, () -> copy.buildUpsert("t", "s", List.of("a"), new int[0]));
	}
}
