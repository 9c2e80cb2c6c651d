/*
 * Hosts a search screen whose type comes from the launch intent and is narrowed to user,
 * material-product or all; the type picks the input hint, the result fragment and the history key.
 * onCreate runs intentInit, initView and initHistoryFragment in that order because the latter two
 * both branch on type. Two containers share the screen: history shows while the box is empty, and
 * results show once doSearch runs. doSearch is reached from the keyboard's send or enter action.
 * It shows a progress dialog, syncs the box text, swaps the containers and passes the query to
 * both the result fragment and the history fragment.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.base.BaseFragmentActivity;
import com.youku.app.wanju.R;
import com.youku.app.wanju.fragment.AttentionFragment;
import com.youku.app.wanju.fragment.SearchFragment;
import com.youku.app.wanju.fragment.SearchHistoryFragment;
import com.youku.app.wanju.fragment.SearchMainFragment;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.StringUtil;

/**
 * 首页搜索页面
 *
 */
public class HomeSearchActivity extends BaseFragmentActivity {


  /**
   * Only types 1, 5 and 6 get a hint and a result fragment in initView; doSearch relies on that
   * fragment existing, so intentInit turns any other type into 6.
   */
  public static final int USER_SEARCH_TYPE = 1;

  /**
   * 搜索商品
   */
  public static final int PRODUCT_SEARCH_TYPE = 2;

  public static final int SERIES_SEARCH_TYPE = 3;

  public static final int MATERIAL_SEARCH_TYPE = 4;

  public static final int MATERIAL_PRODUCT_SEARCH_TYPE = 5;

  public static final int All_SEARCH_TYPE = 6;
  /**
   * 搜索页面类型的参数键
   */
  public static final String TYPE_PARAMS = "type_params";
  public static final String TYPE_ARRAY_PARAMS = "type_array_params";

  /***
   * 搜索类型，取值见 *_SEARCH_TYPE
   */
  private int type;
  private String types;

  private EditText search_edit;
  private View search_history_container;
  private View main_search_lin;


  private SearchHistoryFragment searchHistoryFragment;//搜索历史
  private SearchFragment searchFragment;//搜索结果

  public static void launch(Activity activity) {
    launch(activity, All_SEARCH_TYPE);
  }

  /**
   * A context that is not an activity, such as an application or service context, needs
   * FLAG_ACTIVITY_NEW_TASK to start an activity.
   */
  public static void launch(Context context, int pageType) {
    Intent targetIntent = new Intent(context, HomeSearchActivity.class);
    targetIntent.putExtra(TYPE_PARAMS, pageType);
    if (!(context instanceof Activity)) {
      targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(targetIntent);
  }

  private void intentInit() {
    try {
      // A missing extra falls back to All_SEARCH_TYPE, and so does a type with no result page of
      // its own (2 to 4), as it shares that type's history.
      type = getIntent().getIntExtra(TYPE_PARAMS, All_SEARCH_TYPE);
      if (type != USER_SEARCH_TYPE && type != MATERIAL_PRODUCT_SEARCH_TYPE) {
        type = All_SEARCH_TYPE;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home_search_page);
    // Clearing the window background leaves all drawing to the inflated layout.
    getWindow().setBackgroundDrawable(null);
    intentInit();
    initView();
    initHistoryFragment();
  }

  private void initHistoryFragment() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    //历史搜索fragment
    searchHistoryFragment = (SearchHistoryFragment) fm.findFragmentById(R.id.search_history_container);
    if (searchHistoryFragment == null) {
      searchHistoryFragment = new SearchHistoryFragment();
      // Maps the narrowed type to the HISTORY_KEY argument. For example, type 5 gives
      // "MATERIAL_PRODUCT_SEARCH_TYPE", while 6 and any other value keep the "All_SEARCH_TYPE"
      // default, so two types share history only when they share this key.
      String keyType = "All_SEARCH_TYPE";
      if (type == 1) {
        keyType = "USER_SEARCH_TYPE";
      } else if (type == 6) {
        keyType = "All_SEARCH_TYPE";
      } else if (type == 5) {
        keyType = "MATERIAL_PRODUCT_SEARCH_TYPE";
      }

      Bundle bundle = new Bundle();
      bundle.putString("HISTORY_KEY", keyType);
      searchHistoryFragment.setArguments(bundle);
    }
    if (!searchHistoryFragment.isAdded()) {
      ft.add(R.id.search_history_container, searchHistoryFragment);
      ft.commit();
    }
  }

  //用户search
  private void initUserSearch() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // The user type hosts an AttentionFragment in the result container, configured through its
    // EXTRA_KEY_ATTENTION_TYPE argument; a restored instance is reused just as the history
    // fragment is.
    searchFragment = (SearchFragment) fm.findFragmentById(R.id.main_search_lin);
    if (searchFragment == null) {
      searchFragment = new AttentionFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("EXTRA_KEY_ATTENTION_TYPE", 15);
      searchFragment.setArguments(bundle);
    }
    if (!searchFragment.isAdded()) {
      ft.add(R.id.main_search_lin, searchFragment);
      ft.commit();
    }
  }

