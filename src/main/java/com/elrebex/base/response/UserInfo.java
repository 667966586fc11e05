/*
 * Account record read through getters: identity and login token, profile, vip flags, expiry times,
 * cloud storage and quotas. Only userId, token, ua, userName and creationQuota have setters, while
 * aiRemainTimes and fileDownload are public fields that callers write directly.
 */
package com.elrebex.base.response;

/**
 * 用户信息，时间为毫秒时间戳，未开通的会员过期时间为null
 */
public class UserInfo {
    private long userId;
    private String token;
    /**
     * Stored and returned exactly as given; this class never builds it.
     */
    private String ua;
    private String userName;
    private String userImg;
    private String userDesc;
    /**
     * isRegister, isAgent and the vip fields are ints rather than booleans, and this class gives
     * no meaning to their values.
     */
    private int isRegister;
    private int isAgent;
    private int isVip;
    private int isForeverVip;
    private int isTeamUserVip;
    /**
     * Boxed Long: unboxing a null one, as in long t = getVipExpireTime(), throws
     * NullPointerException, and the other expiry times behave the same way.
     */
    private Long vipExpireTime;
    private Long teamVipExpireTime;
    private Long companyVipExpireTime;
    private Long professionalVipExpireTime;
    // 云空间大小（字节）
    private Long totalCloudSize;
    /**
     * Also a nullable Long, so check it and totalCloudSize before subtracting, e.g. 1000 minus 250
     * leaves 750.
     */
    private Long usedCloudSize;
    // 创作额度
    private int creationQuota;
    // H5设计额度
    private int h5DesignQuota;
    // 会员的AI剩余次数
    public int aiRemainTimes;
    // 非会员的AI剩余次数
    public int fileDownload;
    // 0 male, other female
    private int sex;
    private int userAge;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public int getSex() {
        return sex;
    }

    public int getUserAge() {
        return userAge;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public int getIsAgent() {
        return isAgent;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getIsForeverVip() {
        return isForeverVip;
    }

    public int getIsTeamUserVip() {
        return isTeamUserVip;
    }

    public Long getVipExpireTime() {
        return vipExpireTime;
    }

    public Long getTeamVipExpireTime() {
        return teamVipExpireTime;
    }

    public Long getCompanyVipExpireTime() {
        return companyVipExpireTime;
    }

    public Long getProfessionalVipExpireTime() {
        return professionalVipExpireTime;
    }

    public Long getTotalCloudSize() {
        return totalCloudSize;
    }

    public Long getUsedCloudSize() {
        return usedCloudSize;
    }

    public int getCreationQuota() {
        return creationQuota;
    }

    /**
     * Overwrites creationQuota in place; h5DesignQuota has only a getter.
     */
    public void setCreationQuota(int creationQuota) {
        this.creationQuota = creationQuota;
    }

    public int getH5DesignQuota() {
        return h5DesignQuota;
    }
}
