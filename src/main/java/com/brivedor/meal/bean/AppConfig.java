package com.brivedor.meal.bean;

/**
 * 用户配置表
 */
public class AppConfig {
    /**
     * id
     */
    public long configId;

    /**
     * 配置内容（接口转换为AppConfigContentModel）
     */
    public AppConfigContentModel configContent;
}
