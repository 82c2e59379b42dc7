package com.zalsavel.android.auth.dto;

import json.JsonName;

/** A tax code the merchant may use (TAX_CODES in the user info). */
public final class TaxCodeDto {
    @JsonName("CODE")
    private String code;
    @JsonName("LABEL")
    private String label;

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
