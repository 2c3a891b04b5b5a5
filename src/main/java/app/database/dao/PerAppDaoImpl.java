/*
 * Keeps per-app VPN rules in the PerApp table, each row holding a package name, an app name and a
 * setting stored as an int. The shared converter turns a PerAppSetting into that int on every
 * write and back on every read, so a stored number with no matching setting makes reads throw.
 * Every write runs in its own transaction. Inserts go through an INSERT OR IGNORE adapter, the two
 * updates through reusable shared statements, and deletes through a statement compiled per call.
 * The two observe methods return LiveData that Room re-queries whenever the PerApp table changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;

import app.database.model.PerAppRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of {@link PerAppDao} on top of a {@link RoomDatabase}.
 */
public final class PerAppDaoImpl implements PerAppDao {
	/**
	 * Shared by every method here: toValue() runs on each bound setting and fromValue() on each
	 * setting read back.
	 */
	public final PerAppSettingConverter converter = new PerAppSettingConverter();

	public final RoomDatabase database;

	/**
	 * Used only by replaceAll(), which writes each rule through the INSERT below.
	 */
	public final androidx.room.EntityInsertionAdapter<PerAppRule> insertionAdapter;

	/**
	 * Shared statement for resetAllSettings(). Room hands out the compiled UPDATE through
	 * acquire() and takes it back through release().
	 */
	public final androidx.room.SharedSQLiteStatement updateAllSettingsStatement;

	/**
	 * Shared statement for updateSetting(), with the setting at parameter 1 and the package name
	 * at parameter 2.
	 */
	public final androidx.room.SharedSQLiteStatement updateSettingStatement;

