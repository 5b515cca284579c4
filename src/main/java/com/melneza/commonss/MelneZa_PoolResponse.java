/*
 * Maps the pool API reply onto code, message and data fields with fastjson; only a code of exactly
 * 200 counts as success.
 */
package com.melneza.commonss;

import com.alibaba.fastjson.JSON;

public class MelneZa_PoolResponse {
    public int code;
    public String message;
    public MelneZa_PoolData data;

    public int getCode() {
        return code;
    }

    public boolean isSuc() {
        return code == 200;
    }

    /**
     * True only when data is present and its MelneZa_hasList returns true.
     */
    public boolean hasData() { return data != null && data.MelneZa_hasList(); }

    public MelneZa_PoolData getData() {
        return data;
    }

    public static MelneZa_PoolResponse parseFromJson(String json) {
        return JSON.parseObject(json, MelneZa_PoolResponse.class);
    }
}
