/*
 * Groups analytics name strings by screen in nested interfaces. In each group the PAGE_ or
 * SPACE_PAGE constant holds a page name and the other constants hold event IDs, a pair that fits
 * the eventPageName and eventId parameters of IAnalytics.sendBtnClick. KEY holds property names
 * for the even positions of its keyAndValues array. Apart from the page, KEY_ and PID constants,
 * each value is the same text as its field name, so renaming a field means keeping its old string
 * if the reported events are to stay the same.
 */
package com.youku.analytics;

/**
 * Members of an interface are implicitly public and static, and fields are also final, so each
 * string is a compile-time constant reached as, for example,
 * AnalyticsConfig.HOME_TAB.home_searchclick; callers get the value inlined and must be recompiled
 * when a value changes.
 */
public interface AnalyticsConfig {

    /**
     * 统计使用的PID
     */
    public static final String PID = "YOUR_ANALYTICS_PID";

    /**
     * 首次登陆页面
     */
    static interface LOGIN_PAGE {
        /**
         * Page name for this group; the five IDs below are one per login_ entry, login_ignore
         * included, and each value matches its field name.
         */
        static final String PAGE_LOGIN_PAGE    = "login_page";

        static final String login_sinawb       = "login_sinawb";
        static final String login_youku        = "login_youku";
        static final String login_WX           = "login_WX";
        static final String login_QQ           = "login_QQ";
        static final String login_ignore       = "login_ignore";
    }

    /**
     * 首页
     */
    static interface HOME_TAB {
        /**
         * Page name for the HOME_TAB events; given as eventPageName it becomes the hit's event
         * page, so (PAGE_HOME_TAB, home_searchclick) sends event home_searchclick on page
         * home_tab.
         */
        static final String PAGE_HOME_TAB                   = "home_tab";
        /**
         * Unlike its neighbours this is a property name, "key", which fits an even slot of
         * keyAndValues; for example (PAGE_HOME_TAB, home_filterclick, KEY_FILTER, "x") adds the
         * property key=x.
         */
        static final String KEY_FILTER                      = "key";

        /**
         * The album IDs come in favorite and unfavorite pairs, so a toggle is reported as two
         * distinct IDs rather than as one ID with a state property.
         */
        static final String home_artsclick                  = "home_artsclick";
        static final String home_album_newclick             = "home_album_newclick";
        static final String home_album_hotclick             = "home_album_hotclick";
        static final String home_album_headlibclick         = "home_album_headlibclick";
        static final String home_album_dublibclick          = "home_album_dublibclick";
        static final String home_album_favoriteclick        = "home_album_favoriteclick";
        static final String home_album_unfavoriteclick      = "home_album_unfavoriteclick";
        static final String home_searchclick                = "home_searchclick";
        static final String home_filterclick                = "home_filterclick";
        static final String home_filter_btn                 = "home_filter_btn";

        static final String home_play_dubclick              = "home_play_dubclick";

        /**
         * The head and dub preview and download IDs mirror each other, each pair differing only in
         * the head or dub part of the name.
         */
        static final String home_head_playclick             = "home_head_playclick";
        static final String home_head_previewclick          = "home_head_previewclick";
        static final String home_head_downloadclick         = "home_head_downloadclick";
        static final String home_dub_previewclick           = "home_dub_previewclick";
        static final String home_dub_downloadclick          = "home_dub_downloadclick";

        static final String home_popularclick               = "home_popularclick";
        static final String home_movieclick                 = "home_movieclick";
        static final String home_tvclick                    = "home_tvclick";
        static final String home_animationclick             = "home_animationclick";
        static final String home_popularcoverclick          = "home_popularcoverclick";
        static final String home_albumclick                 = "home_albumclick";

        /**
         * These four IDs start with search_ but sit under HOME_TAB, so with PAGE_HOME_TAB they
         * report on page home_tab.
         */
        static final String search_workclick                = "search_workclick";
        static final String search_materialclick            = "search_materialclick";
        static final String search_albumclick               = "search_albumclick";
        static final String search_userclick                = "search_userclick";

    }

