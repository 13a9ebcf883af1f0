/*
 * Shows a person's card. The name and photo passed to the factory appear at once, while company
 * and department come from EzZoneHelper.showUserProFile, whose JSON array Gson reads into
 * GroupUserInfoModel objects, of which only the first is used. A failed request puts an error text
 * in both fields instead. Clicks open the person's circle, close the host activity for the message
 * and voice buttons, or open the photo full screen.
 */
package com.ez08.module.zone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.MyMainActivity1;
import com.ez08.module.zone.model.GroupUserInfoModel;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ez08.com.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonDetailFragment extends Fragment implements View.OnClickListener {


    String url;
    String name;
    String uid;

    TextView txtName;
    TextView company;
    TextView department;
    SimpleDraweeView userInfo;
    private MapItem plist;

    /**
     * Values go into plain fields, not the arguments Bundle, so they are present only on instances
     * made here.
     */
    public static PersonDetailFragment getInstance(String name, String url, String uid, MapItem plist) {
        PersonDetailFragment detailFragment = new PersonDetailFragment();
        detailFragment.name = name;
        detailFragment.uid = uid;
        detailFragment.url = url;
        detailFragment.plist = plist;
        return detailFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_person_detail, container, false);
        userInfo = (SimpleDraweeView) rootView.findViewById(R.id.userinfo_photo);
        company = (TextView) rootView.findViewById(R.id.company);
        department = (TextView) rootView.findViewById(R.id.department);
        txtName = (TextView) rootView.findViewById(R.id.txt_name);

        userInfo.setOnClickListener(this);
        // The signed-in user's id is compared to the shown uid, so viewing one's own card hides
        // the two contact buttons; their listeners are still set, but hidden views get no clicks.
        if (EzAuthHelper.getUid().equals(uid)) {
            rootView.findViewById(R.id.send_message).setVisibility(View.GONE);
            rootView.findViewById(R.id.send_voice).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.send_message).setOnClickListener(this); //发消息
        rootView.findViewById(R.id.send_voice).setOnClickListener(this); //语音对讲
        rootView.findViewById(R.id.person_zone).setOnClickListener(this); //查看圈子
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The photo is loaded only when a URL was given; the name is set even if it is null.
        if (!TextUtils.isEmpty(url)) {
            userInfo.setImageURI(Uri.parse(url));
        }
        txtName.setText(name);

        // The request starts each time the view is created; on failure the callback checks the
        // text views for null before writing to them.
        EzZoneHelper.showUserProFile(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                List<GroupUserInfoModel> models = gson.fromJson(s, new TypeToken<List<GroupUserInfoModel>>() {
                }.getType());
                initData(models);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.e("error", error.toString());
                if (company != null) {
                    company.setText("获取失败");
                }
                if (department != null) {
                    department.setText("获取失败");
                }
            }
        });
    }

    /**
     * Does nothing for a null or empty list.
     */
    private void initData(List<GroupUserInfoModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        GroupUserInfoModel model = models.get(0);
        if (company != null) {
            company.setText(model.company);
        }
        if (model.Userdepart != null) {
            String sb = "";
            // Joins department names with " | " and no trailing separator: ["A","B","C"] gives "A
            // | B | C", ["A"] gives "A", and an empty list sets empty text.
            for (int i = 0; i < model.Userdepart.size(); i++) {
                Log.e("Userdepart", model.Userdepart.get(i));
                if (i == model.Userdepart.size() - 1) {
                    sb += model.Userdepart.get(i);
                } else {
                    sb += model.Userdepart.get(i) + " | ";
                }
            }
            department.setText(sb);
        }
    }

    public void zone() {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.person_zone) {//查看圈子
            // If plist has "ezPersonAction", the class it names is loaded by reflection and
            // started with plist under "propreties" plus the name, head image URL and uid; an
            // unknown name is printed and nothing opens. Without that key, MyMainActivity1 opens
            // for the same user.
            if (plist != null && plist.getMap().containsKey("ezPersonAction")) {
                Class clz = null;
                try {
                    clz = Class.forName((String) plist.getMap().get("ezPersonAction"));
                    Intent intent = new Intent(getActivity(), clz);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", name);
                    intent.putExtra("headimage", url);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = MyMainActivity1.newIntent(getActivity(), uid, url, name);
                startActivity(intent);
            }
        } else if (i == R.id.send_message || i == R.id.send_voice) {  //发消息
            // Both contact buttons only close the host activity here.
            getActivity().finish();
        } else if (i == R.id.userinfo_photo) {
            // The viewer gets a one-element array holding the photo URL and opens it at index 0.
            String[] arr = {url};
            startActivity(ImageScanActivity2.newIntent(getActivity(), arr, 0));
        }
    }
}
