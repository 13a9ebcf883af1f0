// Stand-in for the JD-style address selector (chihane.jdaddressselector, not served): a dialog at
// the bottom of the screen that picks province, city, county (and street, when the provider has
// streets) one level at a time. A row of tabs shows what is picked so far; a tap on a tab goes
// back to that level. When a level has no children, the listener gets the picked levels (null for
// levels not reached). The regions come from the AddressProvider given to the constructor, or from
// a small built-in table.
package chihane.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public class BottomDialog extends Dialog {
    private static AddressProvider defaultProvider = SimpleAddressProvider.builtIn();

    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_COUNTY = 2;
    private static final int LEVEL_STREET = 3;

    private final AddressProvider provider;
    private OnAddressSelectedListener listener;

    private Province province;
    private City city;
    private County county;
    private Street street;

    private int level;
    private final List<Object> items = new ArrayList<>();
    private ArrayAdapter<Object> adapter;
    private LinearLayout tabs;

    public BottomDialog(Context context) {
        this(context, defaultProvider);
    }

    public BottomDialog(Context context, AddressProvider provider) {
        super(context);
        this.provider = provider;
        init(context);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("所在地区");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.BLACK);
        title.setPadding(0, dp(context, 12), 0, dp(context, 12));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(tabs);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(items.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 300)));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
        showLevel(LEVEL_PROVINCE);
    }

    /**
     * Lists the children of the level above; an empty level means the pick is complete.
     */
    private void showLevel(int newLevel) {
        // Regions are read synchronously from the provider here, while the library's
        // AddressProvider hands each level back through a receiver callback.
        List<?> list = null;
        if (newLevel == LEVEL_PROVINCE) {
            list = provider.provinces();
        } else if (newLevel == LEVEL_CITY) {
            list = provider.cities(province);
        } else if (newLevel == LEVEL_COUNTY) {
            list = provider.counties(city);
        } else if (newLevel == LEVEL_STREET) {
            list = provider.streets(county);
        }
        if (newLevel > LEVEL_PROVINCE && (list == null || list.isEmpty())) {
            finishPick();
            return;
        }
        level = newLevel;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        updateTabs();
    }

    private void pick(Object item) {
        if (level == LEVEL_PROVINCE) {
            province = (Province) item;
            city = null;
            county = null;
            street = null;
        } else if (level == LEVEL_CITY) {
            city = (City) item;
            county = null;
            street = null;
        } else if (level == LEVEL_COUNTY) {
            county = (County) item;
            street = null;
        } else {
            street = (Street) item;
            finishPick();
            return;
        }
        showLevel(level + 1);
    }

    private void finishPick() {
        updateTabs();
        if (listener != null) {
            listener.onAddressSelected(province, city, county, street);
        } else {
            dismiss();
        }
    }

    private void updateTabs() {
        tabs.removeAllViews();
        String[] names = {
                province != null ? province.name : null,
                city != null ? city.name : null,
                county != null ? county.name : null,
                street != null ? street.name : null
        };
        for (int i = 0; i < names.length && i <= level; i++) {
            String name = names[i];
            if (name == null) {
                // The level being picked shows a prompt until something is picked on it.
                name = "请选择";
            }
            addTab(i, name, i == level);
        }
    }

    private void addTab(final int tabLevel, String text, boolean current) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(current ? Color.RED : Color.DKGRAY);
        int pad = dp(getContext(), 10);
        tab.setPadding(pad, pad, pad, pad);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabLevel != level) {
                    showLevel(tabLevel);
                }
            }
        });
        tabs.addView(tab);
    }
}
