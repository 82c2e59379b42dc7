package com.zalsavel.android.auth.dto;

import java.util.Map;

import json.JsonName;

/** Organization-wide settings (ORGANIZATION_SETTINGS in the user info), name to value. */
public final class OrganizationSettingsDto {
    @JsonName("SETTINGS")
    private Map<String, String> settings;

    public Map<String, String> getSettings() {
        return settings;
    }
}
