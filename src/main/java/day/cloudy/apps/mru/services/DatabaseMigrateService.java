/*
 * Moves data from two older SQLite files, mru.db and icon.db, into Sugar ORM records on a
 * background job thread. onHandleWork handles each file in turn. If the file exists, it is opened
 * read-only, its tables are read row by row into model objects and saved in one transaction per
 * table, and then the file and its journal are deleted. A missing file is only logged, so running
 * the job again after a successful run does nothing.
 */
package day.cloudy.apps.mru.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.orm.SugarRecord;

import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.UsageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DatabaseMigrateService extends JobIntentService {
	/**
	 * JobIntentService needs one fixed job id per service class; an empty intent is enough because
	 * onHandleWork reads no extras.
	 */
	public static void startMigration(Context context) {
		enqueueWork(context, DatabaseMigrateService.class, 1001, new Intent());
	}

	private void copyBlacklistTable(SQLiteDatabase db) {
		Timber.d("copyBlacklistTable: ");
		Cursor cursor = db.query("ignore", null, null, null, null, null, null, null);
		if (null != cursor) {
			// On an empty table moveToFirst leaves the cursor after the last row, so the
			// isAfterLast check skips both the loop and the save; the other two copy methods
			// follow the same pattern.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				final List<Blacklist> blacklistItems = new ArrayList<>(cursor.getCount());
				int packageNameColumnIndex = cursor.getColumnIndex("packageName");
				do {
					String packageName = cursor.getString(packageNameColumnIndex);
					blacklistItems.add(new Blacklist(packageName));
				} while (cursor.moveToNext());
				// saveInTx writes the whole list in one transaction instead of one per row.
				SugarRecord.saveInTx(blacklistItems);
				Timber.d("copyBlacklistTable: Blacklist items found - %d", blacklistItems.size());
			}
			cursor.close();
		}
	}

	private void copyIconTable(SQLiteDatabase db) {
		Timber.d("copyIconTable: ");
		Cursor cursor = db.query("icon", null, null, null, null, null, null, null);
		if (null != cursor) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				final List<Icon> iconItems = new ArrayList<>(cursor.getCount());
				int packageNameColumnIndex = cursor.getColumnIndex("packageName");
				int drawableColumnIndex = cursor.getColumnIndex("drawable");
				int labelColumnIndex = cursor.getColumnIndex("label");
				do {
					String packageName = cursor.getString(packageNameColumnIndex);
					String drawable = cursor.getString(drawableColumnIndex);
					String label = cursor.getString(labelColumnIndex);
					iconItems.add(new Icon(packageName, drawable, label));
				} while (cursor.moveToNext());
				SugarRecord.saveInTx(iconItems);
				Timber.d("copyBlacklistTable: Icon items found - %d", iconItems.size());
			}
			cursor.close();
		}
	}

	private void copyUsageStatsTable(SQLiteDatabase db) {
		Timber.d("copyUsageStatsTable: ");
		Cursor cursor = db.query("mru", null, null, null, null, null, null, null);
		if (null != cursor) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				final List<UsageEvent> usageEvents = new ArrayList<>(cursor.getCount());
				int packageNameColumnIndex = cursor.getColumnIndex("packageName");
				int lastTimeUsedColumnIndex = cursor.getColumnIndex("lastTimeUsed");
				int launchCountColumnIndex = cursor.getColumnIndex("launchCount");
				do {
					String packageName = cursor.getString(packageNameColumnIndex);
					// Each legacy row becomes one UsageEvent that keeps its last-used time and
					// launch count, so a row with launchCount 7 yields a record with count 7
					// instead of starting from zero.
					long timeStamp = cursor.getLong(lastTimeUsedColumnIndex);
					int launchCount = cursor.getInt(launchCountColumnIndex);

					UsageEvent usageEvent = new UsageEvent(packageName);
					usageEvent.setTimeStamp(timeStamp);
					usageEvent.setLaunchCount(launchCount);
					usageEvents.add(usageEvent);
				} while (cursor.moveToNext());
				SugarRecord.saveInTx(usageEvents);
				Timber.d("copyUsageStatsTable: UsageEvent items found - %d", usageEvents.size());
			}
			cursor.close();
		}
	}

	private void deleteDatabaseFile(@Nullable File dbFile) {
		if (null != dbFile) {
			if (dbFile.delete()) {
				Timber.d("Database deleted");
				// SQLite keeps its rollback journal beside the database, at the same path plus
				// "-journal"; the journal is only removed after the database itself was deleted.
				File dbJournal = new File(dbFile.getPath() + "-journal");
				if (dbJournal.exists() && dbJournal.delete()) {
					Timber.d("Database journal deleted");
				}
			}
		}
	}

	private void migrateIconDatabase(final File dbFile) {
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			copyIconTable(db);
			db.close();
		} catch (SQLiteException e) {
			Timber.e(e, "Error migrating icon db");
		}
	}

	private void migrateMruDatabase(final File dbFile) {
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// Both tables are read through the same read-only handle, which is closed only after
			// the second copy.
			copyUsageStatsTable(db);
			copyBlacklistTable(db);
			db.close();
		} catch (SQLiteException e) {
			Timber.e(e, "Error migrating mru db");
		}
	}

	@Override
	protected void onHandleWork(Intent intent) {
		File mruDb = getDatabasePath("mru.db");
		if (mruDb.exists()) {
			Timber.d("Migrating mru.db");
			migrateMruDatabase(mruDb);
			// Deletion follows the migrate call even when that call logged an SQLiteException, so
			// a file that failed to copy is not tried again on a later run.
			deleteDatabaseFile(mruDb);
		} else {
			Timber.d("Could not find mru.db");
		}

		File iconDb = getDatabasePath("icon.db");
		if (iconDb.exists()) {
			Timber.d("Migrating icon.db");
			migrateIconDatabase(iconDb);
			deleteDatabaseFile(iconDb);
		} else {
			Timber.d("Could not find icon.db");
		}
	}
}
