package com.brivedor.meal.bean;

import java.io.Serializable;

/**
 * 用户配置表
 */
public class AppConfig implements Serializable {
    /**
     * id
     */
    public long configId;

    /**
     * 配置内容（接口转换为AppConfigContentModel）
     */
    public AppConfigContentModel configContent;
}
