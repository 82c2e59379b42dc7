package com.zalsavel.android.auth.dto;

import json.JsonName;

/** The mobile backend's answer to a revisit: its status. */
public final class RevisitResponsePayload {
    @JsonName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
