package com.zalsavel.android.auth.dto;

import java.util.List;

import json.JsonName;

/** The user's access rights (ACCESS in the user info). */
public final class AccessDto {
    @JsonName("ROLES")
    private List<String> roles;

    public List<String> getRoles() {
        return roles;
    }
}
