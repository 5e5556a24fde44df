/*
 * Accumulates wall-clock durations per (mainEvent, subEvent) pair: markEvent opens an interval,
 * addElapsed closes it and adds it to the total, and getStat reads one pair or sums all pairs of a
 * main event. Timing must start with markEvent, since addElapsed on an unmarked pair only logs an
 * error. All pairs share one map of EventKey to ReportEvent, with -1 meaning no sub-event.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimerManager
{
    /**
     * Lookups build a new EventKey each time, so they find entries only if EventKey compares by
     * value.
     */
    private Map eventMap;

    public TimerManager()
    {
        this.eventMap = new HashMap();
    }

    /**
     * Returns -1 for a main event outside 1..6, 1 for a sub-event other than -1 or 10000..10006,
     * and 2 when both pass; every branch overwrites the initial 0.
     */
    private int validateEvent(int mainEvent, int subEvent)
    {
        int result = 0;
        if ((mainEvent != 1) && (mainEvent != 2) && (mainEvent != 3) && (mainEvent != 4) && (mainEvent != 5) && (mainEvent != 6))
        {
            ApkPatchLogger.error("TimerUtil", "no such mainEvent " + mainEvent);
            result = -1;
        }
        else if ((subEvent != -1) && (subEvent != 10003) && (subEvent != 10000) && (subEvent != 10002) && (subEvent != 10001) && (subEvent != 10005) && (subEvent != 10004) && (subEvent != 10006))
        {
            ApkPatchLogger.error("TimerUtil", "no such subEvent " + subEvent);
            result = 1;
        }
        else
        {
            result = 2;
        }
        return result;
    }

    public void addElapsed(int mainEvent)
    {
        addElapsed(mainEvent, -1);
    }

    /**
     * Adds now minus latestStartTime to costTime and sets endTime; e.g. marked at 1000 with cost
     * 200, a call at 1300 gives cost 500 and end 1300.
     */
    public void addElapsed(int mainEvent, int subEvent)
    {
        int validateResult = validateEvent(mainEvent, subEvent);
        if ((validateResult == 0) || (validateResult == 2))
        {
            EventKey key = new EventKey(mainEvent, subEvent);
            if (this.eventMap.containsKey(key))
            {
                ReportEvent event = (ReportEvent)this.eventMap.get(key);
                long latestStartTime = event.getLatestStartTime();
                long currentTime = System.currentTimeMillis();
                event.setEndTime(currentTime);
                event.setCostTime(currentTime - latestStartTime + event.getCostTime());
            }
            else
            {
                ApkPatchLogger.error("TimerUtil", "no such event (" + mainEvent + "," + subEvent + ") " + "in the map");
            }
        }
        else
        {
            ApkPatchLogger.error("TimerUtil", "event validate result is " + validateResult);
        }
    }

    public ReportEvent getStat(int mainEvent)
    {
        return getStat(mainEvent, -1);
    }

    public ReportEvent getStat(int mainEvent, int subEvent)
    {
        int validateResult = validateEvent(mainEvent, subEvent);
        if ((validateResult == 0) || (validateResult == 2))
        {
            EventKey key = new EventKey(mainEvent, subEvent);
            if (this.eventMap.containsKey(key))
            {
                ReportEvent temp = (ReportEvent)this.eventMap.get(key);
                // When endTime is earlier than startTime the interval is treated as open: it is
                // closed at now, and the stored event itself is updated.
                if (temp.getEndTime() < temp.getStartTime())
                {
                    long currentTime = System.currentTimeMillis();
                    temp.setEndTime(currentTime);
                    temp.setCostTime(temp.getCostTime() + (currentTime - temp.getLatestStartTime()));
                }
                return temp;
            }
            // With no exact entry for (main, -1), the total is built from every entry of that main
            // event: costs summed, earliest start, latest end; e.g. (2,10000) cost 300 from 1000
            // to 1400 and (2,10001) cost 200 from 1500 to 1700 give cost 500 from 1000 to 1700.
            if (subEvent == -1)
            {
                ReportEvent totalReportEvent = new ReportEvent(key);
                Iterator iterator = this.eventMap.entrySet().iterator();
                long totalCostTime = 0L;
                // If no entry matches, the result keeps cost 0, start Long.MAX_VALUE and end
                // Long.MIN_VALUE.
                long maxEndTime = Long.MIN_VALUE;
                long minStartTime = Long.MAX_VALUE;
                while (iterator.hasNext())
                {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if (((EventKey)entry.getKey()).getMainEvent() == key.getMainEvent())
                    {
                        totalCostTime += ((ReportEvent)entry.getValue()).getCostTime();
                        minStartTime = Math.min(minStartTime, ((ReportEvent)entry.getValue()).getStartTime());
                        maxEndTime = Math.max(maxEndTime, ((ReportEvent)entry.getValue()).getEndTime());
                    }
                }
                totalReportEvent.setCostTime(totalCostTime);
                totalReportEvent.setStartTime(minStartTime);
                totalReportEvent.setEndTime(maxEndTime);
                return totalReportEvent;
            }
        }
        else
        {
            ApkPatchLogger.error("TimerUtil", "event validate result is " + validateResult);
        }
        // Null when validation fails or when a specific sub-event pair was never marked.
        return null;
    }

    public void markEvent(int mainEvent)
    {
        markEvent(mainEvent, -1);
    }

    public void markEvent(int mainEvent, int subEvent)
    {
        int validateResult = validateEvent(mainEvent, subEvent);
        if ((validateResult == 0) || (validateResult == 2))
        {
            EventKey key = new EventKey(mainEvent, subEvent);
            long currentTime = System.currentTimeMillis();
            // Re-marking an existing pair moves only latestStartTime, so startTime keeps the first
            // mark and costTime keeps the earlier total.
            if (this.eventMap.containsKey(key))
            {
                ((ReportEvent)this.eventMap.get(key)).setLatestStartTime(currentTime);
            }
            else
            {
                ReportEvent event = new ReportEvent(key);
                event.setStartTime(currentTime);
                event.setLatestStartTime(currentTime);
                this.eventMap.put(key, event);
            }
        }
        else
        {
            ApkPatchLogger.error("TimerUtil", "event validate result is " + validateResult);
        }
    }
}
