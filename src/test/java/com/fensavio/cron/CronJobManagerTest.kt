/*
 * Tests CronJobManager's store of jobs. Creating a job stores it with its first run due one
 * interval from now and posts one notification. Enabling or disabling keeps the job's state and
 * schedule, delete removes it, and a changed schedule gets its next run computed again.
 * initialize(context) is called before any other call.
 */
package com.fensavio.cron

import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CronJobManagerTest {
    @Test
    fun createdJobIsStoredWithItsFirstRunAndEditsKeepIt() {
        val context = RuntimeEnvironment.getApplication() as Context
        CronJobManager.initialize(context)
        val before = System.currentTimeMillis()
        // Every(60_000L) repeats every 60 s.
        val job = CronJobManager.createJob(CronJobCreate("water", CronSchedule.Every(60_000L), CronPayload("drink", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, false))

        val stored = CronJobManager.loadJobs().single()
        assertEquals(job, stored)
        // The first run is due one interval after creation. With before = T, it must lie between T
        // + 60,000 and the current time + 60,000.
        assertTrue(stored.state.nextRunAtMs!! in before + 60_000L..System.currentTimeMillis() + 60_000L)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // Creating the job posts exactly one notification.
        assertEquals(1, notifications.size)

        // The result is nullable, so it is asserted non-null here.
        val disabled = CronJobManager.setJobEnabled(job.id, false)!!
        assertFalse(CronJobManager.findJob(job.id)!!.enabled)
        // Disabling changes only the enabled flag; state and schedule stay as they were.
        assertEquals(stored.state, disabled.state)
        assertEquals(stored.schedule, disabled.schedule)

        // deleteJob returns true, and nothing is left in the store.
        assertTrue(CronJobManager.deleteJob(job.id))
        assertTrue(CronJobManager.loadJobs().isEmpty())
    }

    @Test
    fun anEditedScheduleGetsItsNextRunAnew() {
        CronJobManager.initialize(RuntimeEnvironment.getApplication())
        val job = CronJobManager.createJob(CronJobCreate("Pear", CronSchedule.Every(30 * 60_000L), CronPayload("pear", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, false))
        // The state is also written to the separate state store, where loadState reads it.
        CronJobManager.putState(job.id, job.state)   // as a run leaves it

        // The patch the cron screen's dialog saves.
        CronJobManager.updateJob(job.id, CronJobPatch("Pear", CronSchedule.Every(60_000L), CronPayload("pear", null, null, false), null, null))

        // The interval drops from 1,800,000 ms to 60,000 ms, so a next run kept from the old
        // schedule would fall about 30 minutes ahead, past this bound.
        val latest = System.currentTimeMillis() + 60_000L
        assertTrue(CronJobManager.findJob(job.id)!!.state.nextRunAtMs!! <= latest)
        // Both the job and its separately stored state must hold the new next run.
        assertTrue(CronJobManager.loadState(job.id)!!.nextRunAtMs!! <= latest)
    }
}
