/*
 * Shows one material's detail page as a vertical list of at most three rows. Row 0 is an info row.
 * Row 1 is either a strip of recommended products or an empty-state row. Row 2 is a rank list, and
 * it exists only when reco_products has videos. getItemCount and getItemViewType apply the same
 * test on reco_products, so onBindViewHolder can cast holders by position alone. Every inner
 * holder reads the outer mMaterial and mActivity, so setMaterial swaps the data for all rows at
 * once. The operation helper must be set before the info holder is built.
 */
package com.youku.app.wanju.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.recycleview.adapter.RecycleViewBinderAdapter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.MoreSeriesProductActivity;
import com.youku.app.wanju.activity.SeriesDetailsActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.holder.MaterialOperationHelper;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.Role;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.DateUtil;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Outer adapter that owns the shared material and activity, which the inner holder classes read
 * directly instead of keeping their own copies.
 */
public class MaterialDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder maps each code to its own
     * layout and holder class.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ALL_PRODUCES = 2;
    public static final int TYPE_RANK_PRODUCES = 3;
    public static final int TYPE_ALL_EMPTY = 4;

    /**
     * May be null, in which case getItemCount reports 0 rows and no holder is ever bound.
     */
    private Material mMaterial;
    private Activity mActivity;
    /**
     * Optional; when it is null, the info row's operation container is left empty.
     */
    private MaterialOperationHelper mMaterialOperationHelper;

    public MaterialDetailsAdapter(Activity activity, Material material) {
        this.mActivity = activity;
        this.mMaterial = material;
    }

    /**
     * Replaces the material for every row and rebinds them all, because the row count and the row
     * types depend on it.
     */
    public void setMaterial(Material material) {
        this.mMaterial = material;
        notifyDataSetChanged();
    }

    public void setMaterialOperationHelper(MaterialOperationHelper materialOperationHelper) {
        this.mMaterialOperationHelper = materialOperationHelper;
    }

    public void notifyDataChange() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1, 2 or 3 falls through to the empty-state holder, so
        // ViewHolderEmpty is the default branch.
        return viewType == TYPE_INFO ? new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_material_details, parent, false))
                : (viewType == TYPE_ALL_PRODUCES ? new ViewHolderList(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_material_details_1, parent, false)) : (viewType == TYPE_RANK_PRODUCES ? new ViewHolderRankList(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_material_details_2, parent, false)) : new ViewHolderEmpty((LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_material_details_3, parent, false)))));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are cast by position rather than by view type. This works because
        // getItemViewType gives position 0 the info holder and position 2 the rank holder.
        // Position 1 can hold either of two classes, so instanceof picks the bind call.
        if (position == 0) {
            ((ViewHolder) holder).onBind(mMaterial);
        } else if (position == 1) {
            if (holder instanceof ViewHolderList) {
                ((ViewHolderList) holder).onBindData();
            } else {
                ((ViewHolderEmpty) holder).onBindDate();
            }

        } else if (position == 2) {
            ((ViewHolderRankList) holder).onBindData();
        }
    }

    @Override
    public int getItemCount() {
        // With a non-null material whose reco_products holds, for example, 5 videos, the count is
        // 3: info, products and rank. If reco_products is null or its list fails the
        // StringUtil.isNull check, the count is 2 and no rank row appears.
        return mMaterial != null ? ((mMaterial.reco_products == null || StringUtil.isNull(mMaterial.reco_products.getVideoInfoList())) ? 2 : 3) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps position 0 to TYPE_INFO and position 1 to TYPE_ALL_EMPTY or TYPE_ALL_PRODUCES,
        // using the same reco_products test as getItemCount. Every other position maps to
        // TYPE_RANK_PRODUCES. The method is reached only when the count is above 0, so mMaterial
        // is non-null here.
        return position != 0 ? (position == 1 ? ((mMaterial.reco_products == null || StringUtil.isNull(mMaterial.reco_products.getVideoInfoList())) ? TYPE_ALL_EMPTY : TYPE_ALL_PRODUCES) : TYPE_RANK_PRODUCES) : TYPE_INFO;
    }

    /**
     * Info row holder. It shows the title, the type label, the category, the series, up to two
     * roles, the line count and the editor, and it handles clicks on the series text and the
     * editor row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView material_details_title;
        private TextView music_label;
        private TextView material_details_text_category;
        private TextView material_details_text_series;
        private View material_details_center_line;
        private TextView material_details_text_role1;
        private TextView material_details_text_role2;
        private View mViewSubtitle;
        private TextView material_details_text_lines_count;
        private ViewGroup material_item_operation;
        private View mViewEditor;
        private ImageView mIvMaterialEditorCover;
        private TextView mTxtMaterialEditorName;
        private TextView mTxtMaterialEditorTime;

        public ViewHolder(View itemView) {
            super(itemView);
            material_details_title = (TextView) itemView.findViewById(R.id.material_details_title);
            music_label = (TextView) itemView.findViewById(R.id.music_label);
            material_details_text_category = (TextView) itemView.findViewById(R.id.material_details_text_category);
            material_details_text_series = (TextView) itemView.findViewById(R.id.material_details_text_series);
            material_details_center_line = itemView.findViewById(R.id.material_details_center_line);
            material_details_text_role1 = (TextView) itemView.findViewById(R.id.material_details_text_role1);
            material_details_text_role2 = (TextView) itemView.findViewById(R.id.material_details_text_role2);
            mViewSubtitle = itemView.findViewById(R.id.ll_subtitle);
            material_details_text_lines_count = (TextView) itemView.findViewById(R.id.material_details_text_lines_count);
            material_item_operation = (ViewGroup) itemView.findViewById(R.id.material_item_operation);

            material_details_text_series.setOnClickListener(this);

            // The operation layout is built once, from the mMaterial held when this holder is
            // created. A later setMaterial rebinds the text fields but does not rebuild this
            // layout.
            if (mMaterialOperationHelper != null) {
                material_item_operation.addView(mMaterialOperationHelper.getOperationLayout(mMaterial));
            }

            mViewEditor = itemView.findViewById(R.id.ll_material_editor);
            mIvMaterialEditorCover = (ImageView) itemView.findViewById(R.id.iv_editor_cover);
            mTxtMaterialEditorName = (TextView) itemView.findViewById(R.id.txt_editor_name);
            mTxtMaterialEditorTime = (TextView) itemView.findViewById(R.id.txt_editor_time);
        }

        public void onBind(Material material) {
            // type 1: role material, type 2: actor material
            if (1 == material.type) {
                music_label.setText("角色");
            } else if (2 == material.type) {
                music_label.setText("演员");
            }
            material_details_title.setText(material.getTitle());

            // The category name is looked up by id on the application instance. If no Selection
            // matches, the text view keeps whatever it showed before.
            Selection selection = YoukuApplication.getInstance().getSelectionById(material.category);
            if (selection != null) {
                material_details_text_category.setText(selection.name);
            }

            material_details_text_series.setText(material.seriesTitle);

            // Only the first two roles are displayed. For type 1, each shown role gets a trailing
            // gender icon: gender 1 gives the male drawable and any other value gives the female
            // one. The centre divider is shown only when a second role exists.
            if (!StringUtil.isNull(material.getRoles())) {
                Role role = material.getRoles().get(0);
                material_details_text_role1.setText(role.name);

                if (1 == material.type) {
                    material_details_text_role1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 1 == role.gender ? R.drawable.database_ic_male : R.drawable.database_ic_female, 0);
                }
                if (material.getRoles().size() > 1) {
                    Role role1 = material.getRoles().get(1);
                    material_details_center_line.setVisibility(View.VISIBLE);
                    material_details_text_role2.setText(role1.name);
                    if (1 == material.type) {
                        material_details_text_role2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 1 == role1.gender ? R.drawable.database_ic_male : R.drawable.database_ic_female, 0);
                    }

                } else {
                    material_details_center_line.setVisibility(View.GONE);
                }
            }

            if (1 == material.type) {
                mViewSubtitle.setVisibility(View.VISIBLE);
                // A line count of 0 or below is shown as 1. For example, lines_count -3 gives
                // count 1, which is formatted by StringUtil.formatViewCount and placed into the
                // format string.
                int count = material.lines_count > 0 ? material.lines_count : 1;
                material_details_text_lines_count.setText(String.format("%s份", StringUtil.formatViewCount(count)));
            } else {
                mViewSubtitle.setVisibility(View.GONE);
            }

            // Editor data is read from the adapter's mMaterial, not the material parameter. This
            // block shows the editor row when an editor exists and hides it otherwise.
            if (mMaterial.materialEditor != null) {
                mViewEditor.setVisibility(View.VISIBLE);
                ImageLoaderManager.loadImage(mMaterial.materialEditor.avatar, mIvMaterialEditorCover, R.drawable.ucenter_noavatar_small);
                mTxtMaterialEditorName.setText(mMaterial.materialEditor.nick_name);
                // update_time is multiplied by a long literal to turn seconds into milliseconds in
                // long arithmetic. For example, 1,500,000,000 becomes 1,500,000,000,000, a value
                // an int cannot hold.
                mTxtMaterialEditorTime.setText(DateUtil.formatDate(new Date(mMaterial.update_time * 1000l), "yyyy年MM月dd日"));
                // The click listener is attached only on this branch, so an editor row that has
                // never been shown has no handler.
                mViewEditor.setOnClickListener(this);
            } else {
                mViewEditor.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The series click parses rid as a long. An empty rid shows the warning toast. A
            // non-numeric rid throws during parsing and shows the same toast from the catch block.
            if (v.getId() == R.id.material_details_text_series) {
                if (!StringUtil.isNull(mMaterial.rid)) {
                    try {
                        SeriesDetailsActivity.launch(mActivity, Long.parseLong(mMaterial.rid));
                    } catch (Exception e) {
                        ToastUtil.showWarning("抱歉，未找到专区信息");
                    }
                } else {
                    ToastUtil.showWarning("抱歉，未找到专区信息");
                }
            } else if (v.getId() == R.id.ll_material_editor) {

                // The editor click does nothing without an editor and warns when there is no
                // network. Otherwise it opens the editor's home page, passing the id converted to
                // a string by concatenation.
                if (mMaterial.materialEditor != null) {
                    if (!NetUtil.hasInternet(mActivity)) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                    } else {
                        UCenterHomePageActivity.launch((Activity) v.getContext(), mMaterial.materialEditor.id + "");
                    }
                }
            }

        }
    }

    /**
     * Products row holder. It shows the product total, a horizontal strip of author avatars and
     * names, and a "more" link that opens the full product page for the material.
     */
    public class ViewHolderList extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView material_details_product_title;
        private TextView material_details_more;

        private View mViewProducts;
        private RecyclerView mRecyclerViewProducts;
        private RecycleViewBinderAdapter mRecoProductAdapter;
        private List<Author> mAllProductAuthors;
        private int type;

        public ViewHolderList(View itemView) {
            super(itemView);
            material_details_product_title = (TextView) itemView.findViewById(R.id.material_details_product_title);
            material_details_more = (TextView) itemView.findViewById(R.id.material_details_more);
            material_details_more.setOnClickListener(this);

            mViewProducts = itemView.findViewById(R.id.ll_products);
            mRecyclerViewProducts = (RecyclerView) itemView.findViewById(R.id.recyclerview_products);
            // The horizontal layout manager is set once here, while the adapter for the strip is
            // replaced on each bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerViewProducts.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerViewProducts.setLayoutManager(layoutManager);
        }

        /**
         * Each bind builds a new author list in the same order as the video list, so a clicked
         * strip index maps straight back to its VideoInfo. The two binder arrays pair up by index:
         * iv_cover with "icon" and txt_name with "name".
         */
        public void onBindData() {
            // The title uses reco_products.total rather than the number of videos in the list, so
            // it can show more products than the strip contains.
            material_details_product_title.setText(String.format("共%s个作品", StringUtil.formatViewCount(mMaterial.reco_products.total)));
            if (mMaterial.reco_products == null || mMaterial.reco_products.getVideoInfoList().isEmpty()) {
                mViewProducts.setVisibility(View.GONE);
            } else {
                mAllProductAuthors = new ArrayList<>();
                for (VideoInfo videoInfo : mMaterial.reco_products.getVideoInfoList()) {
                    mAllProductAuthors.add(videoInfo.getAuthor());
                }
                mRecoProductAdapter = new RecycleViewBinderAdapter<Author>(mRecyclerViewProducts.getContext(),
                        mAllProductAuthors, R.layout.adapter_material_detail_all_product,
                        new int[]{R.id.iv_cover, R.id.txt_name},
                        new String[]{"icon", "name"});
                mRecoProductAdapter.setImageViewBinder(new RecycleViewBinderAdapter.ImageViewBinder() {
                    @Override
                    public void bindImageView(ImageView imageView, String imageUrl) {
                        ImageLoaderManager.loadImage(imageUrl, imageView, R.drawable.ucenter_noavatar_small);
                    }
                });
                mRecoProductAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position comes from the strip adapter and indexes the same
                        // reco_products list that the authors were copied from.
                        VideoDetailsActivity.launch(mRecyclerViewProducts.getContext(), mMaterial.reco_products.getVideoInfoList().get(position));
                    }
                });

                mRecyclerViewProducts.setAdapter(mRecoProductAdapter);

            }
        }

        @Override
        public void onClick(View v) {
            MoreSeriesProductActivity.launch(mActivity, mMaterial);
        }
    }

    /**
     * Empty-state holder used at position 1 when there are no recommended videos. Its "more"
     * button opens the same page as the products row.
     */
    public class ViewHolderEmpty extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mViewAllEmpty;
        private View mViewAllEmptyFail;

        public ViewHolderEmpty(View itemView) {
            super(itemView);
            mViewAllEmpty = itemView.findViewById(R.id.rl_all_empty);
            mViewAllEmptyFail = itemView.findViewById(R.id.view_all_empty_fail);
            itemView.findViewById(R.id.material_details_more_empty).setOnClickListener(this);
        }

        /**
         * Both empty views are forced visible on every bind, whatever state the recycled holder
         * was in.
         */
        public void onBindDate() {
            mViewAllEmpty.setVisibility(View.VISIBLE);
            mViewAllEmptyFail.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            MoreSeriesProductActivity.launch(mActivity, mMaterial);
        }
    }

    /**
     * Rank row holder. It shows a vertical list of ranked videos, or an empty hint with the list
     * hidden.
     */
    public class ViewHolderRankList extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTxtRankFailHint;
        private RecyclerView mRecyclerViewRank;
        private MaterialRankRecordAdapter mRankAdapter;
        private View mViewEmptyRank;

        public ViewHolderRankList(View itemView) {
            super(itemView);
            mRecyclerViewRank = (RecyclerView) itemView.findViewById(R.id.recyclerview_rank);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerViewRank.getContext());
            mRecyclerViewRank.setLayoutManager(layoutManager);
            mViewEmptyRank = itemView.findViewById(R.id.view_rank_empty);
            mTxtRankFailHint = (TextView) itemView.findViewById(R.id.page_fail_text_tips);
        }

        public void onBindData() {
            // A null rank_products or an empty video list sets the hint text and swaps the list
            // out for the empty view. The other branch reverses both visibilities, because a
            // recycled holder may carry either state.
            if (mMaterial.rank_products == null || mMaterial.rank_products.getVideoInfoList().isEmpty()) {
                mTxtRankFailHint.setText("排行榜空的咧，去看看最新的作品吧");
                mRecyclerViewRank.setVisibility(View.GONE);
                mViewEmptyRank.setVisibility(View.VISIBLE);
            } else {
                mRecyclerViewRank.setVisibility(View.VISIBLE);
                mViewEmptyRank.setVisibility(View.GONE);
                // A new rank adapter is created on each bind. Its click listener indexes the
                // rank_products list with the clicked position.
                mRankAdapter = new MaterialRankRecordAdapter(mMaterial.rank_products.getVideoInfoList());
                mRankAdapter.setOnItemClickListner(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VideoDetailsActivity.launch(mRecyclerViewRank.getContext(), mMaterial.rank_products.getVideoInfoList().get(position));
                    }
                });
                mRecyclerViewRank.setAdapter(mRankAdapter);
            }
        }

        @Override
        public void onClick(View v) {

        }
    }
}
