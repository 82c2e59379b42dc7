package com.zalsavel.android.auth.dto;

import json.JsonName;

/** The user config the mobile backend hands out: user info and transaction config, each with its hash. */
public final class UserConfigDto {
    @JsonName("userInfo")
    private UserInfoDto userInfo;
    @JsonName("userInfoHash")
    private String userInfoHash;
    @JsonName("transactionConfig")
    private TransactionConfigDto transactionConfig;
    @JsonName("transactionConfigHash")
    private String transactionConfigHash;

    public UserInfoDto getUserInfo() {
        return userInfo;
    }

    public String getUserInfoHash() {
        return userInfoHash;
    }

    public TransactionConfigDto getTransactionConfig() {
        return transactionConfig;
    }

    public String getTransactionConfigHash() {
        return transactionConfigHash;
    }
}