	public PerAppDaoImpl(RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new androidx.room.EntityInsertionAdapter<PerAppRule>(database) {
			@Override
			public String createQuery() {
				// With INSERT OR IGNORE, a rule that clashes with an existing row on a primary or
				// unique key is dropped without error, and the stored row is left as it was.
				return "INSERT OR IGNORE INTO `PerApp` (`packageName`,`appName`,`vpnSetting`) VALUES (?,?,?)";
			}

			@Override
			public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PerAppRule value) {
				if (value.packageName == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.packageName);
				}
				if (value.appName == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.appName);
				}
				int _tmp;
				// The setting is stored as its int value. A null vpnSetting makes toValue() throw,
				// which aborts the insert.
				_tmp = converter.toValue(value.vpnSetting);
				stmt.bindLong(3, _tmp);
			}
		};
		new AtomicBoolean(false);
		this.updateAllSettingsStatement = new androidx.room.SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				final String _query;
				// There is no WHERE clause, so the update reaches every row in PerApp.
				_query = "UPDATE PerApp SET vpnSetting = ?";
				return _query;
			}
		};
		this.updateSettingStatement = new androidx.room.SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				final String _query;
				_query = "UPDATE PerApp SET vpnSetting = ? WHERE packageName = ?";
				return _query;
			}
		};
	}

	@Override
	public List<PerAppRule> getAllPerApps() {
		final String _sql;
		_sql = "SELECT * FROM PerApp";
		final androidx.room.RoomSQLiteQuery _statement;
		_statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
		database.assertNotSuspendingTransaction();
		final Cursor _cursor;
		_cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
		try {
			final int _cursorIndexOfPackageName;
			_cursorIndexOfPackageName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
			final int _cursorIndexOfAppName;
			_cursorIndexOfAppName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
			final int _cursorIndexOfVpnSetting;
			_cursorIndexOfVpnSetting = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vpnSetting");
			final List<PerAppRule> _result;
			_result = new ArrayList<PerAppRule>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final PerAppRule _item;
				final String _tmpPackageName;
				_tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
				final String _tmpAppName;
				_tmpAppName = _cursor.getString(_cursorIndexOfAppName);
				final PerAppSetting _tmpVpnSetting;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfVpnSetting);
				// fromValue() throws NoSuchElementException when the stored int matches no
				// PerAppSetting, which aborts the whole read; the finally block still closes the
				// cursor.
				_tmpVpnSetting = converter.fromValue(_tmp);
				_item = new PerAppRule(_tmpPackageName,_tmpAppName,_tmpVpnSetting);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public void replaceAll(List<PerAppRule> perApps) {
		// All rows go in through insert() between beginTransaction() and endTransaction().
		// setTransactionSuccessful() runs only if every insert returned normally.
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// The list overload inserts each rule in turn inside this one transaction. If any
			// insert throws, setTransactionSuccessful() is skipped and none of the rows are
			// committed.
			insertionAdapter.insert(perApps);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void resetAllSettings(PerAppSetting setting) {
		database.assertNotSuspendingTransaction();
		final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateAllSettingsStatement.acquire();
		int _argIndex = 1;
		int _tmp;
		_tmp = converter.toValue(setting);
		// The value is bound before beginTransaction(), so a null setting throws before
		// beginTransaction() is called and no endTransaction() is owed.
		_stmt.bindLong(_argIndex, _tmp);
		database.beginTransaction();
		try {
			// The UPDATE applies to every row; the affected-row count it returns is not used.
			_stmt.executeUpdateDelete();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			// Release the shared statement so it can be reused
			updateAllSettingsStatement.release(_stmt);
		}
	}

	@Override
	public LiveData<PerAppSetting> observeSettingForPackage(String packageName) {
		final String _sql;
		_sql = "SELECT vpnSetting FROM PerApp WHERE packageName = ? LIMIT 1";
		final androidx.room.RoomSQLiteQuery _statement;
		// There is one argument slot, filled with packageName right away. That bound value stays
		// with the statement for every later re-query.
		_statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindString(_argIndex, packageName);
        // The same _statement is reused on every run of call(), so release() is deferred to finalize
        // instead of running after each query.
        return database.getInvalidationTracker().createLiveData(new String[] {"PerApp"}, false, new Callable<PerAppSetting>() {
			@Override
			public PerAppSetting call() throws Exception {
				// Each run opens its own cursor on the shared statement and closes it before
				// returning.
				final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
				try {
					final PerAppSetting _result;
					// LIMIT 1 yields at most one row. For a package that was never inserted, the
					// LiveData receives null.
					if (_cursor.moveToFirst()) {
						final int _tmp;
						_tmp = _cursor.getInt(0);
						_result = converter.fromValue(_tmp);
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			public void finalize() {
				_statement.release();
			}
		});
	}

	@Override
	public int countBySettings(PerAppSetting... settings) {
		final StringBuilder _stringBuilder = new StringBuilder();
		// One placeholder is appended per setting. Passing two settings gives IN (?,?), with the
		// settings bound at positions 1 and 2.
		_stringBuilder.append("SELECT COUNT(*) FROM PerApp WHERE vpnSetting IN (");
		final int _inputSize = settings.length;
		androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		final int _argCount = 0 + _inputSize;
		final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		for (PerAppSetting _item : settings) {
			int _tmp;
			_tmp = converter.toValue(_item);
			_statement.bindLong(_argIndex, _tmp);
			_argIndex ++;
		}
		database.assertNotSuspendingTransaction();
		final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
		try {
			final int _result;
			// COUNT(*) without GROUP BY returns one row, so the 0 fallback only covers a cursor
			// with no row.
			if (_cursor.moveToFirst()) {
				_result = _cursor.getInt(0);
			} else {
				_result = 0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public String getAppName(String packageName) {
		final String _sql;
		// Returns null both when no row matches packageName and when the matching row's appName is
		// NULL.
		_sql = "SELECT appName FROM PerApp WHERE packageName = ? LIMIT 1";
		final androidx.room.RoomSQLiteQuery _statement;
		_statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindString(_argIndex, packageName);
		database.assertNotSuspendingTransaction();
		final Cursor _cursor;
		_cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
		try {
			final String _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getString(0);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<String> getPackageNamesBySetting(PerAppSetting setting) {
		final String _sql;
		_sql = "SELECT packageName FROM PerApp WHERE vpnSetting = ?";
		final androidx.room.RoomSQLiteQuery _statement;
		_statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		int _tmp;
		_tmp = converter.toValue(setting);
		_statement.bindLong(_argIndex, _tmp);
		database.assertNotSuspendingTransaction();
		final Cursor _cursor;
		_cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
		try {
			final List<String> _result;
			_result = new ArrayList<String>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final String _item;
				// Only one column is selected, so it is read at index 0. The list holds one entry
				// per matching row and is empty when none match.
				_item = _cursor.getString(0);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public void updateSetting(String pkg, PerAppSetting setting) {
		database.assertNotSuspendingTransaction();
		final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateSettingStatement.acquire();
		int _argIndex = 1;
		int _tmp;
		_tmp = converter.toValue(setting);
		// Binding happens before beginTransaction(), so a null setting makes toValue() throw
		// before any transaction is open.
		_stmt.bindLong(_argIndex, _tmp);
		_argIndex = 2;
		_stmt.bindString(_argIndex, pkg);
		database.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			// Release the shared statement so it can be reused
			updateSettingStatement.release(_stmt);
		}
	}

	@Override
	public void deletePackages(List<String> pkgs) {
		database.assertNotSuspendingTransaction();
		final StringBuilder _stringBuilder = new StringBuilder();
		// One placeholder is appended per package. The list a, b becomes IN (?,?), with a bound at
		// 1 and b at 2.
		_stringBuilder.append("DELETE FROM PerApp WHERE packageName IN (");
		androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, pkgs.size());
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// Compiled on each call because the placeholder count changes with the list size, unlike
		// the fixed SQL of the two update statements.
		final androidx.sqlite.db.SupportSQLiteStatement _stmt = database.compileStatement(_sql);
		int _argIndex = 1;
		for (String _item : pkgs) {
			// A null entry is bound as NULL. Since packageName IN (NULL) is never true in SQL,
			// that entry deletes nothing.
			if (_item == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindString(_argIndex, _item);
			}
			_argIndex ++;
		}
		database.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public LiveData<List<PerAppRule>> observeAllPerApps() {
		final String _sql;
		_sql = "SELECT * FROM PerApp";
		final androidx.room.RoomSQLiteQuery _statement;
		_statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // Room re-runs call() whenever a write invalidates the PerApp table while the LiveData is
        // active, and delivers the new list.
        return database.getInvalidationTracker().createLiveData(new String[] {"PerApp"}, false, new Callable<List<PerAppRule>>() {
			@Override
			public List<PerAppRule> call() throws Exception {
				final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
				try {
					// Column indices are looked up inside call() on every run, because each run
					// opens a new cursor.
					final int _cursorIndexOfPackageName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
					final int _cursorIndexOfAppName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
					final int _cursorIndexOfVpnSetting = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "vpnSetting");
					final List<PerAppRule> _result = new ArrayList<PerAppRule>(_cursor.getCount());
					while(_cursor.moveToNext()) {
						final PerAppRule _item;
						final String _tmpPackageName;
						_tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
						final String _tmpAppName;
						_tmpAppName = _cursor.getString(_cursorIndexOfAppName);
						final PerAppSetting _tmpVpnSetting;
						final int _tmp;
						_tmp = _cursor.getInt(_cursorIndexOfVpnSetting);
						_tmpVpnSetting = converter.fromValue(_tmp);
						_item = new PerAppRule(_tmpPackageName,_tmpAppName,_tmpVpnSetting);
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			public void finalize() {
				_statement.release();
			}
		});
	}
}
