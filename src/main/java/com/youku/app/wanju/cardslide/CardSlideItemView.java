/*
 * A single card in the sliding card panel: it shows one video's cover, title, counts, author and
 * follow button, hosts the player container, and animates both its own position and a like effect.
 * Data enters through fillData or updateInteractStatus, which store the VideoInfo that the click
 * handlers, like helpers and follow helpers later read. Taps do nothing unless
 * setIsCurrentLayout(true) has marked this card as the active one. Several handlers then check
 * login and network before handing off to the PlayerListener, LikeListener, FollowListener or
 * CardSwitchListener the owner has set. Two Rebound springs move the view by offsets and report
 * each step to the CardSlidePanel given in setParentView. goFullScreen and goSmallScreen switch
 * the layout between a swapped full-screen size and the card size.
 */
package com.youku.app.wanju.cardslide;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.widget.CellImageLayout;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.DeviceInfo;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

/**
 * LinearLayout that inflates R.layout.cardslide_item into itself, so every findViewById below
 * looks up a child of that layout.
 */
public class CardSlideItemView extends LinearLayout {
    private Context mCtx;
    /**
     * Default left margin in pixels, replaced by the styleable dimension at index 0 when present;
     * the same margin is subtracted on both sides to get the card width.
     */
    private float itemMarginLeft = 15;
    private float itemStrokeWidth = 5;
    /**
     * Rebound springs for the left and top position; created in initSpring, seeded by animTo and
     * stopped by onStartDragging.
     */
    private Spring springX, springY;
    private CardSlidePanel parentView;
    /**
     * Gate checked by every click handler and by updateInteractStatus before it shows the floating
     * like button; only the owner changes it, through setIsCurrentLayout.
     */
    private boolean isCurrentLayout = false;
    /**
     * True while the player layer is shown instead of the cover; showPlayLayer sets it,
     * showPlayCover clears it, and setIsPlayed overrides it directly.
     */
    private boolean isPlayed = false;
    private CardSlidePanel.CardSwitchListener cardSwitchListener;

    /**
     * True from startLikeAnim until the icon animation ends; the like button's click handler skips
     * the listener while it is true, so one animation yields one like call.
     */
    public boolean bLikingAnim = false;
    /**
     * 0 until startLikeAnim sets 1; both animation end callbacks finish the like (liked icon,
     * label reset) only when the value is 1 or 2, so setLikeState with another value before they
     * end skips that step.
     */
    private int likeState = 0;
    /**
     * Screen size captured once in the constructor; the width sizes the card and is used as the
     * height in goFullScreen.
     */
    private int nScreenWidth, nScreenHeight;

    /**
     * smallItemWidth is the screen width minus the margin on both sides; smallVideoWidth copies it
     * and is what goSmallScreen restores.
     */
    private int smallItemWidth, smallVideoWidth, smallVideoHeight;

    private View topSection;
    private RelativeLayout itemLayout, videoInfoLayout;

    private LinearLayout player_info_layout;

    private CellImageLayout playerLayoutOut;

    private LinearLayout loadingLayout;
    private ImageView tipsImage;
    private TextView tipsText;

    private RelativeLayout playerCoverLayout;
    private ImageView coverImage;
    private RelativeLayout playerContainer;
    private ImageView playerBtnPlay;

    private TextView mLikeText;
    private ImageView mLikeImage;

    private TextView videoTitle;
    private LinearLayout vv_count_layout;
    private TextView vvCount;
    private LinearLayout likeCountLayout;
    private TextView likeCount;
    private LinearLayout comment_count_layout;
    private TextView commentCount;
    private CircleImageView userAvatar;
    private TextView userName;
    private ImageView vvIcon, commentIcon, likeIcon;

    private LinearLayout followLayout;
    private RelativeLayout followBtnLayout;
    private TextView followText;

    private ImageView bottom_line;
    private View bottom_layout;
    private LinearLayout user_info_layout;

    private VideoInfo videoInfo;

    public CardSlidePanel.PlayerListener mPlayerListener;
    public FollowListener mFollowListener;
    public LikeListener mLikeListener;

    /**
     * Left margin of the player frame, captured on the first goFullScreen while it is still 0, so
     * goSmallScreen can put it back on both sides.
     */
    private int nPlayerLayoutOutMargin;

    /**
     * Avatar and cover options share one setup: reset the view before loading, cache on disk,
     * decode ARGB_8888, scale exactly, and show a placeholder drawable both while loading and on
     * failure.
     */
    private DisplayImageOptions userAvatarOptions, mCoverOptions;