    /**
     * 打投
     */
    static interface HOTLIST_TAB {
        /**
         * Page name for HOTLIST_TAB; follow and unfollow are separate IDs, and the unfollow ID is
         * declared last.
         */
        static final String PAGE_HOTLIST_TAB    = "hotlist_tab";

        static final String hotlist_headclick   = "hotlist_headclick";
        static final String hotlist_followclick = "hotlist_followclick";
        static final String hotlist_likeclick   = "hotlist_likeclick";
        static final String hotlist_enterclick  = "hotlist_enterclick";
        static final String hotlist_unfollowclick  = "hotlist_unfollowclick";
    }

    /**
     * PLAY_TAB mixes the playlib_, playhead_, playdub_, homehot_, downloaded_ and home_ prefixes
     * under one page name, so the grouping comes from this interface and not from a string's
     * prefix.
     */
    static interface PLAY_TAB {

        static final String PAGE_PLAY_TAB                   = "play_tab";

        static final String playlib_libraryclick            = "playlib_libraryclick";
        static final String libraryclick                    = "libraryclick";
        /**
         * The value starts with a capital D, exactly as the field name does.
         */
        static final String Downloadedclick                 = "Downloadedclick";

        static final String playhead_bigheadclick           = "playhead_bigheadclick";
        static final String playdub_quickdubclick           = "playdub_quickdubclick";

        static final String homehot_usercollection          = "homehot_usercollection";
        static final String homehot_workcollection          = "homehot_workcollection";
        static final String homehot_bannerclick             = "homehot_bannerclick";
        static final String libSelectionClick               = "libSelectionClick";
        /**
         * The value holds a double underscore, matching the field name, so it is a different
         * string from the single-underscore spelling.
         */
        static final String downloaded__manageclick         = "downloaded__manageclick";
        static final String downloaded_deleteclick          = "downloaded_deleteclick";
        static final String homehot_workcollectionmore      = "homehot_workcollectionmore";
        static final String homehot_usercollectionmore      = "homehot_usercollectionmore";

        static final String home_activity_coverclick        = "home_activity_coverclick";
        static final String home_hot_videoclick             = "home_hot_videoclick";
        static final String home_hot_editorRecommend        = "home_hot_editorRecommend";

    }

    /**
     * MINE_TAB holds both mine_ and set_ IDs, and with PAGE_MINE_TAB all of them report on page
     * mine_tab.
     */
    static interface MINE_TAB {
        static final String PAGE_MINE_TAB                   = "mine_tab";
        static final String mine_headclick                  = "mine_headclick";
        static final String mine_setclick                   = "mine_setclick";
        /**
         * The set_ IDs share the MINE_TAB page name; this file declares no separate page constant
         * for them.
         */
        static final String set_editclick                   = "set_editclick";
        static final String set_cleanclick                  = "set_cleanclick";
        static final String set_aboutusclick                = "set_aboutusclick";
        static final String set_privacyclick                = "set_privacyclick";
        static final String set_adviceclick                 = "set_adviceclick";
        static final String set_generalclick                = "set_generalclick";
        static final String set_outclick                    = "set_outclick";
        static final String mine_materialDownloadedclick    = "mine_materialDownloadedclick";
        static final String mine_msgclick                   = "mine_msgclick";
        static final String mine_inboxclick                 = "mine_inboxclick";
        static final String mine_likeclick                  = "mine_likeclick";
        static final String mine_commentclick               = "mine_commentclick";
        static final String mine_activitiesclick            = "mine_activitiesclick";
        static final String mine_mentionclick               = "mine_mentionclick";
        /**
         * Favorite management, list, album, work and delete each get their own ID.
         */
        static final String mine_favoritemanagementclick    = "mine_favoritemanagementclick";
        static final String mine_favoriteclick              = "mine_favoriteclick";
        static final String mine_favoritealbumclick         = "mine_favoritealbumclick";
        static final String mine_favoriteworkclick          = "mine_favoriteworkclick";
        static final String mine_favoritedeleteclick        = "mine_favoritedeleteclick";
        static final String mine_add_follow        = "mine_add_follow";
    }

