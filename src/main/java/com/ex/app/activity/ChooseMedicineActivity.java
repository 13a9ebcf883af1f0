/*
 * Shows one of three medicine lists, chosen by the intent's "type" extra ("0", "1" or "2"), and
 * filters it as the user types. onCreate picks the visible table and the server path, and
 * getMedList fills mapItems from the server. The text watcher rebuilds newMmapItems from mapItems
 * with getNeedData on each edit. mapItems keeps the full list and newMmapItems holds the filtered
 * view, so an emptied search box restores the full list. getNeedData must come after getMedList
 * has filled mapItems; before that, filtering yields nothing.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.view.PinYin2Abbreviation;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseMedicineActivity extends BaseActivity{

    @Bind(R.id.recyclerview_china)
    EzTableView recyclerview_china;

    @Bind(R.id.recyclerview_west)
            EzTableView recyclerview_west;

    @Bind(R.id.recyclerview_zcy)
            EzTableView recyclerview_zcy;

    @Bind(R.id.edittext_search_input)
    EditText edittext_search_input;

    /**
     * Holds the result of the last search filter; it is rebuilt on each text change and never
     * feeds back into mapItems.
     */
    private List<MapItem> newMmapItems = new ArrayList<MapItem>();
    /**
     * Full server list for the current type; it is cleared and refilled each time a result
     * arrives.
     */
    private List<MapItem> mapItems = new ArrayList<MapItem>();

    @Bind(R.id.progressBar1)
    ProgressBar progressBar1;

    /**
     * Holds "0", "1" or "2". The same value selects the table in onCreate and in afterTextChanged,
     * the server path in getMedList, and the name field in getNeedData.
     */
    private String type;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_china_medicine);

        type = getIntent().getStringExtra("type");

        edittext_search_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Each branch shows one table, hides the other two, and requests the matching list with
        // the id field name used for entities of that kind.
        if (type.equals("0")){
            setCustomTitle("选择中药药品");
            recyclerview_china.setVisibility(View.VISIBLE);
            recyclerview_west.setVisibility(View.GONE);
            recyclerview_zcy.setVisibility(View.GONE);

            getMedList("get_yc_list", "field_yc_id");
        }else if (type.equals("1")){
            setCustomTitle("选择西药药品");
            recyclerview_west.setVisibility(View.VISIBLE);
            recyclerview_china.setVisibility(View.GONE);
            recyclerview_zcy.setVisibility(View.GONE);

            getMedList("get_west_medicine", "field_xy_id");
        }else if (type.equals("2")){
            setCustomTitle("选择中成药药品");
            recyclerview_zcy.setVisibility(View.VISIBLE);
            recyclerview_china.setVisibility(View.GONE);
            recyclerview_west.setVisibility(View.GONE);
            getMedList("get_zcy_medicine", "field_zcy_id");
        }

        edittext_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each typed character filters the list left by the previous one. For input "ab",
                // the first pass keeps items whose match text contains "a", and the second keeps
                // those from that result that also contain "b". Characters need not be adjacent or
                // in order, so "ba" gives the same list.
                if (s!=null && !s.toString().isEmpty()){
                    // Narrow the list down one typed character at a time
                    char[] stringArr = s.toString().toCharArray();
                    for (int m = 0; m<s.length(); m++){
                        String str = String.valueOf(stringArr[m]);
                        if (m == 0){
                            newMmapItems = getNeedData(mapItems, str);
                        }else {
                            newMmapItems = getNeedData(newMmapItems, str);
                        }
                    }
                    if (type.equals("0")){
                        recyclerview_china.setContentData(newMmapItems);
                    }else if (type.equals("1")){
                        recyclerview_west.setContentData(newMmapItems);
                    }else if (type.equals("2")){
                        recyclerview_zcy.setContentData(newMmapItems);
                    }
                }else {
                    // An empty box shows the unfiltered mapItems again rather than the last
                    // filtered list.
                    if (type.equals("0")){
                        recyclerview_china.setContentData(mapItems);
                    }else if (type.equals("1")){
                        recyclerview_west.setContentData(mapItems);
                    }else if (type.equals("2")){
                        recyclerview_zcy.setContentData(mapItems);
                    }
                }
            }
        });
    }


    /**
     * Requests entities from the given server path, keyed by idName. A list can arrive through the
     * return value and also through the success callback. Both paths convert each entity's field
     * map into a MapItem, store it in mapItems, show it in the table for the current type, and
     * hide the progress bar.
     */
    public void getMedList(String url, final String idName){
        List<EZDrupalEntity> ezDrupalEntities = EzEntityManager.getEntitys("entity", idName,null,
                url, 6000L, new Callback<List<EZDrupalEntity>>() {
                    @Override
                    public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {

                        // The callback fills the list only while recyclerview_china is still set.
                        // After unbind clears that field, a late response is ignored and no views
                        // are touched.
                        if (null!=recyclerview_china){
                            mapItems.clear();
                            for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                                Map<String,Object> m = ezDrupalEntity.getFields();

                                MapItem mapItem = new MapItem();
                                mapItem.setMap(m);
                                mapItems.add(mapItem);
                            }
                            if (type.equals("0")){
                                recyclerview_china.setContentData(mapItems);
                            }else if (type.equals("1")){
                                recyclerview_west.setContentData(mapItems);
                            }else if (type.equals("2")){
                                recyclerview_zcy.setContentData(mapItems);
                            }
                            progressBar1.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(ChooseMedicineActivity.this,error);

                    }
                });

        // A non-null return value is shown at once, without waiting for the callback.
        if (null != ezDrupalEntities){
            mapItems.clear();
            for (EZDrupalEntity ezDrupalEntity : ezDrupalEntities) {
                Map<String,Object> m = ezDrupalEntity.getFields();

                MapItem mapItem = new MapItem();
                mapItem.setMap(m);
                mapItems.add(mapItem);
            }
            if (type.equals("0")){
                recyclerview_china.setContentData(mapItems);
            }else if (type.equals("1")){
                recyclerview_west.setContentData(mapItems);
            }else if (type.equals("2")){
                recyclerview_zcy.setContentData(mapItems);
            }
            progressBar1.setVisibility(View.GONE);
        }
    }

    // Chinese characters match the name itself, anything else matches its pinyin abbreviation
    private List<MapItem> getNeedData(List<MapItem> mapItems, String s){

        List<MapItem> newMmapItems = new ArrayList<MapItem>();
        // The class covers CJK ideographs from U+4E00 to U+9FA5. matches() needs the whole string
        // to be one such character, which holds because s has length one.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = p.matcher(s);

        for (int i = 0; i < mapItems.size(); i++){
            String field_psp_name = "";
            // The name key depends on type: "field_yc_name" for "0", "field_xy_trade_name" for "1"
            // and "field_zcy_name" for "2".
            if (type.equals("0")){
                field_psp_name = (String) mapItems.get(i).getMap().get("field_yc_name");
            }else if (type.equals("1")){
                field_psp_name = (String) mapItems.get(i).getMap().get("field_xy_trade_name");
            }else if (type.equals("2")){
                field_psp_name = (String) mapItems.get(i).getMap().get("field_zcy_name");
            }

            if (matcher.matches()){
                if (field_psp_name.contains(s.toString())){
                    newMmapItems.add(mapItems.get(i));
                }
            }else {
                String pinyin = null;
                try {
                    // The name is trimmed before being turned into its pinyin abbreviation, so
                    // surrounding spaces do not shift the match.
                    pinyin = PinYin2Abbreviation.getGBKpy(field_psp_name.trim());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if ( pinyin.contains(s.toString())){
                    newMmapItems.add(mapItems.get(i));
                }
            }
        }
        return newMmapItems;
    }

}