    /**
     * Delegates through the two-argument constructor to the three-argument one, which does all the
     * setup.
     */
    public CardSlideItemView(Context context) {
        this(context, null);
        mCtx = context;
    }

    public CardSlidePanel.CardSwitchListener getCardSwitchListener() {
        return cardSwitchListener;
    }

    public void setCardSwitchListener(CardSlidePanel.CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    public CardSlideItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mCtx = context;
    }

    /**
     * Inflates the layout, reads the margin attributes, sizes the card from the screen width,
     * looks up children, wires the click handlers, then builds the springs and image options. The
     * context is cast to Activity for screen metrics and for launching screens, so it must be an
     * Activity.
     */
    public CardSlideItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.cardslide_item, this);
        mCtx = context;

        // Dimensions are read by styleable index (0 margin, 1 stroke), falling back to the current
        // field values, and truncated to whole pixels; recycle releases the TypedArray afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cardslide_item);
        itemMarginLeft = (int) a.getDimension(0, itemMarginLeft);
        itemStrokeWidth = (int) a.getDimension(1, itemStrokeWidth);
        a.recycle();

        nScreenWidth = (int) DeviceInfo.getScreenWidth((Activity) context);
        // Prefers the real screen height and falls back to getScreenHeight when that call returns
        // 0.
        nScreenHeight = DeviceInfo.getRealScreenHeight(mCtx);
        if (nScreenHeight == 0) {
            nScreenHeight = (int) DeviceInfo.getScreenHeight((Activity) mCtx);
        }
        topSection = findViewById(R.id.top_section);

        itemLayout = (RelativeLayout) findViewById(R.id.item_layout);
        videoInfoLayout = (RelativeLayout) findViewById(R.id.video_info_layout);
        player_info_layout = (LinearLayout) findViewById(R.id.player_info_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        // Example: a 1080 px wide screen with the 15 px default margin gives a 1050 px card placed
        // 15 px from the left edge.
        smallItemWidth = (int) (nScreenWidth - 2 * itemMarginLeft);
        params.width = smallItemWidth;
        params.leftMargin = (int) itemMarginLeft;
        itemLayout.setLayoutParams(params);

        smallVideoWidth = smallItemWidth;
        // The video info area gets the same width as the card so both line up in card mode.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoInfoLayout.getLayoutParams();
        params2.width = smallVideoWidth;
        videoInfoLayout.setLayoutParams(params2);

        playerLayoutOut = (CellImageLayout) findViewById(R.id.player_layout_out);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        tipsImage = (ImageView) findViewById(R.id.tips_image);
        tipsText = (TextView) findViewById(R.id.tips_text);

        playerCoverLayout = (RelativeLayout) findViewById(R.id.player_cover_layout);
        coverImage = (ImageView) findViewById(R.id.video_cover);

        playerContainer = (RelativeLayout) findViewById(R.id.player_container);
        // The player container starts tagged "unplay"; this class never reads or changes the tag.
        playerContainer.setTag("unplay");
        playerBtnPlay = (ImageView) findViewById(R.id.player_btn_play);
        playerBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button passes true to onStart, while startCanAutoPlay passes false; it
                // also needs a network connection and a PlayerListener.
                if (isCurrentLayout) {
                    if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                    } else {
                        if (mPlayerListener != null) {
                            // The button is hidden before onStart runs so it is already gone when
                            // the player takes over the container.
                            playerBtnPlay.setVisibility(View.GONE);
                            mPlayerListener.onStart(CardSlideItemView.this, playerContainer, videoInfo, true);
                        }
                    }
                }
            }
        });

        mLikeText = (TextView) findViewById(R.id.like_text);
        mLikeImage = (ImageView) findViewById(R.id.like_image);
        mLikeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: active card, then login (opens the login screen with request
                // code 1250 instead), then network, then a listener that is set, then no like
                // animation in progress.
                if (isCurrentLayout) {
                    // 先判断是否登陆
                    if (!LoginManager.getInstance().isLogin()) {
                        LoginRegisterActivity.launch((Activity) mCtx, 1250);
                    } else {
                        // 再判断有没有网络
                        if (!NetUtil.hasInternet(getContext())) {
                            ToastUtil.showWarning(R.string.no_network_tips);
                        } else {
                            if (mLikeListener != null) {
                                if (!isLikingAnim()) {
                                    mLikeListener.onLike(CardSlideItemView.this, videoInfo);
                                    // The analytics click event is sent only when onLike was
                                    // actually called.
                                    AnalyticsManager.getInstance().sendBtnClick("hotlist_tab", "hotlist_likeclick");
                                }
                            }
                        }
                    }
                }
            }
        });

        videoTitle = (TextView) findViewById(R.id.video_title);
        vv_count_layout = (LinearLayout) findViewById(R.id.vv_count_layout);
        vvCount = (TextView) findViewById(R.id.vv_count);
        likeCountLayout = (LinearLayout) findViewById(R.id.like_count_layout);
        likeCount = (TextView) findViewById(R.id.like_count);
        comment_count_layout = (LinearLayout) findViewById(R.id.comment_count_layout);
        commentCount = (TextView) findViewById(R.id.comment_count);
        userAvatar = (CircleImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        vvIcon = (ImageView) findViewById(R.id.vv_icon);
        commentIcon = (ImageView) findViewById(R.id.comment_icon);
        likeIcon = (ImageView) findViewById(R.id.like_icon);

        followLayout = (LinearLayout) findViewById(R.id.follow_layout);
        followBtnLayout = (RelativeLayout) findViewById(R.id.follow_btn_layout);
        followText = (TextView) findViewById(R.id.follow_text);

        bottom_line = (ImageView) findViewById(R.id.bottom_line);
        bottom_layout = findViewById(R.id.bottom_layout);
        user_info_layout = (LinearLayout) findViewById(R.id.userinfo_layout);
        user_info_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar or name area opens the home page of the first author in the
                // list; the numeric id is turned into a string by concatenation.
                if (isCurrentLayout) {
                    if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                    } else {
                        // 根据上游传过来的数据跳转到个人主页面
                        if (null != videoInfo && videoInfo.authorList.size() > 0) {
                            Author author = videoInfo.authorList.get(0);
                            if (null != author) {
                                String actor_id = author.getId() + "";
                                UCenterHomePageActivity.launch((Activity) mCtx, actor_id);
                                AnalyticsManager.getInstance().sendBtnClick("hotlist_tab", "hotlist_headclick");
                            }
                        }
                    }
                }
            }
        });
        // The title and the three count areas all forward to cardSwitchListener with the tapped
        // view, so the listener tells them apart by that view.
        videoTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentLayout && cardSwitchListener != null) {
                    cardSwitchListener.onItemClick(CardSlideItemView.this, v);
                }
            }
        });
        vv_count_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentLayout && cardSwitchListener != null) {
                    cardSwitchListener.onItemClick(CardSlideItemView.this, v);
                }
            }
        });
        likeCountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentLayout && cardSwitchListener != null) {
                    cardSwitchListener.onItemClick(CardSlideItemView.this, v);
                }

            }
        });
        comment_count_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentLayout && cardSwitchListener != null) {
                    cardSwitchListener.onItemClick(CardSlideItemView.this, v);
                }
            }
        });

        // Avatar options use the small no-avatar drawable as both the loading and the failure
        // image.
        userAvatarOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_noavatar_small).showImageOnFail(R.drawable.ucenter_noavatar_small)
                .build();
        // Every info view starts hidden and only becomes visible once fillData receives a
        // VideoInfo.
        videoTitle.setVisibility(View.INVISIBLE);
        vvCount.setVisibility(View.INVISIBLE);
        likeCount.setVisibility(View.INVISIBLE);
        commentCount.setVisibility(View.INVISIBLE);
        userAvatar.setVisibility(View.INVISIBLE);
        userName.setVisibility(View.INVISIBLE);
        vvIcon.setVisibility(View.INVISIBLE);
        commentIcon.setVisibility(View.INVISIBLE);
        likeIcon.setVisibility(View.INVISIBLE);

        followLayout.setVisibility(View.INVISIBLE);
        coverImage.setVisibility(View.INVISIBLE);
        followBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check order as the like button: active card, login, network, listener, then
                // an author present.
                if (isCurrentLayout) {
                    // 先判断是否登陆
                    if (!LoginManager.getInstance().isLogin()) {
                        LoginRegisterActivity.launch((Activity) mCtx, 1250);
                    } else {
                        // 再判断有没有网络
                        if (!NetUtil.hasInternet(getContext())) {
                            ToastUtil.showWarning(R.string.no_network_tips);
                        } else {
                            if (mFollowListener != null) {
                                if (null != videoInfo && videoInfo.authorList.size() > 0) {
                                    Author author = videoInfo.authorList.get(0);
                                    if (null != author) {
                                        // 修改关注按钮的状态
                                        if (author.followStatus == 0) {
                                            followText.setText(R.string.ucenter_attentioned);
                                            followText.setBackgroundResource(R.drawable.btn_followed);
                                            mFollowListener.onFollow(author.getId() + "");
                                            AnalyticsManager.getInstance().sendBtnClick("hotlist_tab",
                                                    "hotlist_followclick");
                                        } else {
                                            followText.setText(R.string.ucenter_attention);
                                            followText.setBackgroundResource(R.drawable.btn_follow);
                                            mFollowListener.onUnFollow(author.getId() + "");
                                            AnalyticsManager.getInstance().sendBtnClick("hotlist_tab",
                                                    "hotlist_unfollowclick");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Springs are built once per view; their listeners call parentView, so setParentView must
        // come before any animTo.
        initSpring();

        mCoverOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.img_coverloading).showImageOnFail(R.drawable.img_coverloading).build();
    }

    /**
     * Maps followStatus 0, 1 and 2 to the follow, followed and mutual looks; any other value
     * leaves the button unchanged.
     */
    private void freshAttentionBtn(Author author) {
        if (author.followStatus == 0) {
            followText.setText(R.string.ucenter_attention);
            followText.setBackgroundResource(R.drawable.btn_follow);
        } else if (author.followStatus == 1) {
            followText.setText(R.string.ucenter_attentioned);
            followText.setBackgroundResource(R.drawable.btn_followed);
        } else if (author.followStatus == 2) {
            followText.setText(R.string.ucenter_attention_each_other);
            followText.setBackgroundResource(R.drawable.btn_bothfollowed);
        }
    }

    /**
     * Cover shown, player hidden and isPlayed cleared together; hideLoadTipsLayout relies on this
     * to reset playback state.
     */
    public void showPlayCover() {
        playerCoverLayout.setVisibility(View.VISIBLE);
        playerContainer.setVisibility(View.GONE);
        isPlayed = false;
    }

    /**
     * Reverse of showPlayCover: hides the cover, shows the player container and marks the card as
     * played.
     */
    public void showPlayLayer() {
        Logger.e("showPlayLayer: " + playerCoverLayout);
        playerCoverLayout.setVisibility(View.GONE);
        playerContainer.setVisibility(View.VISIBLE);
        isPlayed = true;
    }

    public void setIsPlayed(boolean played) {
        isPlayed = played;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    /**
     * Shows the cover and hides the player, then fillData(null) clears videoInfo and sets the
     * cover layout INVISIBLE, so the cover area ends up hidden. isPlayed is not changed.
     */
    public void reset() {
        playerCoverLayout.setVisibility(View.VISIBLE);
        playerContainer.setVisibility(View.GONE);

        fillData(null);
    }

    /**
     * The parameter shadows the field of the same name. Width takes the height and height takes
     * the width, so a 1080x1920 portrait reading gives a 1920 wide by 1080 tall frame with no
     * margin, for the card, the info area and the player frame alike.
     */
    public void goFullScreen(int nScreenHeight) {
        // Info row, divider and top section are hidden so only the player area fills the screen.
        player_info_layout.setVisibility(View.GONE);
        bottom_line.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);

        topSection.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        params.width = nScreenHeight;
        params.height = nScreenWidth;
        params.leftMargin = 0;
        itemLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoInfoLayout.getLayoutParams();
        params2.width = nScreenHeight;
        params2.height = nScreenWidth;
        params2.leftMargin = 0;
        videoInfoLayout.setLayoutParams(params2);

        RelativeLayout.LayoutParams params21 = (RelativeLayout.LayoutParams) playerLayoutOut.getLayoutParams();
        // Captured only while still 0, so later full-screen calls keep the original card margin
        // instead of the 0 set below.
        if (nPlayerLayoutOutMargin == 0) {
            nPlayerLayoutOutMargin = params21.leftMargin;
        }
        params21.width = nScreenHeight;
        params21.height = nScreenWidth;
        params21.leftMargin = 0;
        params21.rightMargin = 0;
        playerLayoutOut.setLayoutParams(params21);
        // Ratio mode NONE lets the explicit full-screen size stand; goSmallScreen sets NORMAL
        // back.
        playerLayoutOut.setRatioType(CellImageLayout.RatioType.NONE);
    }

    /**
     * Undoes goFullScreen: shows the hidden sections again and restores card width, margins and
     * ratio mode.
     */
    public void goSmallScreen() {
        Log.d("wan33", "goSmallScreen");
        player_info_layout.setVisibility(View.VISIBLE);
        bottom_line.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.VISIBLE);

        topSection.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        params.width = smallVideoWidth;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.leftMargin = (int) itemMarginLeft;
        itemLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoInfoLayout.getLayoutParams();
        params2.width = smallVideoWidth;
        params2.leftMargin = 0;
        videoInfoLayout.setLayoutParams(params2);

        RelativeLayout.LayoutParams params21 = (RelativeLayout.LayoutParams) playerLayoutOut.getLayoutParams();
        // Restores the margin saved by the first goFullScreen on both sides; before any
        // full-screen call this is 0.
        params21.leftMargin = nPlayerLayoutOutMargin;
        params21.rightMargin = nPlayerLayoutOutMargin;
        params21.width = smallVideoWidth;
        params21.height = smallVideoHeight;
        params21.topMargin = 0;
        playerLayoutOut.setLayoutParams(params21);
        playerLayoutOut.setRatioType(CellImageLayout.RatioType.NORMAL);

        // The floating like image is shown whatever the login or liked state; showLike or
        // correctLikeStatus can bring it back in line.
        mLikeImage.setVisibility(View.VISIBLE);
    }

    private void initSpring() {
        // Both springs share one SpringSystem created here, with bounciness 15 and speed 20.
        SpringConfig springConfig = SpringConfig.fromBouncinessAndSpeed(15, 20);
        SpringSystem mSpringSystem = SpringSystem.create();
        springX = mSpringSystem.createSpring().setSpringConfig(springConfig);
        springY = mSpringSystem.createSpring().setSpringConfig(springConfig);
        springX.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                // The spring value is truncated to an int pixel position, the view is moved there,
                // and then the panel is told so it can react to the new position; parentView is
                // called without a null check.
                int xPos = (int) spring.getCurrentValue();
                setScreenX(xPos);
                parentView.onViewPosChanged(CardSlideItemView.this);
            }
        });
        springY.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                int yPos = (int) spring.getCurrentValue();
                setScreenY(yPos);
                parentView.onViewPosChanged(CardSlideItemView.this);
            }
        });
    }

    /**
     * A non-null info shows the card content and loads the cover; null hides everything. Either
     * way the argument replaces videoInfo.
     */
    public void fillData(VideoInfo info) {
        videoInfo = info;
        if (videoInfo != null) {

            // hideLoadTipsLayout also runs showPlayCover, so the player is hidden and isPlayed is
            // cleared before the cover is shown.
            hideLoadTipsLayout();

            playerCoverLayout.setVisibility(View.VISIBLE);
            videoTitle.setVisibility(View.VISIBLE);
            vvCount.setVisibility(View.VISIBLE);
            likeCount.setVisibility(View.VISIBLE);
            commentCount.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.VISIBLE);
            vvIcon.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.VISIBLE);
            likeIcon.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(videoInfo.cover, coverImage, mCoverOptions);
            // Texts, like icon and author section are filled by updateInteractStatus; userName and
            // followLayout become visible only there, when an author exists.
            updateInteractStatus(videoInfo);
        } else {
            playerCoverLayout.setVisibility(View.INVISIBLE);
            videoTitle.setVisibility(View.INVISIBLE);
            vvCount.setVisibility(View.INVISIBLE);
            likeCount.setVisibility(View.INVISIBLE);
            commentCount.setVisibility(View.INVISIBLE);
            userAvatar.setVisibility(View.INVISIBLE);
            userName.setVisibility(View.INVISIBLE);
            vvIcon.setVisibility(View.INVISIBLE);
            commentIcon.setVisibility(View.INVISIBLE);
            likeIcon.setVisibility(View.INVISIBLE);

            followLayout.setVisibility(View.INVISIBLE);
            // userAvatar is hidden twice in this branch; the second call has no further effect.
            userAvatar.setVisibility(View.INVISIBLE);
            coverImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores info, sets the like icon and the floating like button, fills the texts and the author
     * section. info must not be null, because the text lines read its fields directly.
     */
    public void updateInteractStatus(VideoInfo info) {
        videoInfo = info;
        // The liked look needs both a logged-in user and a praised video; otherwise the plain icon
        // is used.
        if (LoginManager.getInstance().isLogin() && videoInfo != null && videoInfo.isPraised()) {
            likeIcon.setBackgroundResource(R.drawable.hot_ic_liked);
            hideLikeLayout();
        } else {
            likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
            // The floating like button is shown only on the active card, so cards behind it never
            // show it.
            if (isCurrentLayout) {
                showLikeLayout();
            }
        }
        videoTitle.setText(info.desc);
        // Counts go through StringUtil.formatViewCount; the view count also gets a fixed text
        // suffix.
        vvCount.setText(StringUtil.formatViewCount(info.views) + "次观看");
        likeCount.setText(StringUtil.formatViewCount(info.likes));
        commentCount.setText(StringUtil.formatViewCount(info.comments));
        if (!StringUtil.isNull(info.authorList)) {
            Author author = info.authorList.get(0);
            if (null != author) {
                followLayout.setVisibility(View.VISIBLE);
                userAvatar.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                // Passing the author's own id means the id always matches, so this just copies the
                // current status back and redraws the follow button.
                updateFollowStatus(author.followStatus, author.getId() + "");

                String nickName = author.name;
                // Names longer than 8 characters are cut: "ABCDEFGHIJ" becomes "ABCDEFGH...".
                if (!StringUtil.isNull(nickName) && nickName.length() > 8) {
                    nickName = nickName.substring(0, 8) + "...";
                }
                userName.setText(nickName);
                ImageLoader.getInstance().displayImage(author.icon, userAvatar, userAvatarOptions);
            }
        }
    }

    // 修改点赞按钮的状态
    public void updateLikeIcon(boolean isPraised) {
        if (likeIcon != null) {
            // The liked drawable needs a loaded videoInfo as well as isPraised; otherwise the
            // plain drawable is set.
            if (videoInfo != null && isPraised) {
                likeIcon.setBackgroundResource(R.drawable.hot_ic_liked);
            } else {
                likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
            }

        }
    }

    /**
     * Seeds both springs with the current left and top so motion starts where the view is now,
     * then sets the targets, which starts the animation.
     */
    public void animTo(int xPos, int yPos) {
        setCurrentSpringPos(getLeft(), getTop());
        springX.setEndValue(xPos);
        springY.setEndValue(yPos);
    }

    private void setCurrentSpringPos(int xPos, int yPos) {
        springX.setCurrentValue(xPos);
        springY.setCurrentValue(yPos);
    }

    public void setScreenX(int screenX) {
        // Moves by the difference from the current left: left 40 with target 100 offsets by +60.
        // Offsetting changes position without a new layout pass.
        offsetLeftAndRight(screenX - getLeft());
    }

    public void setScreenY(int screenY) {
        offsetTopAndBottom(screenY - getTop());
    }

    public void setParentView(CardSlidePanel parent) {
        parentView = parent;
    }

    public void onStartDragging() {
        // Stops both springs at their current values so a drag is not fought by a running spring.
        springX.setAtRest();
        springY.setAtRest();
    }

    public ViewGroup getPlayerContainer() {
        return playerContainer;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void addVideoLikeCount(String vid) {
        // Only acts when the id equals the card's product id; for example likes 99 becomes 100,
        // is_like becomes 1 and the count text is redrawn.
        if (videoInfo == null || vid == null || !vid.equals(videoInfo.getProductId())) {
            return;
        }
        videoInfo.likes += 1;
        videoInfo.is_like = 1;
        likeCount.setText(StringUtil.formatViewCount(videoInfo.likes));
    }

    /**
     * Redraws the follow button from the stored status when follow_id matches the first author;
     * the stored status is not changed.
     */
    public void resetFollowState(String follow_id) {
        if (videoInfo == null || StringUtil.isNull(videoInfo.authorList)) {
            return;
        }
        Author author = videoInfo.authorList.get(0);
        if (null != author) {
            if (follow_id != null && follow_id.equals(author.getId() + "")) {
                freshAttentionBtn(author);
            }
        }
    }

    /**
     * Writes follow_status into the first author only when the id matches, then redraws the button
     * from the author's status either way.
     */
    public void updateFollowStatus(int follow_status, String follow_id) {
        if (videoInfo == null || StringUtil.isNull(videoInfo.authorList)) {
            return;
        }

        Author author = videoInfo.authorList.get(0);
        if (null != author) {
            if (follow_id != null && follow_id.equals(author.getId() + "")) {
                author.followStatus = follow_status;
            }
        }
        freshAttentionBtn(author);
    }

    /**
     * Hides both player and cover, shows the loading image without text, and removes the floating
     * like button and liked icon.
     */
    public void showLoadingLayout() {
        playerContainer.setVisibility(View.INVISIBLE);
        playerCoverLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        tipsImage.setBackgroundResource(R.drawable.img_blankloading);
        tipsText.setVisibility(View.INVISIBLE);
        hideLike();
    }

    /**
     * Same as showLoadingLayout but with the no-connection image and the tip text visible.
     */
    public void showNetErrorLayout() {
        playerContainer.setVisibility(View.INVISIBLE);
        playerCoverLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        tipsImage.setBackgroundResource(R.drawable.img_noconnect);
        tipsText.setVisibility(View.VISIBLE);
        hideLike();
    }

    /**
     * Returns to the cover state (player hidden, isPlayed cleared) and hides the loading or error
     * tips.
     */
    public void hideLoadTipsLayout() {
        showPlayCover();

        loadingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts playback with the auto-play flag false; unlike the play button it does not check
     * isCurrentLayout or the network.
     */
    public void startCanAutoPlay() {
        if (mPlayerListener != null) {
            mPlayerListener.onStart(this, playerContainer, videoInfo, false);
        }
    }

    public ImageView getLikeIcon() {
        return likeIcon;
    }

    public boolean isLikingAnim() {
        return bLikingAnim;
    }

    /**
     * Locks the like state (flag, likeState 1, click disabled) before the icon and text animations
     * start; the icon animation's end callback undoes the lock.
     */
    public void startLikeAnim() {
        bLikingAnim = true;
        likeState = 1;

        mLikeImage.setClickable(false);
        setLikeIconAnim();

        startLikeTextAnim();
    }

    private void startLikeTextAnim() {
        // The label shows its +1 text during the pop and is reset to the plain text when the pop
        // ends.
        mLikeText.setText("赞一下 +1");

        // Scales to 1.4 times around a pivot at 20% of the label's width and height over 800 ms;
        // fillAfter is false, so the label returns to normal size at the end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.2f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(false);
        mLikeText.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the label after the pop only while the like is still in state 1 or 2.
                if (likeState == 1 || likeState == 2) {
                    mLikeText.setVisibility(GONE);
                    mLikeText.setText("赞一下");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Flies the floating like image toward likeIcon while shrinking it to 20%, then marks the icon
     * liked and hides the floating image.
     */
    private void setLikeIconAnim() {
        ImageView aimImageView = getLikeIcon();
        if (aimImageView != null) {
            int[] startLocation = new int[2];
            mLikeImage.getLocationInWindow(startLocation);
            int[] endLocation = new int[2];
            aimImageView.getLocationInWindow(endLocation);

            int likeViewWidth = mLikeImage.getLayoutParams().width;
            int likeViewHeight = mLikeImage.getLayoutParams().height;
            // The scale pivots at the top-left corner, so the shrunk image's centre sits at start
            // plus 20% of its size over 2. Example: start x 100, width 50 gives 105; target x 300,
            // width 40 gives centre 320, so it moves 215 px. The vertical offset is computed the
            // same way.
            int fXTrans = endLocation[0] + aimImageView.getWidth() / 2 - (startLocation[0] + (int) (likeViewWidth * 0.2 / 2));
            int fYTrans = endLocation[1] + aimImageView.getHeight() / 2
                    - (startLocation[1] + (int) (likeViewHeight * 0.2 / 2));

            TranslateAnimation translateAnimationX = new TranslateAnimation(0, fXTrans, 0, fYTrans);
            translateAnimationX.setInterpolator(new LinearInterpolator());
            translateAnimationX.setRepeatCount(0);
            translateAnimationX.setFillAfter(true);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f);
            scaleAnimation.setRepeatCount(0);
            scaleAnimation.setFillAfter(true);

            // false lets each child keep its own interpolator, so the move stays linear; the set's
            // 800 ms duration is applied to both children.
            AnimationSet set = new AnimationSet(false);
            set.setFillAfter(false);
            set.addAnimation(scaleAnimation);
            set.addAnimation(translateAnimationX);
            set.setDuration(800);
            mLikeImage.startAnimation(set);

            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The liked icon is set only in state 1 or 2, but the image is always hidden,
                    // clickable again and the animation flag cleared.
                    if (likeState == 1 || likeState == 2) {
                        updateLikeIcon(true);
                    }
                    mLikeImage.setVisibility(View.GONE);
                    mLikeImage.setClickable(true);
                    bLikingAnim = false;

                }
            });
        }
    }

    /**
     * Only sets the small icon: liked when logged in and the given video is praised, plain
     * otherwise; visibility is left alone.
     */
    public void showSmallLike(VideoInfo videoInfo) {
        if (mLikeImage != null) {
            if (!LoginManager.getInstance().isLogin()) {
                likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
            } else {
                if (videoInfo == null) {
                    likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
                } else {
                    if (!videoInfo.isPraised()) {
                        likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
                    } else {
                        likeIcon.setBackgroundResource(R.drawable.hot_ic_liked);
                    }
                }
            }
        }
    }

    /**
     * Hides the floating like button and label and resets the icon to the plain look.
     */
    public void hideLike() {
        hideLikeLayout();

        likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
    }

    /**
     * Returns true only when the floating like button's visibility had to change. Logged out:
     * shown if hidden. Logged in with no video: hidden if shown. Praised: hidden and icon liked.
     * Not praised: shown if hidden.
     */
    public boolean correctLikeStatus() {

        if (!LoginManager.getInstance().isLogin()) {
            if (mLikeImage.getVisibility() != View.VISIBLE){
                showLikeLayout();
                likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
                return true;
            }
        } else {
            if (videoInfo == null) {
                if (mLikeImage.getVisibility() == View.VISIBLE) {
                    hideLikeLayout();
                    likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
                    return true;
                }
            } else {
                if (videoInfo.isPraised()) {
                    if (mLikeImage.getVisibility() == View.VISIBLE) {
                        hideLikeLayout();
                        likeIcon.setBackgroundResource(R.drawable.hot_ic_liked);
                        return true;
                    }
                } else {
                    if(!videoInfo.isPraised() && mLikeImage.getVisibility() != View.VISIBLE){
                        showLikeLayout();
                        likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like showLike() but decides from the given VideoInfo instead of the stored one; shows or
     * hides unconditionally instead of only when the state differs.
     */
    public void showLike(VideoInfo videoInfo) {
        if (!LoginManager.getInstance().isLogin()) {
            showLikeLayout();

            likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
        } else {
            if (videoInfo == null) {
                hideLikeLayout();

                likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
            } else {
                if (!videoInfo.isPraised()) {
                    showLikeLayout();

                    likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
                } else {
                    hideLikeLayout();

                    likeIcon.setBackgroundResource(R.drawable.hot_ic_liked);
                }
            }
        }
    }

    /**
     * Same decision table as showLike(VideoInfo) using the stored videoInfo.
     */
    public void showLike() {
        if (!LoginManager.getInstance().isLogin()) {
            showLikeLayout();
            likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
        } else {
            if (videoInfo == null) {
                hideLikeLayout();
                likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
            } else {
                if (!videoInfo.isPraised()) {
                    showLikeLayout();
                    likeIcon.setBackgroundResource(R.drawable.hot_ic_like);
                } else {
                    hideLikeLayout();
                    likeIcon.setBackgroundResource(R.drawable.hot_ic_liked);
                }
            }
        }
    }

    /**
     * Brings back the play button that the play click hid, for cards that should not start on
     * their own.
     */
    public void showNoAutoPlayIcon() {
        playerBtnPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the floating like image and its label together; showLikeLayout is the reverse.
     */
    public void hideLikeLayout() {
        mLikeText.setVisibility(GONE);
        mLikeImage.setVisibility(GONE);
    }

    public void showLikeLayout() {
        mLikeText.setVisibility(View.VISIBLE);
        mLikeImage.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the follow button with the first author's id as a string, after the button has
     * already changed its look.
     */
    public interface FollowListener {
        public void onFollow(String follow_id);

        public void onUnFollow(String follow_id);
    }

    /**
     * Called by the like button only when logged in, online, on the active card and not
     * mid-animation.
     */
    public interface LikeListener {
        public void onLike(CardSlideItemView itemView, VideoInfo videoInfo);
    }

    public void setPlayerListener(CardSlidePanel.PlayerListener listener) {
        mPlayerListener = listener;
    }

    public void setFollowListener(FollowListener listener) {
        mFollowListener = listener;
    }

    public void setLikeListener(LikeListener listener) {
        mLikeListener = listener;
    }

    /**
     * Values 1 and 2 let the like animation finish normally; any other value set before they end
     * skips the liked-icon and label updates.
     */
    public void setLikeState(int state) {
        likeState = state;
    }

    public int getLikeState() {
        return likeState;
    }

    /**
     * Takes a drawable resource id and sets it as the info area's background.
     */
    public void setShadeLayer(int shaderLayer) {
        videoInfoLayout.setBackgroundResource(shaderLayer);
    }

    /**
     * Must be set to true on the card the user is looking at; otherwise every tap handler on this
     * card does nothing.
     */
    public void setIsCurrentLayout(boolean isCurrent) {
        isCurrentLayout = isCurrent;
    }
}
