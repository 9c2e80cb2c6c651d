/*
 * Hosts an AttentionFragment in one of two modes chosen by launch extras. With a collection id, it
 * hides search and tips and passes the id with type 16; otherwise it passes type 14. Extras are
 * written only when StringUtil.isNull reports them as present, and onCreate reads them back under
 * the same test. Results from started activities are forwarded to ShareDialog.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.fragment.AttentionFragment;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.base.util.StringUtil;

public class AddFollowActivity extends FragmentActionbarActivity {
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, AddFollowActivity.class);
		if (!(activity instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}
	
	/**
	 * Both arguments may be left null or empty; the screen then keeps its layout title and uses
	 * the type-14 list.
	 */
	public static void launch(Context activity , String collectionId , String title){
	    Intent intent = new Intent(activity, AddFollowActivity.class);
	    if (!StringUtil.isNull(collectionId)){
	        intent.putExtra("collectionId", collectionId);
	    }
	    if (!StringUtil.isNull(title)){
            intent.putExtra("title", title);
        }
	    if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ucenter_add_attention_page);
        
        String collectionId = null;
        String title = null;
        try {
        	collectionId = getIntent().getStringExtra("collectionId");
			title = getIntent().getStringExtra("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Without a title extra, the interact_title view keeps the text from the layout.
        if(!StringUtil.isNull(title)){
        	((TextView)findViewById(R.id.interact_title)).setText(title);
        }
        
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        AttentionFragment rightFragment = new AttentionFragment();
        Bundle bundle = new Bundle();
        // The numbers 14 and 16 go to the fragment unchanged under EXTRA_KEY_ATTENTION_TYPE; for
        // example, launch(ctx, "42", null) gives type 16, id "42", and hidden search and tips.
        if (!StringUtil.isNull(collectionId)){
        	findViewById(R.id.attention_search).setVisibility(View.GONE);
        	findViewById(R.id.attention_tips_container).setVisibility(View.GONE);
        	bundle.putString("EXTRA_KEY_COLLECTION_ID", collectionId);
    		bundle.putInt("EXTRA_KEY_ATTENTION_TYPE", 16);
        }else{
        	bundle.putInt("EXTRA_KEY_ATTENTION_TYPE", 14);
        }
		rightFragment.setArguments(bundle);
        // On recreation the fragment manager restores the fragment added before, so adding again
        // would stack a second copy; commit still runs on the then-empty transaction.
        if (savedInstanceState == null) {
            mFragmentTransaction.add(R.id.hot_attention_lin, rightFragment);
        }
        mFragmentTransaction.commit();
    }

    @Override
    public void onMenuClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

	public void onViewClick(View view) {
		if(view.getId() == R.id.attention_search) {
			// Opens the search screen with the value 1 passed unchanged.
			HomeSearchActivity.launch(this, 1);
		} else if(view.getId() == R.id.mine_item_setting_back) {
			onBackPressed();
		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets ShareDialog receive the outcome of a share flow started from this screen.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