    /**
     * FOLLOW_PAGE records like and unlike, and favorite and unfavorite, as paired IDs; follow_like
     * and follow_unlike have no click suffix, while the other events here do.
     */
    static interface FOLLOW_PAGE {
        static final String PAGE_FOLLOW_PAGE            = "follow_page";
        static final String follow_headclick            = "follow_headclick";
        static final String follow_shareclick           = "follow_shareclick";
        static final String follow_commentclick         = "follow_commentclick";
        static final String follow_like                 = "follow_like";
        static final String follow_unlike               = "follow_unlike";
        static final String follow_favoriteclick        = "follow_favoriteclick";
        static final String follow_unfavoriteclick      = "follow_unfavoriteclick";
        static final String follow_add_followclick      = "follow_add_followclick";
        static final String follow_add_searchclick      = "follow_add_searchclick";
    }

    /**
     * PERSONAL_PAGE holds the mypage_, personalpage_ and other_ prefixes, so the other_ follow,
     * blacklist and report IDs share the personal_page page name.
     */
    static interface PERSONAL_PAGE {
        static final String PAGE_PERSONAL_PAGE                  = "personal_page";
        static final String mypage_uploadingclick               = "mypage_uploadingclick";
        /**
         * The fan, follow and work tab switches each report under their own ID.
         */
        static final String personalpage_fantabclick            = "personalpage_fantabclick";
        static final String personalpage_followtabclick         = "personalpage_followtabclick";
        static final String personalpage_worktabclick           = "personalpage_worktabclick";
        static final String personalpage_followbuttonclick      = "personalpage_followbuttonclick";
        static final String personalpage_unfollowbuttonclick    = "personalpage_unfollowbuttonclick";
        static final String personalpage_shareclick             = "personalpage_shareclick";
        static final String other_followbuttonclick             = "other_followbuttonclick";
        static final String other_unfollowbuttonclick           = "other_unfollowbuttonclick";
        static final String other_moreblacklistclick            = "other_moreblacklistclick";
        static final String other_cancelblacklistclick          = "other_cancelblacklistclick";
        static final String other_morereportclick               = "other_morereportclick";
        static final String personalpage_more               = "personalpage_more";
        static final String personalpage_workclick               = "personalpage_workclick";

    }

    /**
     * PLAY_PAGE IDs pair with page play_page, and a content ID can travel as a KEY property; for
     * example (PAGE_PLAY_PAGE, playpage_likeclick, KEY.KEY_PRODUCE, "42") adds produceId=42.
     */
    static interface PLAY_PAGE {
        static final String PAGE_PLAY_PAGE                  = "play_page";
        static final String playpage_materialnameclick      = "playpage_materialnameclick";
        static final String playpage_dubbuttonclick         = "playpage_dubbuttonclick";
        /**
         * Like and unlike, and the favorite and follow toggles below, use distinct IDs for each
         * direction.
         */
        static final String playpage_likeclick              = "playpage_likeclick";
        static final String playpage_unlikeclick            = "playpage_unlikeclick";
        static final String playpage_commentclick           = "playpage_commentclick";
        static final String playpage_replyclick             = "playpage_replyclick";
        static final String playpage_deletecommentclick     = "playpage_deletecommentclick";
        static final String playpage_shareclick             = "playpage_shareclick";
        static final String playpage_favoriteclick          = "playpage_favoriteclick";
        static final String playpage_unfavoriteclick        = "playpage_unfavoriteclick";
        static final String playpage_albumclick             = "playpage_albumclick";
        static final String playpage_reportclick            = "playpage_reportclick";
        static final String playpage_followbuttonclick      = "playpage_followbuttonclick";
        static final String playpage_unfollowbuttonclick    = "playpage_unfollowbuttonclick";
        static final String playpage_deleteworkclick        = "playpage_deleteworkclick";
        static final String playpage_headclick              = "playpage_headclick";
        static final String playpage_inpersonalpage         = "playpage_inpersonalpage";
        static final String playpage_moreclick              = "playpage_moreclick";
        static final String playpage_playerclick            = "playpage_playerclick";

    }

