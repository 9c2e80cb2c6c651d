/*
 * Holds one shared copy of the red-point badge state and hands subsets of it to views. A view asks
 * through asyncRedPoint with a page-type bitmask; the call answers from memory, or stores the view
 * by page type and starts a fetch, while callers that arrive during a fetch are only queued. The
 * fetched state is tagged with type codes, written to a per-user disk cache and delivered to every
 * queued view; when the fetch yields nothing, the disk copy is read instead. Each completed fetch,
 * clear, reset or external update also broadcasts RED_POINT_WATCHER_ACTION through
 * ObserverManager.
 */
package com.youku.app.wanju.presenter;

import com.google.gson.Gson;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.RedPointResponse;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.inteface.IRedPointPresenter;
import com.youku.app.wanju.vo.RedPoint;
import com.youku.base.cache.DiskLruCacheManager;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 红点管理
 */

public class RedPointPresenter implements IRedPointPresenter {
    public static final String RED_POINT_WATCHER_ACTION = "RED_POINT_WATCHER_ACTION";

    /**
     * Waiting views keyed by page-type bitmask. A second view with the same bitmask replaces the
     * first, and entries are not removed after delivery, so each later fetch notifies them again
     * while their referents are alive.
     */
    private Map<Integer, SoftReference<IRedPointView>> redPointViewMap = new HashMap<>();
    /**
     * True from the start of a fetch until a result or the disk fallback has been delivered; while
     * it is set, new requests only join the map.
     */
    private volatile boolean isRequesting;
    private DiskLruCacheManager diskLruCacheManager;
    private RedPointResponse redPointResponse;

    private static final String KEY_RED_POINT = "RED_POINT_";
    private static RedPointPresenter INSTANCE;

    private RedPointPresenter(DiskLruCacheManager diskLruCacheManager) {
        this.diskLruCacheManager = diskLruCacheManager;
    }

    /**
     * Lazy singleton: only the first call uses the argument, and later calls return that instance
     * whatever they pass.
     */
    public static RedPointPresenter getInstance(DiskLruCacheManager diskLruCacheManager) {
        if (INSTANCE == null) {
            INSTANCE = new RedPointPresenter(diskLruCacheManager);
        }
        return INSTANCE;
    }

    /**
     * The key includes the current user id, so each account reads and writes its own cached copy.
     */
    private String getRedPointCacheKey() {
        return KEY_RED_POINT + LoginManager.getInstance().getUserId();
    }

