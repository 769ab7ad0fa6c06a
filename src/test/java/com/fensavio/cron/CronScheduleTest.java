/*
 * Encodes a CronSchedule.Every through the schedule's generated kotlinx serializer and checks that
 * decoding the JSON gives back an equal value.
 */
package com.fensavio.cron;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.Json;
import org.junit.Test;

public class CronScheduleTest {
    @Test
    public void scheduleSurvivesItsStoredJsonForm() {
        CronSchedule every = new CronSchedule.Every(60_000L);
        String json = Json.Default.encodeToString(CronSchedule.Companion.serializer(), every);
        assertEquals(every, Json.Default.decodeFromString(CronSchedule.Companion.serializer(), json));
    }
}
