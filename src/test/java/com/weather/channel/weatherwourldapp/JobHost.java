package com.weather.channel.weatherwourldapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.PersistableBundle;
import android.support.v4.app.JobIntentService;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.v21.PlatformJobService;

import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Plays the system's job scheduler, which Robolectric only records: runs an android-job request as
 * the platform would (PlatformJobService with the request's id), and runs the work a
 * JobIntentService enqueued (its onHandleWork on a worker thread while the main looper runs).
 * Tests using it declare @Config(shadows = JobHost.WorkRecorder.class).
 */
public final class JobHost {
    private static final List<Intent> work = new ArrayList<>();
    private static final TimeZone ZONE = TimeZone.getDefault();

    private JobHost() {
    }

    /** Keeps the intent of each enqueueWork call, which Robolectric's shadow drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) {
                work.add(item.getIntent().setComponent(job.getService()));
            }
            return super.enqueue(job, item);
        }
    }

    /** Runs the scheduled request of the tag now, as the platform would; false if none. */
    public static boolean runJob(String tag) throws InterruptedException {
        if (JobManager.instance().getAllJobRequestsForTag(tag).isEmpty()) return false;
        int id = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next().getJobId();
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, id, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null));
        return AppHost.runUntil(() -> shadowOf(service).getIsJobFinished(), 10000);
    }

    /**
     * Runs the work enqueued so far for the service class (every service's when null), each on a new
     * service's onHandleWork in a worker thread while the main looper runs; returns how many were run.
     */
    public static int runWork(Class<?> serviceClass, long millis) throws Exception {
        List<Intent> mine;
        synchronized (work) {
            mine = work.stream().filter(i -> serviceClass == null || i.getComponent().getClassName().equals(serviceClass.getName()))
                    .collect(Collectors.toList());
            work.removeAll(mine);
        }
        for (Intent intent : mine) {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            Object service = Robolectric.buildService(type).create().get();
            Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            worker.start();
            AppHost.runUntil(() -> !worker.isAlive(), millis);
        }
        return mine.size();
    }

    /**
     * The app reads the real clock in the default time zone; this picks the zone whose local time
     * is now hour:minute (seconds as they are). reset() restores the zone.
     */
    public static void setLocalTime(int hour, int minute) {
        long day = TimeUnit.DAYS.toMillis(1);
        long offset = Math.floorMod(TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute)
                - Math.floorMod(System.currentTimeMillis(), day) / 60000 * 60000 + day / 2, day) - day / 2;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (offset / 1000))));
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset));
    }

    /**
     * Forgets recorded work (the list outlives a test), JobIntentService's enqueuers (they hold
     * the job scheduler of an earlier test's application) and android-job's jobs (its JobManager is
     * one per JVM), and restores the time zone.
     */
    public static void reset() {
        JobManager.instance().cancelAll();
        synchronized (work) {
            work.clear();
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        TimeZone.setDefault(ZONE);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(ZONE));
    }
}