    @Override
    public synchronized void asyncRedPoint() {
        isRequesting = true;
        ApiServiceManager.getInstance().getMessageDataSource().getRedPoint(7, new Callback<ApiResponse<RedPointResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<RedPointResponse>> call, Response<ApiResponse<RedPointResponse>> response) {
                try {
                    processRepointResponse(response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A missing or failed body leaves redPointResponse as it was. Only when
                    // nothing is held in memory does this fall back to the disk copy, and that
                    // path also clears isRequesting and notifies the views.
                    if (redPointResponse == null) {
                        loadRedPointFromLocal();
                    } else {
                        isRequesting = false;
                        onRedPointResult();
                    }
                    ObserverManager.getInstance().dispatchEvent(RED_POINT_WATCHER_ACTION, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<RedPointResponse>> call, Throwable t) {
                loadRedPointFromLocal();
                isRequesting = false;
                ObserverManager.getInstance().dispatchEvent(RED_POINT_WATCHER_ACTION, null);
            }
        });
    }

    /**
     * Only a body with data replaces the in-memory state; the type codes are set before
     * serializing, so the cached JSON already carries them.
     */
    private void processRepointResponse(ApiResponse<RedPointResponse> videoListResponse) {
        if (videoListResponse != null && videoListResponse.data != null) {
            redPointResponse = videoListResponse.data;
            completeStructure(redPointResponse);
            diskLruCacheManager.cacheString(getRedPointCacheKey(), new Gson().toJson(redPointResponse));
        }
    }

    /**
     * Stamps each present point with the code that getRedPoint uses to look it up; absent points
     * stay null. The argument must not be null.
     */
    private void completeStructure(RedPointResponse redPointResponse) {
        if (redPointResponse.feedspage != null) {
            redPointResponse.feedspage.type = 1001;
        }
        if (redPointResponse.minepage != null) {
            redPointResponse.minepage.type = 1000;
        }
        if (redPointResponse.follower != null) {
            redPointResponse.follower.type = 2000;
        }
        if (redPointResponse.msgpage != null) {
            redPointResponse.msgpage.type = 2001;
        }
        if (redPointResponse.like != null) {
            redPointResponse.like.type = 3000;
        }
        if (redPointResponse.comment != null) {
            redPointResponse.comment.type = 3001;
        }
        if (redPointResponse.mention != null) {
            redPointResponse.mention.type = 3002;
        }
    }

    @Override
    public void asyncAllRedPoint(IRedPointView redPointView) {
        // Bitmask 7 sets bits 1, 2 and 4, so the view receives all seven points, and force skips
        // the in-memory copy so a new fetch is made.
        asyncRedPoint(7, true, redPointView);
    }

    private void loadRedPointFromLocal() {
        try {
            String content = diskLruCacheManager.readStringfromCache(getRedPointCacheKey());
            // An empty or unreadable cache leaves the current state as it is, possibly null; the
            // finally block still clears the flag and notifies the views, so queued views get an
            // answer, with null when nothing is known.
            if (!StringUtil.isNull(content)) {
                redPointResponse = new Gson().fromJson(content, RedPointResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isRequesting = false;
            onRedPointResult();
        }
    }

    /**
     * Writes the current state as JSON under the user's key; a null state is skipped, and write
     * errors are only printed.
     */
    private void cacheRedPoint() {
        try {
            if (redPointResponse != null) {
                diskLruCacheManager.cacheString(getRedPointCacheKey(), new Gson().toJson(redPointResponse));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void asyncRedPoint(int pageType, IRedPointView redPointView) {
        asyncRedPoint(pageType, false, redPointView);
    }


    /**
     * Three cases: during a fetch the view is only queued; with a held state and no force it is
     * answered at once on the calling thread; otherwise it is queued and a fetch starts.
     */
    public synchronized void asyncRedPoint(int pageType, boolean force, IRedPointView redPointView) {
        if (isRequesting) {
            redPointViewMap.put(pageType, new SoftReference<>(redPointView));
        } else if (redPointResponse != null && !force) {
            onRedPointResult(pageType, redPointView);
        } else {
            redPointViewMap.put(pageType, new SoftReference<>(redPointView));
            asyncRedPoint();
        }
    }

    /**
     * Delivers the current state to each queued view whose soft reference has not been cleared.
     */
    private void onRedPointResult() {
        if (redPointViewMap != null) {
            Set<Integer> keySet = redPointViewMap.keySet();
            for (Integer type : keySet) {
                SoftReference<IRedPointView> pointReference = redPointViewMap.get(type);
                if (pointReference != null && pointReference.get() != null) {
                    onRedPointResult(type, pointReference.get());
                }
            }
        }
    }

    private void onRedPointResult(int pageType, IRedPointView redPointView) {
        if (redPointResponse == null) {
            // A null list tells the view that no state is available.
            redPointView.onGetRedPoint(null);
        } else {
            redPointView.onGetRedPoint(getRedPointsByPageType(pageType));
        }
    }

    /**
     * Bit 1 selects feedspage and minepage, bit 2 selects follower and msgpage, and bit 4 selects
     * like, comment and mention. Example: pageType 5 is 1 | 4, which gives the first group and the
     * last. Null points are left out, so the list can be empty. The caller must ensure
     * redPointResponse is not null.
     */
    private List<RedPoint> getRedPointsByPageType(int pageType) {
        List<RedPoint> redPoints = new ArrayList<>();
        if ((pageType & 1) > 0) {
            if (redPointResponse.feedspage != null) {
                redPoints.add(redPointResponse.feedspage);
            }
            if (redPointResponse.minepage != null) {
                redPoints.add(redPointResponse.minepage);
            }
        }
        if ((pageType & 2) > 0) {
            if (redPointResponse.follower != null) {
                redPoints.add(redPointResponse.follower);
            }
            if (redPointResponse.msgpage != null) {
                redPoints.add(redPointResponse.msgpage);
            }
        }
        if ((pageType & 4) > 0) {
            if (redPointResponse.like != null) {
                redPoints.add(redPointResponse.like);
            }
            if (redPointResponse.comment != null) {
                redPoints.add(redPointResponse.comment);
            }
            if (redPointResponse.mention != null) {
                redPoints.add(redPointResponse.mention);
            }
        }
        return redPoints;
    }

    @Override
    public RedPoint getRedPoint(int type) {
        // Returns null when nothing is held or when the code matches none of the seven set by
        // completeStructure.
        RedPoint point = null;
        if (redPointResponse != null) {
            if (type == 1001) {
                point = redPointResponse.feedspage;
            } else if (type == 1000) {
                point = redPointResponse.minepage;
            } else if (type == 2000) {
                point = redPointResponse.follower;
            } else if (type == 2001) {
                point = redPointResponse.msgpage;
            } else if (type == 3000) {
                point = redPointResponse.like;
            } else if (type == 3001) {
                point = redPointResponse.comment;
            } else if (type == 3002) {
                point = redPointResponse.mention;
            }
        }
        return point;
    }

    @Override
    public void cleanRedPoint(int type) {
        ApiServiceManager.getInstance().getMessageDataSource().clearRedPoint(7, type, new Callback<ApiResponse<RedPointResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<RedPointResponse>> call, Response<ApiResponse<RedPointResponse>> response) {
                // A successful reply replaces the memory and disk copies with the server's state.
                // Queued views are not called here; only the broadcast is sent, on success and
                // failure alike.
                if (response != null && response.isSuccessful()) {
                    try {
                        processRepointResponse(response.body());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ObserverManager.getInstance().dispatchEvent(RED_POINT_WATCHER_ACTION, null);
            }

            @Override
            public void onFailure(Call<ApiResponse<RedPointResponse>> call, Throwable t) {
                Logger.w("cleanRedPoint.onFailure: " + t);
                ObserverManager.getInstance().dispatchEvent(RED_POINT_WATCHER_ACTION, null);
            }
        });
    }

    @Override
    public void resetRedPoint() {
        // Clears only memory and leaves the disk copy; because the state is then null, the next
        // non-forced asyncRedPoint fetches again.
        redPointResponse = null;
        ObserverManager.getInstance().dispatchEvent(RED_POINT_WATCHER_ACTION, null);
    }

    @Override
    public void setRedPointResponse(RedPointResponse redPoint) {
        // The argument must not be null, because completeStructure reads its fields; this update
        // is not written to disk.
        this.redPointResponse = redPoint;
        completeStructure(redPointResponse);
        ObserverManager.getInstance().dispatchEvent(RED_POINT_WATCHER_ACTION, null);
    }
}
