package com.youku.analytics;

import android.app.Application;

/**
 * Title ： 通用分析工具
 */
public interface IAnalytics {

    /**
     * 设置调试模式
     *
     * @param debug 如果是true；会产生相对比较多的关于统计的log/如果是上线版本，需要设置false
     */
    void setDebug(boolean debug);

    /**
     * 统计初始化
     *
     * @param application
     */
    void init(Application application);

    /**
     * 统计初始化
     *
     * @param application
     * @param channel   用于标记渠道号
     * @param debug     如果是true，会产生相对比较多的关于统计的log/如果是上线版本；需要设置false
     */
    void init(Application application, String channel, boolean debug);
    
    /**
     * 设置Channel
     *
     * @param channel
     */
    void setChannel(String channel);

    /**
     * 注册 用户的alias
     *
     * @param userid
     */
    void register(String userid);

    /**
     * 登录 用户alias与userId
     *
     * @param alias  alias
     * @param userId userId: 用户userId
     */
    void login(String alias, String userId);

    /**
     * 登出 参数都为空
     */
    void logout();

    /**
     * 用于页面加载事件 @Params pageName
     *
     * @param pageName pageName= xxx
     * @param activity activity= xxxActivity
     */
    void sendPage(String pageName, String activity);

    /**
     * 用于按钮点击事件
     *
     * @param eventPageName 表示页面的名称
     * @param eventId       表示按钮的ID
     */
    void sendBtnClick(String eventPageName, String eventId);

    /**
     * 用于按钮点击事件
     *
     * @param eventPageName     表示页面的名称
     * @param eventId    表示按钮的ID
     * @param keyAndValues : 传入维度数组,其中维度为必填: 偶数为key，奇数为value（例如：new String[]{"key", "value"}）
     */
    void sendBtnClick(String eventPageName, String eventId, String... keyAndValues);

}
