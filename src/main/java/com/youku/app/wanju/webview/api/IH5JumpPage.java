package com.youku.app.wanju.webview.api;

/**
 * h5 跳转页接口
 */
public interface IH5JumpPage {

    /**
     * 跳转uc主页
     *
     * @param id
     */
    public void toUcenterPage(String id);

    /**
     * 系列剧详情页
     *
     * @param id
     */
    public void toRepositoryPage(String id, int type);

    /**
     * 视频详情页
     *
     * @param id
     */
    public void toVideoDetailPage(String id);

    /**
     * 素材库
     *
     * @param type
     */
    public void toMaterialPage(int type);

    /**
     * 登录
     */
    public void login();

    /**
     * 跳转到登录界面
     * @param requestCode
     */
    public void loginForResult(int requestCode);

    /**
     * share
     * @param title 分享标题
     * @param info 分享内容
     * @param bitmap 图片
     * @param url 分享链接
     */
    public void share(final String title, final String info, final String bitmap, final String url);

    /**
     * url scheme
     */
    public static final String WANJU_SCHEME = "iwanju";
    /**
     * The scheme and host are used together with one of the path names below.
     */
    public static final String WANJU_HOST = "page.wj";

    /**
     * paths
     */
    public static final String WANJU_PAGE_SPACE = "space";
    public static final String WANJU_PAGE_VIDEO = "video";
    public static final String WANJU_PAGE_REPOSITORY = "repository";
    public static final String WANJU_PAGE_STORE = "store";
    public static final String WANJU_PAGE_DUBBINGMAKING = "dubbingMaking";


}
