/*
 * Shows a searchable, pinyin-sorted list of users and returns the chosen users to the calling
 * screen. The static get...Intent helpers put a mode and an optional list source into the launch
 * Intent. processIntent reads them, and setItemClickListener builds the SortAdapter and the
 * row-click behaviour for that mode. setUsers then loads the users and hands them to showUserList,
 * which fills the shared sourceDataList. A result is returned either when a single row is tapped
 * or, in the multi-select modes, when the complete button is pressed.
 */
package com.ez08.module.chat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.adapter.SortAdapter;
import com.ez08.module.chat.tools.CharacterParser;
import com.ez08.module.chat.tools.PinyinComparator;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.chat.view.ClearEditText;
import com.ez08.module.chat.view.SideBar2;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserListActivity extends Activity
{
    /**
     * Intent extra keys: the mode number, the uids that are already selected, and the endpoint the
     * user list is loaded from.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_SELECTED = "selectedUsers";
    public static final String KEY_USER_URL = "user_url";

    /**
     * Mode values stored under KEY_TYPE; processIntent falls back to TYPE_CHAT when the extra is
     * absent.
     */
    private static final int TYPE_CHAT = 0;
    private static final int TYPE_AT_SINGLE = 1;
    private static final int TYPE_AT_MULTI = 2;
    private static final int TYPE_GROUP_CHAT = 3;
    private static final int TYPE_ADD_MEMBER = 4;
    /**
     * Static, but rebuilt on each onCreate from the current login name, so it always reflects the
     * signed-in user; processIntent uses it when no user URL is passed.
     */
    private static String DEFAULT_USER_URL;

    protected TextView txtCancel;
    protected TextView txtComplete;
    protected View mBack;
    protected View mNext;
    protected TextView txtTitle;

    private SideBar2 sideBar;
    private TextView dialog;
    protected SortAdapter adapter;
    private ClearEditText mClearEditText;

    protected CharacterParser characterParser;
    /**
     * Full, unfiltered list of users. The same object is handed to SortAdapter's constructor, so
     * it is refilled in place rather than replaced.
     */
    protected List<EzDrupalUser> sourceDataList = new ArrayList<EzDrupalUser>();//源始数据

    protected PinyinComparator pinyinComparator;

    protected ListView sortListView;

    /**
     * Uids passed in under KEY_SELECTED; they go to the adapter for the multi-select modes and on
     * every data refresh.
     */
    private String[] mUids;
    private ProgressDialog mDialog;

    private String mUserUrl;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uset_lis);
        // Must be set before initViews runs, because processIntent reads it as its fallback.
        DEFAULT_USER_URL = "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0";
        showBusyDialog();
        initViews();

    }

    protected void setUsers()
    {
        // showUserList is called twice: once with the list getUsersInfo returns right away, and
        // again from the success callback with the fetched list.
        List<EzDrupalUser> temp = EzUserManager.getUsersInfo(null, mUserUrl, 0L, new Callback<List<EzDrupalUser>>()
        {
            @Override public void success(List<EzDrupalUser> ezDrupalUsers, Response response)
            {
                showUserList(ezDrupalUsers);
            }


            @Override public void failure(RetrofitError error)
            {
                ToastUtil.show("获取用户信息失败");
            }
        });
        showUserList(temp);
    }

    /**
     * The list goes through several steps in order: blank nicknames are dropped from the given
     * list, the remaining users are copied into sourceDataList, that list is sorted, the adapter
     * is refreshed with the selected uids, and the busy dialog opened in onCreate is closed.
     */
    private void showUserList(List<EzDrupalUser> list)
    {
        filterData(list);
        sourceDataList.clear();
        sourceDataList.addAll(list);
        Collections.sort(sourceDataList, pinyinComparator);
        adapter.notifyDataSetChanged(mUids);
        dismissBusyDialog();
    }

    private void filterData(List<EzDrupalUser> filterDateList)
    {
        // Walks backwards so that removing an entry does not shift the indices still to be
        // checked. A nickname of "  " trims to "" and is dropped; note that the caller's list
        // itself is changed.
        for (int i = filterDateList.size() - 1; i >= 0; --i)
        {
            if (filterDateList.get(i).getNickName().trim().equals("")) filterDateList.remove(filterDateList.get(i));
        }
    }

    private void initViews()
    {
        mBack = findViewById(R.id.btn_go_back);
        txtCancel = (TextView) findViewById(R.id.text_cancel);
        txtComplete = (TextView) findViewById(R.id.txt_complete);

        txtTitle = (TextView) findViewById(R.id.toolbar_title);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar2) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar2.OnTouchingLetterChangedListener()
        {
            // The sidebar reports a letter, and the adapter maps its first character to a list
            // position; -1 means no user falls under that letter, so the list does not scroll.
            @Override public void onTouchingLetterChanged(String s)
            {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1)
                {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.lv);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Placeholder listener; processIntent, called at the end of initViews, replaces it
            // with the listener for the current mode.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Toast.makeText(getApplication(), ((EzDrupalUser) adapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();

            }
        });
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher()
        {
            // Re-filters on every keystroke; this relies on processIntent having already created
            // the adapter.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                filterData(s.toString());
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override public void afterTextChanged(Editable s)
            {
            }
        });
        // Must run last, because it needs sortListView and the title and button views found above.
        processIntent();

    }

    protected void processIntent()
    {

        Intent intent = getIntent();
        int type = intent.getIntExtra(KEY_TYPE, TYPE_CHAT);
        mUids = intent.getStringArrayExtra(KEY_SELECTED);
        mUserUrl = intent.getStringExtra(KEY_USER_URL);
        // An absent or empty user URL falls back to the follow list of the signed-in user.
        if (TextUtils.isEmpty(mUserUrl)) mUserUrl = DEFAULT_USER_URL;
        // A full URL is cut down to the text after its last slash, e.g. a URL ending in
        // "/members?page=0" becomes "members?page=0".
        if (mUserUrl.startsWith("http"))
        {
            String[] urls = mUserUrl.split("/");
            if (urls != null && urls.length > 0) mUserUrl = urls[urls.length - 1];
        }
        // Creates the adapter before setUsers, because showUserList calls
        // adapter.notifyDataSetChanged.
        setItemClickListener(type, mUids);
        setUsers();

    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that getIntent inside processIntent reads the new extras;
        // the adapter and the list are then rebuilt.
        setIntent(intent);
        processIntent();
    }

    /**
     * Single-tap mode: the tapped user is returned at once as a one-element "result" array in the
     * getUserStrings format.
     */
    private class ChatItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            EzDrupalUser model = (EzDrupalUser) parent.getItemAtPosition(position);


            List<EzDrupalUser> users = new ArrayList<>();
            users.add(model);
            String[] result = getUserStrings(users);
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            finish();
        }


    }

    /**
     * Returns the tapped user's uid under "targetCid" and their nickname under "name", then
     * closes.
     */
    private class AtSingleItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

            EzDrupalUser model = (EzDrupalUser) parent.getItemAtPosition(position);

            Intent intent = new Intent();
            intent.putExtra("targetCid", model.getUid());
            intent.putExtra("name", model.getNickName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class AtMultiItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The checkbox state is read before the adapter is told about the tap: "-" is sent
            // when the row is currently checked and "+" when it is not, so each tap flips that
            // user's selection.
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            EzDrupalUser model = (EzDrupalUser) parent.getItemAtPosition(position);
            adapter.updateSelectedUids(model, cb.isChecked() ? "-" : "+");

        }
    }

    private class AddMemberItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            EzDrupalUser model = (EzDrupalUser) parent.getItemAtPosition(position);
            adapter.updateSelectedUids(model, cb.isChecked() ? "-" : "+");
        }
    }


    private void setItemClickListener(int type, String[] usrs)
    {
        // The chat and single-select modes use the plain adapter and hide the complete button. The
        // other three modes pass usrs to the adapter so that preset selections show, and all of
        // them use AtMultiItemClickListener. A type outside 0–4 creates no adapter.
        switch (type)
        {
            case TYPE_CHAT:
                sortListView.setOnItemClickListener(new ChatItemClickListener());
                adapter = new SortAdapter(this, sourceDataList);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.GONE);
                setToolBar("联系人");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                break;
            case TYPE_AT_SINGLE:
                sortListView.setOnItemClickListener(new AtSingleItemClickListener());
                adapter = new SortAdapter(this, sourceDataList);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.GONE);
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                break;
            case TYPE_AT_MULTI:
                sortListView.setOnItemClickListener(new AtMultiItemClickListener());
                adapter = new SortAdapter(this, sourceDataList, usrs);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.VISIBLE);
                txtComplete.setText("完成");
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);

                break;
            case TYPE_GROUP_CHAT:
                sortListView.setOnItemClickListener(new AtMultiItemClickListener());
                adapter = new SortAdapter(this, sourceDataList, usrs);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.VISIBLE);
                txtComplete.setText("完成");
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);

                break;
            case TYPE_ADD_MEMBER:
                sortListView.setOnItemClickListener(new AtMultiItemClickListener());
                adapter = new SortAdapter(this, sourceDataList, usrs);
                sortListView.setAdapter(adapter);
                txtComplete.setVisibility(View.VISIBLE);
                txtComplete.setText("完成");
                setToolBar("选择");
                txtCancel.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);

                break;

        }
    }

    /**
     * Besides setting the title, this wires the three toolbar buttons for every mode. Back and
     * cancel finish without calling setResult, so the caller gets Android's default cancelled
     * result.
     */
    protected void setToolBar(String title)
    {
        txtTitle.setText(title);
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });

        // 确认选择用户
        txtComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                List<EzDrupalUser> usrs = adapter.getSelectedUsers();
                // Pressing complete with nothing selected shows a prompt and keeps the screen open
                // instead of returning an empty array.
                if (usrs == null || usrs.size() == 0)
                {
                    SystemUtils.show_msg(UserListActivity.this, "请选择联系人");
                    return;
                }
                String[] result = getUserStrings(usrs);
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Each user becomes "uid,nickname,headImageUrl". When there is no head image the string ends
     * with the trailing comma, e.g. uid 12 with nickname Ann gives "12,Ann,". The buffer is
     * cleared after each user so entries don't run together.
     */
    protected String[] getUserStrings(List<EzDrupalUser> usrs)
    {
        String[] result = new String[usrs.size()];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < usrs.size(); i++)
        {
            EzDrupalUser m = usrs.get(i);
            sb.append(m.getUid()).append(",").append(m.getNickName()).append(",");
            if (m.getHeadImage() != null) sb.append(m.getHeadImage().getUrl());
            result[i] = sb.toString();
            sb.delete(0, sb.length());
        }
        return result;
    }


    /**
     * Matches users whose nickname contains the text, or whose characterParser.getSelling string
     * starts with it. With empty text the list is sourceDataList itself, so that list gets
     * re-sorted in place.
     */
    private void filterData(String filterStr)
    {
        List<EzDrupalUser> filterDateList = new ArrayList<EzDrupalUser>();

        if (TextUtils.isEmpty(filterStr))
        {
            filterDateList = sourceDataList;
        }
        else
        {
            filterDateList.clear();
            for (EzDrupalUser sortModel : sourceDataList)
            {
                String name = sortModel.getNickName();
                // The two checks are treated differently: a nickname match can be anywhere in the
                // name, but the getSelling match must be at the start.
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr))
                {
                    filterDateList.add(sortModel);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        // Only the adapter's view is narrowed; sourceDataList keeps every user for the next
        // keystroke.
        adapter.updateListView(filterDateList);
    }

    // 获取@单个人的Intent
    public static Intent getAtSingleIntent(Context context)
    {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_AT_SINGLE);
        return intent;
    }

    // @多个人的Intent
    public static Intent getAtMultiIntent(Context context, String[] selectedUsers)
    {
        // Passing a null URL makes processIntent fall back to DEFAULT_USER_URL.
        return getAtMultiIntent(context, selectedUsers, null);
    }

    public static Intent getAtMultiIntent(Context context, String[] selectedUsers, String userUrl)
    {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_AT_MULTI);
        intent.putExtra(KEY_SELECTED, selectedUsers);
        intent.putExtra(KEY_USER_URL, userUrl);
        return intent;
    }

    // 添加人到之前选择的人的Intent
    public static Intent getAddMemberIntent(Context context, String[] selectedUsers)
    {
        Intent intent = new Intent(context, UserListActivity.class);
        // Uses the same mode number as getAtMultiIntent and passes no user URL, so the screen
        // behaves like multi-select over the default follow list.
        intent.putExtra(KEY_TYPE, TYPE_AT_MULTI);
        intent.putExtra(KEY_SELECTED, selectedUsers);
        return intent;
    }

    // 私聊
    public static Intent getChatIntent(Context context, String url)
    {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_CHAT);
        intent.putExtra(KEY_USER_URL, url);
        return intent;
    }

    public static Intent getChatIntent(Context context)
    {
        // A null URL means the default follow list of the signed-in user is loaded.
        return getChatIntent(context, null);
    }

    // 群聊(选择用户)
    public static Intent getGroupChatIntent(Context context, String url)
    {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_GROUP_CHAT);
        intent.putExtra(KEY_USER_URL, url);
        return intent;
    }

    public static Intent getGroupChatIntent(Context context)
    {
        return getGroupChatIntent(context, null);
    }

    private void showBusyDialog()
    {
        // Created before the views are set up, and closed by dismissBusyDialog once showUserList
        // has run.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("加载中...");
        mDialog.show();
    }

    protected void dismissBusyDialog()
    {
        // Guards against being called before showBusyDialog has created the dialog.
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
    }
}
