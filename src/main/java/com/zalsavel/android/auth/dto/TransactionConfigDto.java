package com.zalsavel.android.auth.dto;

import java.util.List;
import java.util.Map;

import json.JsonName;

/** Transaction limits per currency (name to [from, to]), when they were set, and the readers allowed. */
public final class TransactionConfigDto {
    @JsonName("limits")
    private Map<String, Map<String, List<Long>>> limits;
    @JsonName("timestamp")
    private Long timestamp;
    @JsonName("supportedReaders")
    private List<String> supportedReaders;

    public Map<String, Map<String, List<Long>>> getLimits() {
        return limits;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public List<String> getSupportedReaders() {
        return supportedReaders;
    }
}
