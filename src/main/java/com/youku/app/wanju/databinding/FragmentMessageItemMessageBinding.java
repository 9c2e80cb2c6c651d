/*
 * Binds one UserMessage to a message list row. The constructor finds the row's eight views and
 * clears their binding tags. setMessage stores the message and sets dirty bit 0x1, and
 * invalidateAll sets bit 0x4. When either bit is set, executeBindings reads the message's content,
 * author, read state and access time, then writes text, images, backgrounds and cover visibility
 * to the views. mDirtyFlags is shared between the setters and executeBindings under a lock on
 * this. The static inflate and bind methods build the binding, and bind accepts only a root view
 * carrying this layout's tag.
 */
package com.youku.app.wanju.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.MessageRecyclerViewAdapter;
import com.youku.app.wanju.vo.UserMessage;
import com.youku.base.util.StringUtil;

public class FragmentMessageItemMessageBinding extends android.databinding.ViewDataBinding  {

    /**
     * Both are null, so there are no included layouts and no views looked up by id alone; every
     * view in the binding array is found through its binding tag.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final com.youku.app.wanju.widget.CellImageView materialItemThumbsLayout;
    private final android.widget.LinearLayout contentLayout;
    private final android.widget.RelativeLayout itemLayout;
    private final android.view.View dividerView;
    public final android.widget.TextView messageItemLineAuthor;
    public final android.widget.TextView messageItemLineTimeline;
    public final com.youku.app.wanju.widget.CircleImageView mineUserThumbs;
    public final android.widget.TextView ucenterAttentionDes;
    // variables
    private UserMessage mMessage;

    public FragmentMessageItemMessageBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // mapBindings returns eight slots indexed by binding position; slot 0 is the root
        // contentLayout, and the casts below depend on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.materialItemThumbsLayout = (com.youku.app.wanju.widget.CellImageView) bindings[6];
        // Each view's binding tag is cleared once the view has been located; only the root keeps a
        // tag, set by setRootTag below.
        this.materialItemThumbsLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.itemLayout = (android.widget.RelativeLayout) bindings[1];
        this.itemLayout.setTag(null);
        this.dividerView = (android.view.View) bindings[7];
        this.dividerView.setTag(null);
        this.messageItemLineAuthor = (android.widget.TextView) bindings[3];
        this.messageItemLineAuthor.setTag(null);
        this.messageItemLineTimeline = (android.widget.TextView) bindings[4];
        this.messageItemLineTimeline.setTag(null);
        this.mineUserThumbs = (com.youku.app.wanju.widget.CircleImageView) bindings[2];
        this.mineUserThumbs.setTag(null);
        this.ucenterAttentionDes = (android.widget.TextView) bindings[5];
        this.ucenterAttentionDes.setTag(null);
        setRootTag(root);
        // This replaces the all-ones field initializer with 0x4 and schedules the first bind, so a
        // row gets its null-message defaults even if setMessage is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any earlier 0x1, which is harmless because
                // every later check tests mask 0x5.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Unknown ids return false so the caller can tell that this layout has no such variable.
        boolean variableSet = true;
        switch(variableId) {
            case 1 :
                setMessage((UserMessage) variable);
                break;
            case 2 :
                // options is accepted but not bound in this layout
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setOptions(DisplayImageOptions options) {
    }
    public DisplayImageOptions getOptions() {
        return null;
    }
    public void setMessage(UserMessage Message) {
        this.mMessage = Message;
        // The flag is set under the same lock that executeBindings uses to snapshot and clear it.
        // notifyPropertyChanged(1) uses the same id that setVariable maps to setMessage.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public UserMessage getMessage() {
        return mMessage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset in one locked step, so a setter that runs during this
        // bind sets a fresh bit and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int coverVisibility = 0;
        android.graphics.drawable.Drawable messageItemLayoutBackground = null;
        com.youku.app.wanju.vo.MessageContent messageContent = null;
        com.youku.app.wanju.vo.UserMessage message = mMessage;
        boolean isRead = false;
        java.lang.String dateDesc = null;
        java.lang.String messageAuthorNickName = null;
        java.lang.String messageMessageContentContent = null;
        long accessTime = 0L;
        boolean hasAvatar = false;
        java.lang.String messageAuthorAvatar = null;
        java.lang.String avatarUri = null;
        int dividerViewColor = 0;
        java.lang.String messageMessageContentCover = null;
        com.youku.app.wanju.vo.MessageAuthor messageAuthor = null;

        // 0x5 covers both a new message (0x1) and a full invalidate (0x4), and this is the only
        // condition under which views are touched.
        if ((dirtyFlags & 0x5L) != 0) {
            // A null message leaves the defaults in place: isRead false, access time 0, and null
            // content, author and cover. The row therefore shows the unread background, the main
            // background color divider and a date formatted from 0.
            if (message != null) {
                // read message.content
                messageContent = message.content;
                // read message.isRead()
                isRead = message.isRead();
                // read message.access_time
                accessTime = message.access_time;
                // read message.from
                messageAuthor = message.from;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(isRead) {
                        dirtyFlags = dirtyFlags | 0x40L | 0x400L;
                }
                else {
                        dirtyFlags = dirtyFlags | 0x20L | 0x200L;
                }
            }
            if (messageContent != null) {
                // read message.content.content
                messageMessageContentContent = messageContent.content;
                // read message.content.cover
                messageMessageContentCover = messageContent.cover;
            }
            // read isRead ? @drawable/message_item_background_pressed : @drawable/message_item_background_selector
            messageItemLayoutBackground = isRead ? DynamicUtil.getDrawableFromResource(itemLayout, R.drawable.message_item_background_pressed) : DynamicUtil.getDrawableFromResource(itemLayout, R.drawable.message_item_background_selector);
            // read isRead ? @color/common_divider_color : @color/main_background_color
            dividerViewColor = isRead ? DynamicUtil.getColorFromResource(dividerView, R.color.common_divider_color) : DynamicUtil.getColorFromResource(dividerView, R.color.main_background_color);
            // The stored access time is multiplied by 1000 before formatting; for example, 1500
            // becomes 1500000 for formatDateDesc.
            long accessTimeMillis = accessTime * 1000L;
            if (messageAuthor != null) {
                // read message.from.nick_name
                messageAuthorNickName = messageAuthor.nick_name;
                // read message.from.avatar
                messageAuthorAvatar = messageAuthor.avatar;
            }
            // read StringUtil.isNull(message.content.cover)
            boolean cellImageViewCoverImg = StringUtil.isNull(messageMessageContentCover);
            // read MessageRecyclerViewAdapter.formatDateDesc(accessTime * 1000)
            dateDesc = MessageRecyclerViewAdapter.formatDateDesc(accessTimeMillis);
            // Only a null avatar counts as missing; any non-null string, even an empty one, is
            // treated as an avatar.
            hasAvatar = messageAuthorAvatar != null;
            if ((dirtyFlags & 0x5L) != 0) {
                if(cellImageViewCoverImg) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(hasAvatar) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            // hide the cover when there is none
            coverVisibility = cellImageViewCoverImg ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // Because hasAvatar is false only when the avatar is null, avatarUri always ends up equal
        // to messageAuthorAvatar.
        if ((dirtyFlags & 0x5L) != 0) {
            avatarUri = hasAvatar ? messageAuthorAvatar : null;
        }

        // The root contentLayout gets no values; the other seven views are updated, and the
        // thumbnail receives both a visibility and an image.
        if ((dirtyFlags & 0x5L) != 0) {
            this.materialItemThumbsLayout.setVisibility(coverVisibility);
            // The cover is loaded with img_coverloading as the fallback drawable even when the
            // thumbnail has just been set to GONE because StringUtil.isNull reported no cover.
            com.youku.app.wanju.databinding.plugin.ImageViewBindingAdatper.setImageWithDefault(this.materialItemThumbsLayout, messageMessageContentCover, DynamicUtil.getDrawableFromResource(this.materialItemThumbsLayout, R.drawable.img_coverloading));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.itemLayout, (messageItemLayoutBackground));
            // The resolved color int is wrapped as a drawable, so the divider's color comes from
            // its background rather than a separate color attribute.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.dividerView, android.databinding.adapters.Converters.convertColorToDrawable(dividerViewColor));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.messageItemLineAuthor, messageAuthorNickName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.messageItemLineTimeline, (dateDesc));
            // A null avatarUri still reaches setImageUri, which is given ic_launcher as the
            // fallback drawable.
            com.youku.app.wanju.databinding.plugin.ImageViewBindingAdatper.setImageUri(this.mineUserThumbs, avatarUri, DynamicUtil.getDrawableFromResource(this.mineUserThumbs, R.drawable.ic_launcher));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.ucenterAttentionDes, (messageMessageContentContent));
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;

    public static FragmentMessageItemMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMessageItemMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates by layout resource and returns the binding for that layout,
        // cast here to this type.
        return (FragmentMessageItemMessageBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_message_item_message, root, attachToRoot, bindingComponent);
    }

    public static FragmentMessageItemMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMessageItemMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and not attached, then bound directly, so the
        // caller must add the root view to a hierarchy.
        return bind(inflater.inflate(R.layout.fragment_message_item_message, null, false), bindingComponent);
    }

    public static FragmentMessageItemMessageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMessageItemMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag. Any other tag, including null, throws a
        // RuntimeException whose message contains the actual tag.
        if (!"layout/fragment_message_item_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMessageItemMessageBinding(bindingComponent, view);
    }
}