  //主页search
  private void initMainSearch() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    searchFragment = (SearchFragment) fm.findFragmentById(R.id.main_search_lin);
    if (searchFragment == null) {
      // Types 5 and 6 both use SearchMainFragment, which receives the type itself to tell them
      // apart.
      searchFragment = SearchMainFragment.createInstance(type);
    }
    if (!searchFragment.isAdded()) {
      ft.add(R.id.main_search_lin, searchFragment);
      ft.commit();
    }
  }

  private void initView() {
    search_edit = (EditText) findViewById(R.id.home_search);
    search_history_container = findViewById(R.id.search_history_container);
    main_search_lin = findViewById(R.id.main_search_lin);
    // The three branches match the types intentInit lets through, so each of them sets
    // searchFragment before any search can run.
    if (type == USER_SEARCH_TYPE) {
      search_edit.setHint(R.string.ucenter_add_search_tips);
      initUserSearch();
    } else if (type == All_SEARCH_TYPE) {
      search_edit.setHint(R.string.search_home_tips);
      initMainSearch();
    } else if (type == MATERIAL_PRODUCT_SEARCH_TYPE) {
      search_edit.setHint(R.string.search_series);
      initMainSearch();
    }
    search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the IME send action and a hardware enter key start a search; event can be null,
        // hence the check. While a search's progress dialog is showing, the event is consumed by
        // returning true but otherwise ignored.
        boolean handler = false;
        if ((actionId == EditorInfo.IME_ACTION_SEND || (event != null
            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

          // 避免快速点击
          if (ProgressBarManager.getInstance().isShowing())
            return true;

          String et_key = search_edit.getText().toString();
          // Empty input only shows a warning, but the event still counts as handled.
          if (StringUtil.isEmpty(et_key)) {
            ToastUtil.showWarning(getString(R.string.search_warning_tips));
          } else {
            doSearch(et_key);

          }
          handler = true;
        }
        return handler;
      }
    });

    search_edit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only the switch back to history happens here; typing new text leaves both containers as
        // they are until the next search runs.
        if (StringUtil.isNull(s.toString())) {
          main_search_lin.setVisibility(View.GONE);
          search_history_container.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  public void doSearch(String query_key) {
    ProgressBarManager.getInstance().show(HomeSearchActivity.this, getString(R.string.searching));
    // setText is skipped when the box already holds the query, so a search typed in the box keeps
    // its text and cursor. For any other query, the cursor is moved to the end of the new text.
    if (!StringUtil.equals(search_edit.getText().toString(),query_key)) {
      search_edit.setText(query_key);
      search_edit.setSelection(query_key.length());
    }
    // Results replace history on screen before the query is sent, and the history fragment
    // receives the query as well.
    main_search_lin.setVisibility(View.VISIBLE);
    search_history_container.setVisibility(View.GONE);
    searchFragment.searchKeys(query_key);
    searchHistoryFragment.searchKeys(query_key);
  }

  /**
   * Hides the soft keyboard for the clicked view's window before leaving; a failure there is only
   * logged and does not stop the back navigation.
   */
  public void onViewClick(View view) {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    onBackPressed();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded to ShareDialog.
    ShareDialog.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Back goes through WanjuUtils.goBackActivity instead of the default back handling.
    WanjuUtils.goBackActivity(this);
  }
}
