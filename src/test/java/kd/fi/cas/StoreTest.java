package kd.fi.cas;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.db.DB;

/** Each test starts on an empty store, with @m the first instant of this month and @lm of last month. */
public abstract class StoreTest {

  @BeforeEach
  void emptyStore() {
    DB.reset();
    store("SET @m = DATE_TRUNC('MONTH', LOCALTIMESTAMP)", "SET @lm = DATEADD('MONTH', -1, @m)");
  }

  protected static void store(String... statements) {
    for (String statement : statements) {
      DB.execute(statement);
    }
  }

  /** The first instant of the month that lies the offset of months from this one. */
  protected static Date month(int offset) {
    return Date.from(LocalDate.now().withDayOfMonth(1).plusMonths(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
  }
}
