/*
 * Stores events in a single SQLite table and reads them back as GhostEvent objects. Times are kept
 * as millisecond offsets from a fixed epoch built once from EPOCH_YEAR, EPOCH_MONTH and EPOCH_DAY.
 * Writes subtract epochDate and reads add it back, so callers only handle absolute milliseconds.
 * One shared instance is created by defaultGhostStore(Application) and then fetched with the
 * no-argument overload. DatabaseHelper owns the file and the schema, and the delete methods select
 * rows by event-time range, exact event time or session start.
 */
package com.pellebex.ghostcome.events;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class GhostDatabase {
  private static final String DATABASE_NAME = "ghost.db";
  private static final int DATABASE_VERSION = 1;
  private static final String EVENTS_TABLE_NAME = "EVENTS";
  private static final int EPOCH_YEAR = 2010;
  private static final int EPOCH_MONTH = 1;
  private static final int EPOCH_DAY = 1;  
  
  private DatabaseHelper openHelper;
  /**
   * Set by the first defaultGhostStore(Application) call and null before it.
   */
  private static GhostDatabase defaultStore = null;
  /**
   * 0 means not yet computed.
   */
  private long epochDate = 0l;

  private GhostDatabase(Application gr) {
    openHelper = new DatabaseHelper(gr);
    // The query and save methods read epochDate directly, so it must be filled here; otherwise
    // they would use an offset of 0.
    getEpochDate();
  }

  public static synchronized GhostDatabase defaultGhostStore(Application ra) {
    // Only the first caller's Application is used; arguments passed on later calls are ignored.
    if (defaultStore == null) {
      defaultStore = new GhostDatabase(ra);
    }

    return defaultStore;
  }

  /**
   * Returns null until the one-argument overload has run once.
   */
  public static synchronized GhostDatabase defaultGhostStore() {
    return defaultStore;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
  	// Refusing to clone keeps the shared instance the only one.
  	throw new CloneNotSupportedException();
  }
  
  public long getEpochDate() {
  	if (epochDate == 0) {
  		// GregorianCalendar months are zero-based, so EPOCH_MONTH 1 selects the second month, at
  		// midnight in the default time zone.
  		Calendar cal = new GregorianCalendar(EPOCH_YEAR,EPOCH_MONTH,EPOCH_DAY);
  		epochDate  = cal.getTime().getTime();
  	}
  	return epochDate;
  }
  
  /**
   * Returns one {absolute start, event count} pair per session, newest first. Stored starts 100,
   * 100 and 250 give {{epoch+250,1},{epoch+100,2}}. The result is null only if the cursor is null;
   * an empty table gives a zero-length array.
   */
  public long[][] radarStartDates() {
  	long[][] sessions = null;
  	SQLiteDatabase mDb = openHelper.getReadableDatabase();
  	Cursor rs = mDb.rawQuery("SELECT " +
											 "DISTINCT RADAR_START_DATE," +
											 "(SELECT COUNT(*) FROM EVENTS IE WHERE IE.RADAR_START_DATE=OE.RADAR_START_DATE) AS DATE_COUNT " +
											 "FROM EVENTS OE ORDER BY RADAR_START_DATE DESC",null);
  	if (rs != null) {
  		// The correlated count depends only on the start, so DISTINCT yields one row per start and
  		// the cursor count fits the array.
  		sessions = new long[rs.getCount()][2];
  		int i=0;
  		if ( rs.moveToFirst()) {
  			do {
  				long d = rs.getLong(rs.getColumnIndex("RADAR_START_DATE"));
  				
  				sessions[i][0] = getEpochDate() + d;
  				sessions[i][1] = rs.getInt(rs.getColumnIndex("DATE_COUNT"));
  				
  				i++;
  			} while ( rs.moveToNext());
  		}
  		rs.close();
  	}
  	return sessions;
  }

  /**
   * The start is converted to an offset and must match a stored start exactly, so pass a value
   * read back from this store, such as one from radarStartDates.
   */
  public List<GhostEvent> eventsForStartDate(long startDate) {
  	List<GhostEvent> events = new ArrayList<GhostEvent>();
  	long startInterval = startDate - this.epochDate;
  	SQLiteDatabase mDb = openHelper.getReadableDatabase();
  	String whereArgs[] = {startInterval + ""};
  	Cursor rs = mDb.rawQuery("SELECT SERIAL_ID, EVENT_DATE, EVENT_ID, RADAR_START_DATE, SCAN_FREQ, DUP_THRESHOLD, " +
                             "DISPLAY_IMP, SIGNAL_TIMEOUT, SIGNAL_CAPACITANCE, NOTES FROM EVENTS " +
                             "WHERE RADAR_START_DATE = ? " +
  					 				   "ORDER BY EVENT_DATE DESC",whereArgs);
  	if (rs != null) {
  		if ( rs.moveToFirst()) {
  			do {
  				GhostEvent event = new GhostEvent();
  				event.setSerialId(rs.getInt(rs.getColumnIndex("SERIAL_ID")));
  				// Stored REAL offsets are truncated to long before the epoch is added back.
  				event.setEventDate(this.epochDate + (long)rs.getDouble(rs.getColumnIndex("EVENT_DATE")));
  				event.setEventId(rs.getInt(rs.getColumnIndex("EVENT_ID")));
		  		event.setRadarStartDate(this.epochDate + (long)rs.getDouble(rs.getColumnIndex("RADAR_START_DATE")));
		  		event.setScanFreq((float)rs.getDouble(rs.getColumnIndex("SCAN_FREQ")));
  				event.setDupThreshold((float)rs.getDouble(rs.getColumnIndex("DUP_THRESHOLD")));
  				event.setDisplayImp((float)rs.getDouble(rs.getColumnIndex("DISPLAY_IMP")));
  				event.setSignalTimeout((float)rs.getDouble(rs.getColumnIndex("SIGNAL_TIMEOUT")));
  				event.setSignalCapacitance((float)rs.getDouble(rs.getColumnIndex("SIGNAL_CAPACITANCE")));
		  		event.setNotes(rs.getString(rs.getColumnIndex("NOTES")));		
		  		events.add(event);
		  	} while (rs.moveToNext());
      }
      rs.close();
    }
  	
  	return events;
  }

  /**
   * Both bounds are exclusive here, while removeEventsFrom deletes with inclusive bounds.
   */
  public List<GhostEvent> eventsFrom(long startDate, long endDate) {
  	List<GhostEvent> events = new ArrayList<GhostEvent>();
  	
  	double startInterval = startDate - this.epochDate;
  	double endInterval = endDate - this.epochDate;
  	
  	SQLiteDatabase mDb = openHelper.getReadableDatabase();
  	String whereArgs[] = {startInterval + "",endInterval + ""};
  	Cursor rs = mDb.rawQuery("SELECT SERIAL_ID, EVENT_DATE, EVENT_ID, RADAR_START_DATE, SCAN_FREQ, DUP_THRESHOLD, " +
                             "DISPLAY_IMP, SIGNAL_TIMEOUT, SIGNAL_CAPACITANCE, NOTES FROM EVENTS " +
                             "WHERE EVENT_DATE > ? AND EVENT_DATE < ? " +
  					 				   "ORDER BY EVENT_DATE DESC",whereArgs);
  	if (rs != null) {
  		if ( rs.moveToFirst()) {
  			do {
  				GhostEvent event = new GhostEvent();
  				event.setSerialId(rs.getInt(rs.getColumnIndex("SERIAL_ID")));
  				event.setEventDate(this.epochDate + (long)rs.getDouble(rs.getColumnIndex("EVENT_DATE")));
  				event.setEventId(rs.getInt(rs.getColumnIndex("EVENT_ID")));
		  		event.setRadarStartDate(this.epochDate + (long)rs.getDouble(rs.getColumnIndex("RADAR_START_DATE")));
		  		event.setScanFreq((float)rs.getDouble(rs.getColumnIndex("SCAN_FREQ")));
  				event.setDupThreshold((float)rs.getDouble(rs.getColumnIndex("DUP_THRESHOLD")));
  				event.setDisplayImp((float)rs.getDouble(rs.getColumnIndex("DISPLAY_IMP")));
  				event.setSignalTimeout((float)rs.getDouble(rs.getColumnIndex("SIGNAL_TIMEOUT")));
  				event.setSignalCapacitance((float)rs.getDouble(rs.getColumnIndex("SIGNAL_CAPACITANCE")));
		  		event.setNotes(rs.getString(rs.getColumnIndex("NOTES")));		  		
  				events.add(event);
  			} while (rs.moveToNext());
  		}
  		rs.close();
  	}
  	
  	return events;
  }

  
  /**
   * Bounds are absolute milliseconds and inclusive; no count of removed rows is returned.
   */
  public void removeEventsFrom(long startDate, long endDate) {
  	double startInterval = startDate - this.epochDate;
  	double endInterval = endDate - this.epochDate;
  	
  	SQLiteDatabase mDb = openHelper.getReadableDatabase();
  	Object whereArgs[] = {startInterval,endInterval};
  	mDb.execSQL("DELETE FROM EVENTS WHERE EVENT_DATE >= ? AND EVENT_DATE <= ?",whereArgs);
  }

  /**
   * Deletes only rows whose stored offset equals eventDate minus the epoch exactly.
   */
  public void removeEventsForEventDate(long eventDate) {
  	double eventInterval = eventDate - this.epochDate;
  	
  	SQLiteDatabase mDb = openHelper.getReadableDatabase();
  	Object whereArgs[] = {eventInterval};
  	mDb.execSQL("DELETE FROM EVENTS WHERE EVENT_DATE = ?",whereArgs);
  }

  /**
   * Removes every event of one session.
   */
  public void removeEventsForRadarStartDate(long startDate) {
  	double startInterval = startDate - this.epochDate;
  	
  	SQLiteDatabase mDb = openHelper.getReadableDatabase();
  	Object whereArgs[] = {startInterval};
  	mDb.execSQL("DELETE FROM EVENTS WHERE RADAR_START_DATE = ?",whereArgs);
  }

  public void saveEvent(GhostEvent e) {
    // The event's own eventDate is not passed, because saveEventWithId always stores the current
    // time.
    saveEventWithId(e.getSerialId(),e.getEventId(),e.getRadarStartDate(),e.getScanFreq(),e.getDupThreshold(),e.getDisplayImp(),e.getSignalTimeout(),e.getSignalCapacitance(),e.getNotes());
  }
  
	public void saveEventWithId(int sid, int eId, long startDate,float scanFreq, float dupThresh, float displayImp, float signalTimeout, float capacitance, String notes) {
		long eventDate = System.currentTimeMillis() - this.epochDate;
		SQLiteDatabase mDb = openHelper.getReadableDatabase();
		// A positive id is written as the key, so INSERT OR REPLACE overwrites the row with that
		// SERIAL_ID. An id of 0 or less leaves the key out and AUTOINCREMENT assigns a new one, as
		// happens for a fresh GhostEvent.
		if (sid > 0) {
      Object insertValues[] = {sid,eventDate,eId,startDate - this.epochDate,scanFreq,dupThresh,displayImp,signalTimeout,capacitance,notes};
			mDb.execSQL("INSERT OR REPLACE INTO EVENTS (SERIAL_ID, EVENT_DATE, EVENT_ID, RADAR_START_DATE, " +
                  "SCAN_FREQ, DUP_THRESHOLD, DISPLAY_IMP, SIGNAL_TIMEOUT, SIGNAL_CAPACITANCE, NOTES) " +
                  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",insertValues);
		} else {
      Object insertValues[] = {eventDate,eId,startDate - this.epochDate,scanFreq,dupThresh,displayImp,signalTimeout,capacitance,notes};
			mDb.execSQL("INSERT OR REPLACE INTO EVENTS (EVENT_DATE, EVENT_ID, RADAR_START_DATE, " +
                  "SCAN_FREQ, DUP_THRESHOLD, DISPLAY_IMP, SIGNAL_TIMEOUT, SIGNAL_CAPACITANCE, NOTES) " +
                  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",insertValues);
		}
	}

  private static class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Dates are stored in REAL columns as millisecond offsets from the epoch.
      db.execSQL("CREATE TABLE " + EVENTS_TABLE_NAME + " (SERIAL_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                 " EVENT_DATE REAL, EVENT_ID INTEGER, RADAR_START_DATE REAL, " +
                 "SCAN_FREQ REAL, DUP_THRESHOLD REAL, DISPLAY_IMP REAL, " +
                 "SIGNAL_TIMEOUT REAL, SIGNAL_CAPACITANCE REAL, NOTES TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.w("GhostDatabase", "Upgrading database from version " + oldVersion
          + " to " + newVersion + ", which will destroy all old data");

      // Any version change drops the table and every stored event with it.
      db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE_NAME);
      onCreate(db);
    }
  }

}
