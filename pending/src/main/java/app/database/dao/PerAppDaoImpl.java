package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp$Companion$PerAppSetting;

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
	 * Maps PerAppSetting to the int kept in vpnSetting and back. Every read and write of that
	 * column goes through it.
	 */
	public final PerAppSettingConverter converter = new PerAppSettingConverter();

	public final RoomDatabase database;

	public final w.w.b<PerAppRule> insertionAdapter;

	public final w.w.l updateAllSettingsStatement;

	public final w.w.l updateSettingStatement;

	public PerAppDaoImpl(RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new w.w.b<PerAppRule>(database) {
			@Override
			public String b() {
				// OR IGNORE skips a row that collides on a unique constraint, so the stored row
				// and its vpnSetting stay as they were.
				return "INSERT OR IGNORE INTO `PerApp` (`packageName`,`appName`,`vpnSetting`) VALUES (?,?,?)";
			}

			@Override
			public void d(w.y.a.f.f stmt, PerAppRule value) {
				if (value.packageName == null) {
					stmt.e.bindNull(1);
				} else {
					stmt.e.bindString(1, value.packageName);
				}
				if (value.appName == null) {
					stmt.e.bindNull(2);
				} else {
					stmt.e.bindString(2, value.appName);
				}
				int _tmp;
				// vpnSetting is stored as its int value. A null setting makes toValue throw before
				// anything is bound.
				_tmp = converter.toValue(value.vpnSetting);
				stmt.e.bindLong(3, _tmp);
			}
		};
		new AtomicBoolean(false);
		this.updateAllSettingsStatement = new w.w.l(database) {
			@Override
			public String b() {
				final String _query;
				_query = "UPDATE PerApp SET vpnSetting = ?";
				return _query;
			}
		};
		this.updateSettingStatement = new w.w.l(database) {
			@Override
			public String b() {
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
		final w.w.i _statement;
		_statement = w.w.i.f(_sql, 0);
		database.b();
		final Cursor _cursor;
		_cursor = w.w.o.b.b(database, _statement, false, null);
		try {
			final int _cursorIndexOfPackageName;
			_cursorIndexOfPackageName = v.a.b.b.g.m.D0(_cursor, "packageName");
			final int _cursorIndexOfAppName;
			_cursorIndexOfAppName = v.a.b.b.g.m.D0(_cursor, "appName");
			final int _cursorIndexOfVpnSetting;
			_cursorIndexOfVpnSetting = v.a.b.b.g.m.D0(_cursor, "vpnSetting");
			final List<PerAppRule> _result;
			_result = new ArrayList<PerAppRule>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final PerAppRule _item;
				final String _tmpPackageName;
				_tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
				final String _tmpAppName;
				_tmpAppName = _cursor.getString(_cursorIndexOfAppName);
				final PerApp$Companion$PerAppSetting _tmpVpnSetting;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfVpnSetting);
				// A stored int with no matching setting throws here and aborts the whole read.
				_tmpVpnSetting = converter.fromValue(_tmp);
				_item = new PerAppRule(_tmpPackageName,_tmpAppName,_tmpVpnSetting);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.r();
		}
	}

	@Override
	public void replaceAll(List<PerAppRule> perApps) {
		// All rows go in through e() between c() and g(). l() runs only if every insert returned
		// normally.
		database.b();
		database.c();
		try {
			insertionAdapter.e(perApps);
			database.l();
		} finally {
			database.g();
		}
	}

	@Override
	public void resetAllSettings(PerApp$Companion$PerAppSetting setting) {
		database.b();
		// There is no WHERE clause, so every row receives the same value.
		final w.y.a.f.f _stmt = updateAllSettingsStatement.a();
		int _argIndex = 1;
		int _tmp;
		_tmp = converter.toValue(setting);
		// The value is bound before c(), so a null setting throws before c() is called and no g()
		// is owed.
		_stmt.e.bindLong(_argIndex, _tmp);
		database.c();
		try {
			_stmt.c();
			database.l();
		} finally {
			database.g();
			// Release the shared statement so it can be reused
			if (_stmt == updateAllSettingsStatement.c) {
				updateAllSettingsStatement.a.set(false);
			}
		}
	}

	@Override
	public LiveData<PerApp$Companion$PerAppSetting> observeSettingForPackage(String packageName) {
		final String _sql;
		_sql = "SELECT vpnSetting FROM PerApp WHERE packageName = ? LIMIT 1";
		final w.w.i _statement;
		_statement = w.w.i.f(_sql, 1);
		int _argIndex = 1;
		_statement.o(_argIndex, packageName);
        // The same _statement is reused on every run of call(), so r() is deferred to finalize
        // instead of running after each query.
        return database.e.b(new String[] {"PerApp"}, false, new Callable<PerApp$Companion$PerAppSetting>() {
			@Override
			public PerApp$Companion$PerAppSetting call() throws Exception {
				final Cursor _cursor = w.w.o.b.b(database, _statement, false, null);
				try {
					final PerApp$Companion$PerAppSetting _result;
					// A package with no row yields null rather than an exception.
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
				_statement.r();
			}
		});
	}

	@Override
	public int countBySettings(PerApp$Companion$PerAppSetting... settings) {
		final StringBuilder _stringBuilder = new StringBuilder();
		_stringBuilder.append("SELECT COUNT(*) FROM PerApp WHERE vpnSetting IN (");
		final int _inputSize = settings.length;
		w.w.o.c.a(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// There is one argument per setting, bound from index 1. For two settings the statement
		// takes 2 arguments, at indices 1 and 2.
		final int _argCount = 0 + _inputSize;
		final w.w.i _statement = w.w.i.f(_sql, _argCount);
		int _argIndex = 1;
		for (PerApp$Companion$PerAppSetting _item : settings) {
			int _tmp;
			_tmp = converter.toValue(_item);
			_statement.j(_argIndex, _tmp);
			_argIndex ++;
		}
		database.b();
		final Cursor _cursor = w.w.o.b.b(database, _statement, false, null);
		try {
			final int _result;
			// COUNT(*) yields one row; 0 is only a fallback if none comes back.
			if (_cursor.moveToFirst()) {
				_result = _cursor.getInt(0);
			} else {
				_result = 0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.r();
		}
	}

	@Override
	public String getAppName(String packageName) {
		final String _sql;
		_sql = "SELECT appName FROM PerApp WHERE packageName = ? LIMIT 1";
		final w.w.i _statement;
		_statement = w.w.i.f(_sql, 1);
		int _argIndex = 1;
		_statement.o(_argIndex, packageName);
		database.b();
		final Cursor _cursor;
		_cursor = w.w.o.b.b(database, _statement, false, null);
		try {
			final String _result;
			// The result is null both when no row matches and when the stored appName is NULL.
			if (_cursor.moveToFirst()) {
				_result = _cursor.getString(0);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.r();
		}
	}

	@Override
	public List<String> getPackageNamesBySetting(PerApp$Companion$PerAppSetting setting) {
		final String _sql;
		_sql = "SELECT packageName FROM PerApp WHERE vpnSetting = ?";
		final w.w.i _statement;
		_statement = w.w.i.f(_sql, 1);
		int _argIndex = 1;
		int _tmp;
		_tmp = converter.toValue(setting);
		// Bound as the setting's int value, the same form that insert and update write.
		_statement.j(_argIndex, _tmp);
		database.b();
		final Cursor _cursor;
		_cursor = w.w.o.b.b(database, _statement, false, null);
		try {
			final List<String> _result;
			_result = new ArrayList<String>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final String _item;
				_item = _cursor.getString(0);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.r();
		}
	}

	@Override
	public void updateSetting(String pkg, PerApp$Companion$PerAppSetting setting) {
		database.b();
		final w.y.a.f.f _stmt = updateSettingStatement.a();
		int _argIndex = 1;
		int _tmp;
		_tmp = converter.toValue(setting);
		// Index 1 is the new vpnSetting and index 2 the package, matching the order of the
		// placeholders in the UPDATE.
		_stmt.e.bindLong(_argIndex, _tmp);
		_argIndex = 2;
		_stmt.e.bindString(_argIndex, pkg);
		database.c();
		try {
			_stmt.c();
			database.l();
		} finally {
			database.g();
			// Release the shared statement so it can be reused
			if (_stmt == updateSettingStatement.c) {
				updateSettingStatement.a.set(false);
			}
		}
	}

	@Override
	public void deletePackages(List<String> pkgs) {
		database.b();
		final StringBuilder _stringBuilder = new StringBuilder();
		_stringBuilder.append("DELETE FROM PerApp WHERE packageName IN (");
		w.w.o.c.a(_stringBuilder, pkgs.size());
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// Built on each call because its text depends on pkgs.size().
		final w.y.a.f.f _stmt = database.d(_sql);
		int _argIndex = 1;
		for (String _item : pkgs) {
			// A null name is bound as NULL, which never equals any packageName under IN, so it
			// deletes nothing.
			if (_item == null) {
				_stmt.e.bindNull(_argIndex);
			} else {
				_stmt.e.bindString(_argIndex, _item);
			}
			_argIndex ++;
		}
		database.c();
		try {
			_stmt.c();
			database.l();
		} finally {
			database.g();
		}
	}

	@Override
	public LiveData<List<PerAppRule>> observeAllPerApps() {
		final String _sql;
		_sql = "SELECT * FROM PerApp";
		final w.w.i _statement;
		_statement = w.w.i.f(_sql, 0);
        // As in observeSettingForPackage, the shared _statement is released only in finalize.
        return database.e.b(new String[] {"PerApp"}, false, new Callable<List<PerAppRule>>() {
			@Override
			public List<PerAppRule> call() throws Exception {
				final Cursor _cursor = w.w.o.b.b(database, _statement, false, null);
				try {
					final int _cursorIndexOfPackageName = v.a.b.b.g.m.D0(_cursor, "packageName");
					final int _cursorIndexOfAppName = v.a.b.b.g.m.D0(_cursor, "appName");
					final int _cursorIndexOfVpnSetting = v.a.b.b.g.m.D0(_cursor, "vpnSetting");
					final List<PerAppRule> _result = new ArrayList<PerAppRule>(_cursor.getCount());
					while(_cursor.moveToNext()) {
						final PerAppRule _item;
						final String _tmpPackageName;
						_tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
						final String _tmpAppName;
						_tmpAppName = _cursor.getString(_cursorIndexOfAppName);
						final PerApp$Companion$PerAppSetting _tmpVpnSetting;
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
				_statement.r();
			}
		});
	}
}