    /**
     * DUB_PAGE names many steps as separate IDs: start, two next-step IDs, role choice, BGM on and
     * off, subtitle choices, preview, and the upload, draft and cancel choices.
     */
    static interface DUB_PAGE {
        static final String PAGE_DUB_PAGE                   = "dub_page";
        static final String dubpage_pauseclick              = "dubpage_pauseclick";
        static final String dubpage_startbuttonclick        = "dubpage_startbuttonclick";
        /**
         * The two next-step IDs are spelled differently, nextstep_one and next_step_two, and each
         * value matches its own field.
         */
        static final String dubpage_nextstep_oneclick       = "dubpage_nextstep_oneclick";
        static final String dubpage_originalclick           = "dubpage_originalclick";
        static final String dubpage_reselectionclick        = "dubpage_reselectionclick";
        static final String dubpage_choosebothclick         = "dubpage_choosebothclick";
        static final String dubpage_chooseroleoneclick      = "dubpage_chooseroleoneclick";
        static final String dubpage_chooseroletwoclick      = "dubpage_chooseroletwoclick";
        static final String dubpage_next_step_twoclick      = "dubpage_next_step_twoclick";
        /**
         * BGM on and off are separate IDs, so the chosen state is carried by the ID and not by a
         * property.
         */
        static final String dubpage_BGMonclick              = "dubpage_BGMonclick";
        static final String dubpage_BGMoffclick             = "dubpage_BGMoffclick";
        /**
         * Five subtitle IDs follow, one per choice, each with the dubpage_ prefix and the
         * subtitleclick suffix.
         */
        static final String dubpage_qingxiusubtitleclick    = "dubpage_qingxiusubtitleclick";
        static final String dubpage_nonesubtitleclick       = "dubpage_nonesubtitleclick";
        static final String dubpage_morensubtitleclick      = "dubpage_morensubtitleclick";
        static final String dubpage_gufengsubtitleclick     = "dubpage_gufengsubtitleclick";
        static final String dubpage_cutesubtitleclick       = "dubpage_cutesubtitleclick";
        static final String dubpage_previewclick            = "dubpage_previewclick";
        /**
         * Cancel and confirm are separate IDs, for example dubpage_cancelfanquanclick and
         * dubpage_tofanquanclick.
         */
        static final String dubpage_cancelfanquanclick      = "dubpage_cancelfanquanclick";
        static final String dubpage_tofanquanclick          = "dubpage_tofanquanclick";
        static final String dubpage_cancelsavetophoneclick  = "dubpage_cancelsavetophoneclick";
        static final String dubpage_cancelsendtoYKclick     = "dubpage_cancelsendtoYKclick";
        static final String dubpage_draftclick              = "dubpage_draftclick";
        static final String dubpage_sendtoyoukuclick        = "dubpage_sendtoyoukuclick";
        static final String dubpage_previewworkclick        = "dubpage_previewworkclick";
        static final String dubpage_dialectclick            = "dubpage_dialectclick";
        static final String dubpage_outclick                = "dubpage_outclick";
        static final String dubpage_changecoverclick        = "dubpage_changecoverclick";
        static final String dubpage_uploadbuttonclick       = "dubpage_uploadbuttonclick";
        static final String dubpage_againclick              = "dubpage_againclick";

    }

