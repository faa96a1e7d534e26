/*
 * Checks GhostDatabase's session grouping, ordering, range bounds and removals on the store that
 * GhostTestBase binds before each test. The save helper writes one event with fixed settings, then
 * sleeps so the next event gets a later event date. It then reads the row back by its word index,
 * which gives tests its serial id and stored date. Sessions are keyed by radar start date. START_B
 * is 600000 ms after START_A, so START_B sorts first.
 */
package com.pellebex.ghostcome;

import static org.junit.Assert.*;

import com.pellebex.ghostcome.events.GhostDatabase;
import com.pellebex.ghostcome.events.GhostEvent;

import org.junit.Test;

import java.util.List;

public class GhostDatabaseTest extends GhostTestBase {
    private static final long START_A = 1700000000000L;
    private static final long START_B = 1700000600000L;

    private GhostDatabase store() {
        return GhostDatabase.defaultGhostStore();
    }

    private GhostEvent save(int wordIndex, long start) throws InterruptedException {
        GhostEvent event = new GhostEvent();
        event.setEventId(wordIndex);
        event.setRadarStartDate(start);
        event.setScanFreq(26f);
        event.setDupThreshold(0.06f);
        event.setDisplayImp(1.1f);
        event.setSignalTimeout(6f);
        event.setSignalCapacitance(21f);
        store().saveEvent(event);
        Thread.sleep(2);   // event dates are the current millisecond
        // The lookup is by word index, so each save within a test must use a distinct index.
        for (GhostEvent saved : store().eventsForStartDate(start)) {
            if (saved.getEventId() == wordIndex) return saved;
        }
        throw new AssertionError("event " + wordIndex + " not saved");
    }

    @Test
    public void sessionsComeNewestFirstWithTheirCountsAndEvents() throws Exception {
        save(1, START_A);
        save(2, START_A);
        save(3, START_B);

        // Each row is {start date, event count}, with the newest start date first.
        long[][] sessions = store().radarStartDates();
        assertArrayEquals(new long[] { START_B, 1 }, sessions[0]);
        assertArrayEquals(new long[] { START_A, 2 }, sessions[1]);
        assertEquals(2, sessions.length);

        List<GhostEvent> events = store().eventsForStartDate(START_A);
        assertEquals(2, events.size());
        assertEquals(2, events.get(0).getEventId());   // newest first
        assertEquals(1, events.get(1).getEventId());
        GhostEvent event = events.get(1);
        assertEquals(START_A, event.getRadarStartDate());
        assertEquals(26f, event.getScanFreq(), 0);
        assertEquals(0.06f, event.getDupThreshold(), 0);
        assertEquals(1.1f, event.getDisplayImp(), 0);
        assertEquals(6f, event.getSignalTimeout(), 0);
        assertEquals(21f, event.getSignalCapacitance(), 0);
        // The store sets the event date at save time, so the test only checks that it is close to
        // now.
        assertTrue(Math.abs(System.currentTimeMillis() - event.getEventDate()) < 10000);
    }

    @Test
    public void eventsFromExcludesItsBoundsWhileRemoveEventsFromIncludesThem() throws Exception {
        long date = save(1, START_A).getEventDate();

        // eventsFrom excludes both ends. For an event at D, the ranges (D, D+1) and (D-1, D) are
        // empty, and only (D-1, D+1) finds it.
        assertTrue(store().eventsFrom(date, date + 1).isEmpty());
        assertTrue(store().eventsFrom(date - 1, date).isEmpty());
        assertEquals(1, store().eventsFrom(date - 1, date + 1).size());

        // removeEventsFrom includes both ends: even the zero-width range (D, D) removes the event.
        store().removeEventsFrom(date, date);
        assertTrue(store().eventsFrom(date - 1, date + 1).isEmpty());
    }

    @Test
    public void removalsByEventDateAndByStartDateTakeOnlyTheirRows() throws Exception {
        GhostEvent first = save(1, START_A);
        save(2, START_A);
        save(3, START_B);

        // Only the row with this exact event date goes. The 2 ms sleep in save keeps the dates of
        // events 1 and 2 apart.
        store().removeEventsForEventDate(first.getEventDate());
        assertEquals(1, store().eventsForStartDate(START_A).size());
        assertEquals(2, store().eventsForStartDate(START_A).get(0).getEventId());

        // Clears the whole START_A session and leaves START_B's event in place.
        store().removeEventsForRadarStartDate(START_A);
        assertTrue(store().eventsForStartDate(START_A).isEmpty());
        assertEquals(1, store().eventsForStartDate(START_B).size());
    }

    @Test
    public void savingWithAPositiveIdReplacesThatRow() throws Exception {
        GhostEvent saved = save(1, START_A);
        // A positive serial id marks a stored row. saveEventWithId then replaces that row rather
        // than adding one.
        assertTrue(saved.getSerialId() > 0);

        store().saveEventWithId(saved.getSerialId(), 9, START_A, 1f, 2f, 3f, 4f, 5f, "moved");
        List<GhostEvent> events = store().eventsForStartDate(START_A);
        assertEquals(1, events.size());
        assertEquals(saved.getSerialId(), events.get(0).getSerialId());
        assertEquals(9, events.get(0).getEventId());
        assertEquals("moved", events.get(0).getNotes());
    }
}
