/*
 * Immutable record of a task id, the task class and the class of the activity that started it.
 * Fields and constructor parameters carry matching JSON names so the object can be written out and
 * rebuilt. @Keep stops code shrinking from removing or renaming it.
 */
package com.zalsavel.android.auth.tasks;

import android.app.Activity;

import androidx.annotation.Keep;

import kotlin.reflect.KClass;

import json.JsonName;
import json.JsonParamName;

import task.AuthTask;

@Keep
public final class OAuthState {
    
    @JsonName("taskId")
    private final String taskId;
    
    @JsonName("taskType")
    private final KClass<? extends AuthTask<?>> taskType;
    
    @JsonName("callingActivityClass")
    private final KClass<? extends Activity> callingActivityClass;

    /**
     * Each parameter has the same JSON name as the field it fills, so a serialized key maps back
     * to that same field when the object is read.
     */
    public OAuthState(@JsonParamName("taskId") String taskId, @JsonParamName("taskType") KClass<? extends AuthTask<?>> taskType, @JsonParamName("callingActivityClass") KClass<? extends Activity> callingActivityClass) {
        super();
        this.taskId = taskId;
        this.taskType = taskType;
        this.callingActivityClass = callingActivityClass;
    }
    
    public final KClass<? extends Activity> getCallingActivityClass() {
        return this.callingActivityClass;
    }
    
    public final String getTaskId() {
        return this.taskId;
    }
    
    public final KClass<? extends AuthTask<?>> getTaskType() {
        return this.taskType;
    }
}