    /**
     * HEAD_PAGE names its page field SPACE_PAGE, as do the two RECOMMEND_ groups and SERIES_PAGE;
     * each has a different value, so the enclosing interface must be named, and
     * HEAD_PAGE.SPACE_PAGE is playhead_page.
     */
    static interface HEAD_PAGE {
        static final String SPACE_PAGE                          = "playhead_page";
        static final String playhead_beginplayclick             = "playhead_beginplayclick";
        static final String playhead_nextstepclick              = "playhead_nextstepclick";
        static final String playhead_previewheadshowclick       = "playhead_previewheadshowclick";
        static final String playhead_dialectclick               = "playhead_dialectclick";
        static final String playhead_changecoverclick           = "playhead_changecoverclick";
        static final String playhead_changecameraclick          = "playhead_changecameraclick";
        static final String playhead_uploadbuttonclick          = "playhead_uploadbuttonclick";
        static final String playhead_introduceclick             = "playhead_introduceclick";
        /**
         * Saving, sharing and sending each have a confirm ID and a cancel ID, the same shape as in
         * DUB_PAGE but with the playhead_ prefix.
         */
        static final String playhead_savetoPhoneclick           = "playhead_savetoPhoneclick";
        static final String playhead_cancelsavetophoneclick     = "playhead_cancelsavetophoneclick";
        static final String playhead_tofanquanclick             = "playhead_tofanquanclick";
        static final String playhead_cancelsendfanquanclick     = "playhead_cancelsendfanquanclick";
        static final String playhead_sendtoyoukuclick           = "playhead_sendtoyoukuclick";
        static final String playhead_cancelsendtoYKclick        = "playhead_cancelsendtoYKclick";
        static final String playhead_draftclick                 = "playhead_draftclick";
        static final String playhead_deleteclick                = "playhead_deleteclick";
        static final String playhead_outclick                   = "playhead_outclick";
    }

    /**
     * The page name is recommend_head_page, while its three event IDs use the playhead_ prefix.
     */
    static interface RECOMMEND_HEAD_PAGE {
        static final String SPACE_PAGE                  = "recommend_head_page";
        static final String playhead_libraryclick       = "playhead_libraryclick";
        static final String playhead_chooselibclick     = "playhead_chooselibclick";
        static final String playhead_enterplayclick     = "playhead_enterplayclick";
    }

    /**
     * Same shape as RECOMMEND_HEAD_PAGE, with the playdub_ prefix and page recommend_dub_page.
     */
    static interface RECOMMEND_VOICE_PAGE {
        static final String SPACE_PAGE                  = "recommend_dub_page";
        static final String playdub_libraryclick        = "playdub_libraryclick";
        static final String playdub_chooselibclick      = "playdub_chooselibclick";
        static final String playdub_begindubclick       = "playdub_begindubclick";
    }

    /**
     * KEY holds property names, not page or event IDs; they go in even positions of sendBtnClick's
     * keyAndValues, each followed by its value, so (KEY_BANNER, "7", KEY_VALUE, "x") yields
     * bannerId=7 and value=x, while an array of odd length drops them all.
     */
    static interface KEY {
        /**
         * The value is spelled metarialId, so the reported property key is that exact text.
         */
        public static final String KEY_METARIAL                 = "metarialId";
        public static final String KEY_PRODUCE                  = "produceId";
        public static final String KEY_BANNER                   = "bannerId";
        public static final String KEY_REPOSITORY               = "repositoryId";
        public static final String KEY_ACTIVITIES               = "activitiesId";
        public static final String KEY_VALUE                    = "value";
    }

    /**
     * SERIES_PAGE mixes one playpage_ ID with five playlib_ IDs, and all of them report on page
     * series_page when paired with its SPACE_PAGE.
     */
    static interface SERIES_PAGE {
        static final String SPACE_PAGE                      = "series_page";
        static final String playpage_albumsharesinaclick    = "playpage_albumsharesinaclick";
        static final String playlib_albumshareQQclick       = "playlib_albumshareQQclick";
        static final String playlib_albumshareWXQclick      = "playlib_albumshareWXQclick";
        static final String playlib_albumshareWXclick       = "playlib_albumshareWXclick";
        static final String playlib_albumshareclick         = "playlib_albumshareclick";
        static final String playlib_albumshareQzoneclick    = "playlib_albumshareQzoneclick";
    }
}
