/*
 * Lets the user pick one micro-interview category from a paged server list and remembers the
 * choice. onCreate fetches page 1 on a worker thread (runnableOne), and handlerOne builds the
 * adapter on the main thread. The load-more footer fetches the next page (runnableMore), and
 * handlerMore appends it to the same list. Each row has a radio button whose check listener
 * records the chosen row in mPosition. Tapping a row or Back writes that row's Id and TypeName to
 * default shared preferences and opens WBwftCActivity, and the saved Id is read back at start so
 * the last choice shows as checked.
 */
package com.hk515.activity.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微访谈归类
 */
public class WBwftGuileiActivity extends BaseActivity {
    /**
     * Rows shown by the list, each a map with "Id" and "TypeName". runnableOne replaces this with
     * page 1, and the adapter is then built over that same object so later pages can be appended
     * to it.
     */
    private List<Map<String, String>> list;
    private ListView lv_category;
    private Button btnBack;
    /**
     * Footer row holding the load-more button and its progress bar; it is inflated once and added
     * to the list only after page 1 has data.
     */
    private View loadMoreView;
    private Button loadMoreButton;
    private MyAdapter adapter;
    /**
     * Page number last requested; page 1 is loaded at start and runnableMore pre-increments this,
     * so the first tap asks for page 2.
     */
    private int index = 1;
    private ProgressBar pg;
    /**
     * Category Id saved by an earlier selection under the preference key "Id"; it is 0 when none
     * was saved, which the adapter treats as no preselection.
     */
    private int guileiID;
    /**
     * Row count of the last non-empty page fetched; a value under 10 is taken to mean the last
     * page and hides the footer. An empty page leaves it unchanged.
     */
    private int sizefor;
    private int mPosition = -1;// 记录上次选中的RadioButton所在ListView的位置
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_wft_guilei);
        initControll();
        // Handles a load-more result on the main thread; arg1 carries the page's row count and obj
        // the rows.
        handlerMore = new Handler() {
			
			
            @Override
            public void handleMessage(Message msg) {
                pdDialog.dismiss();
                // An empty page means everything is loaded, so the footer is hidden for good.
                if (msg.arg1 == 0) {
                    MessShow("全部数据加载完毕");
                    loadMoreView.setVisibility(View.GONE);
                }
                // A short page, for example 7 rows against a full page of 10, is also treated as
                // the last one.
                if (sizefor < 10)
                    loadMoreView.setVisibility(View.GONE);
                // Restores the button and hides the spinner that the click listener swapped in, so
                // a still-visible footer is ready for the next tap.
                loadMoreButton.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                list.addAll((List<Map<String, String>>) msg.obj);
                adapter.notifyDataSetChanged();
            }
        };
        // Handles the first page on the main thread; runnableOne has already stored the rows in
        // list before sending, and arg1 is their count.
        handlerOne = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                pdDialog.dismiss();
                if (msg.arg1 == 0) {
                    MessShow("没有创建访谈归类");
                    loadMoreView.setVisibility(View.GONE);
                } else {
                    if (sizefor < 10)
                        loadMoreView.setVisibility(View.GONE);
                    // The adapter is only created here, so after an empty first page it stays null
                    // and no footer is added.
                    adapter = new MyAdapter(WBwftGuileiActivity.this, list);
                    // The footer is added before setAdapter, so the footer-wrapping adapter is in
                    // place on older ListView versions.
                    lv_category.addFooterView(loadMoreView);
                    lv_category.setAdapter(adapter);
                }

            }
        };
        // Whichever handler receives the page dismisses this dialog.
        showLoading("提示", "正在加载请稍候");
        Thread thread=new Thread(runnableOne);
        thread.start();
        initClickListener();
    }

    private void initControll() {
        btnBack = (Button) findViewById(R.id.btnTopBack);
        lv_category = (ListView) findViewById(R.id.lv_guilei);
        loadMoreView = getLayoutInflater().inflate(R.layout.moredata, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
        list = new ArrayList<Map<String, String>>();
        // This reads the same key that a selection writes, so reopening the screen preselects the
        // last chosen category.
        guileiID = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                "Id", 0);
    }

    private void initClickListener() {
        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the button for the spinner while the page loads; handlerMore swaps them
                // back.
                pg.setVisibility(View.VISIBLE);
                loadMoreButton.setVisibility(View.GONE);
                showLoading("提示", "正在加载访谈归类数据");
                Thread thread=new Thread(runnableMore);
                thread.start();
            }
        });
      
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The tapped row (arg2) is not used. Only the radio selection in mPosition decides
                // which category is saved, so a tap with no radio checked just shows a prompt.
                if (mPosition < 0) {
                    MessShow("请选择微访谈归类");
                } else {
                    // mPosition is a list index and the footer sits after all rows, so
                    // getItemAtPosition returns the matching row map.
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (HashMap<String, String>) lv_category
                            .getItemAtPosition(mPosition);
                    String Id = map.get("Id");
                    String TypeName = map.get("TypeName");
                    SharedPreferences mPreference = PreferenceManager
                            .getDefaultSharedPreferences(WBwftGuileiActivity.this);
                    // Id is written back as an int parsed from the string form of the server's
                    // integer Id (for example "12" becomes 12). The same key is read into guileiID
                    // on the next start.
                    mPreference.edit().putString("TypeName", TypeName)
                            .putInt("Id", Integer.valueOf(Id)).commit();
                    Intent intent = new Intent(WBwftGuileiActivity.this, WBwftCActivity.class);
                    startActivity(intent);
                }
            
            }
        
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no categories loaded there is nothing to choose, so Back simply closes the
                // screen.
                if (list == null || list.isEmpty()) {
                    // The starting intent is passed back as the result data.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    // Otherwise Back acts like a row tap: it requires a selection, saves it and
                    // opens WBwftCActivity.
                    if (mPosition < 0) {
                        MessShow("请选择微访谈归类");
                    } else {
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = (HashMap<String, String>) lv_category
                                .getItemAtPosition(mPosition);
                        String Id = map.get("Id");
                        String TypeName = map.get("TypeName");
                        SharedPreferences mPreference = PreferenceManager
                                .getDefaultSharedPreferences(WBwftGuileiActivity.this);
                        mPreference.edit().putString("TypeName", TypeName)
                                .putInt("Id", Integer.valueOf(Id)).commit();
                        Intent intent = new Intent(WBwftGuileiActivity.this,
                                WBwftCActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * Fetches one page of categories and returns its rows, never null. A false IsSuccess or an
     * empty array yields an empty list. If parsing throws midway, the rows built so far are
     * returned and the exception is only logged. It is called from worker threads only.
     */
    private List<Map<String, String>> getCategoryList(int pageIndex){
        // This local list shadows the field, so the caller decides whether to replace the rows or
        // append to them.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        HKRestClient client = new HKRestClient();
        String Url = "MicroInterviewService/GetByJC_ZTThemeAll?pageIndex="
                + pageIndex;
        String str;
        try {
            str = client.getString(Url);
            JSONObject jObject = new JSONObject(str);
            if (jObject.getBoolean("IsSuccess")) {
                JSONArray array = jObject.getJSONArray("ReturnData");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, String> map = new HashMap<String, String>();
                        // Id is kept as a string (12 becomes "12") so the adapter can compare it
                        // with the text of the row's id TextView.
                        map.put("Id", String.valueOf(obj.getInt("Id")));
                        map.put("TypeName", obj.getString("TypeName"));
                        list.add(map);
                    }
                    Log.i("list", list + "");
                    // Recorded only for non-empty pages, which the handlers then compare against
                    // 10.
                    sizefor = array.length();
                } else {
                    MessShow("归类列表没有数据");
                }
            } else {
                Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            ErrorLog.W("WBwftGuileiActivity", e);
        }
        return list;
    }

    private Handler handlerMore;
    Runnable runnableMore = new Runnable() {

        @Override
        public void run() {
            // Pre-increment: after page 1, the first run requests page 2. The counter advances
            // even when the page comes back empty or the request fails.
            int i = ++index;
            List<Map<String, String>> tempList = getCategoryList(i);
            // handlerMore appends the rows to the list object the adapter holds, on the main
            // thread, before its notifyDataSetChanged.
            Message msg = handlerMore.obtainMessage();
            msg.obj = tempList;
            // arg1 of 0 tells handlerMore that no more data exists.
            msg.arg1 = tempList.size();
            msg.sendToTarget();
        }
    };
    private Handler handlerOne;
    Runnable runnableOne = new Runnable() {

        @Override
        public void run() {
            // Assigns the field before sending, so handlerOne can build the adapter from it.
            list = getCategoryList(1);
            Message msg = handlerOne.obtainMessage();
            msg.arg1 = list.size();
            msg.sendToTarget();
        }
    };

    // ListView适配器
    class MyAdapter extends BaseAdapter {
        /**
         * The same list object as the activity's field, so rows appended by handlerMore appear
         * after notifyDataSetChanged.
         */
        private List<Map<String, String>> list;
        private Activity mActivity;

        // 记录上次选中的RadioButton
        private int checkedPosition = -1;

        public MyAdapter(Activity mActivity, List<Map<String, String>> list) {
            this.mActivity = mActivity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = list.get(position);
            ViewHolder holder = null;
            // Child views are inflated and looked up only for a new row view; a recycled view
            // reuses the ViewHolder in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.wb_wft_categorylist, null);
                holder.txtTypeName = (TextView) convertView
                        .findViewById(R.id.txt_category);
                holder.txtId = (TextView) convertView
                        .findViewById(R.id.txt_id);
                holder.mRadioButton = (RadioButton) convertView
                        .findViewById(R.id.rdo_mRadio);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Clears the recycled radio first. Its old listener ignores unchecks, so this cannot
            // change the current selection.
            holder.mRadioButton.setChecked(false);
            // Keeping the radio unfocusable lets taps on the row reach the ListView's item click
            // listener.
            holder.mRadioButton.setFocusable(false);
            holder.txtTypeName.setText(map.get("TypeName"));
            holder.txtId.setText(map.get("Id"));
            holder.position = position;
            // The radio's view id is its row position, so checkedPosition and mPosition hold a
            // position and findViewById(checkedPosition) finds the previously checked radio while it
            // is on screen. A recycled view takes its new row's id.
            holder.mRadioButton.setId(position);
            holder.mRadioButton
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // Only the check event matters: the previously checked radio is
                            // unchecked through its view id, then this row becomes the selection
                            // in both the adapter and the activity.
                            if (isChecked) {
                                if (checkedPosition != -1) {
                                    RadioButton checkedRadio = (RadioButton) mActivity
                                            .findViewById(checkedPosition);
                                    // The earlier radio may be scrolled off screen and not found;
                                    // its row is drawn unchecked anyway by the position check at
                                    // the end of getView.
                                    if (checkedRadio != null) {
                                        checkedRadio.setChecked(false);
                                        checkedRadio.setFocusable(false);
                                    }
                                }
                                checkedPosition = buttonView.getId();
                                mPosition = checkedPosition;
                            }
                        }
                    });
            // The listener is attached first, so checking the row whose Id matches the saved
            // category Id fires it and makes that row the selection (checkedPosition and mPosition)
            // before the check below. The default Id of 0 preselects nothing.
            if (guileiID > 0) {
                if (holder.txtId.getText().equals(String.valueOf(guileiID))) {
                    holder.mRadioButton.setChecked(true);
                    holder.mRadioButton.setFocusable(false);
                }
            }
            // Every row's check state is drawn from checkedPosition, so recycled views never keep
            // a stale check; with checkedPosition at -1 all rows come out unchecked.
            if (position == checkedPosition) {
                holder.mRadioButton.setChecked(true);
                holder.mRadioButton.setFocusable(false);
            } else {
                holder.mRadioButton.setChecked(false);
                holder.mRadioButton.setFocusable(false);
            }
            return convertView;
        }
    }
    /** ListView组件 */
    public class ViewHolder{
        TextView txtTypeName;
        TextView txtId;
        RadioButton mRadioButton;
        int position;
    }

}
