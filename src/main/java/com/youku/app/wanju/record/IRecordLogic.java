/*
 * Contract for a recorder that works in segments. start and stop take positions on the caller's
 * timeline, stopped segments collect as RecordData, and reset discards them. Shown implementations
 * may ignore the position, duration and completion methods.
 */
package com.youku.app.wanju.record;

import com.youku.app.wanju.record.bean.RecordData;

import java.util.ArrayList;

public interface IRecordLogic {

    void setCurPosition(int position);

    void start(int startTime);

    boolean isRecord();

    void stop(int time);

    void reset();

    int getRecordMaxDuration();

    void setRecordMaxDuration(int duration);

    void setComplete(boolean isComplete);

    boolean isComplete();

    ArrayList<RecordData> getRecordDataList();

    void addRecordDataList(ArrayList<RecordData> recordDataList);

}
