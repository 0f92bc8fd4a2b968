package com.brivedor.meal.bean;

import java.io.Serializable;

/**
 * - 用户 model
 */
public class AppUserInfo implements Serializable {
    /**
     * 昵称
     */
    public String nickname;

    /**
     * 性别
     */
    public int userSex;

    /**
     * 头像
     */
    public String avatarUrl;

    /**
     * 粵饭id
     */
    public long yuefanId;

    /**
     * 粵饭token
     */
    public String yuefanToken;

    /**
     * 粵饭token过期时间
     */
    public long yuefanTokenExpired;

    /**
     * 配置表
     */
    public AppConfig appConfig;

    /**
     * 常用手机
     */
    public String phoneId;

    /**
     * 是否已认证
     */
    public boolean isUserVerified;
}
