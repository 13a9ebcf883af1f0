/*
 * Builds an emoji picker as a ViewPager of grid pages. init turns the code point table into
 * strings and cuts them into pages of PER_PAGE emoji. Short pages are padded with blank cells, and
 * each page ends with the delete cell. The page views are built once and handed to a PagerAdapter.
 * Taps go through each grid's click listener to insert or deleteOne, which act on the EditText set
 * through setEditText and return at once while it is null.
 */
package com.ez08.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji keyboard: pages of 3 x 7 cells, the last cell of each page being a delete key. A tapped
 * emoji is inserted into the EditText given through setEditText at its cursor; the delete key
 * acts like the keyboard's backspace.
 */
public class Emotion_ViewPager extends ViewPager {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /**
     * One cell of the 3 x 7 grid is kept for delete, which leaves 20 emoji per page.
     */
    private static final int PER_PAGE = COLUMNS * ROWS - 1;
    private static final String DELETE = "\u232B";

    /**
     * Holds 80 entries, so at 20 per page it fills exactly 4 pages and no page gets blank padding.
     */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60E, 0x1F60D, 0x1F618, 0x1F617, 0x1F619, 0x1F61A, 0x263A, 0x1F642, 0x1F917, 0x1F914,
            0x1F610, 0x1F611, 0x1F636, 0x1F644, 0x1F60F, 0x1F623, 0x1F625, 0x1F62E, 0x1F910, 0x1F62F,
            0x1F62A, 0x1F62B, 0x1F634, 0x1F60C, 0x1F61B, 0x1F61C, 0x1F61D, 0x1F612, 0x1F613, 0x1F614,
            0x1F615, 0x1F643, 0x1F632, 0x1F641, 0x1F616, 0x1F61E, 0x1F61F, 0x1F624, 0x1F622, 0x1F62D,
            0x1F626, 0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630, 0x1F631, 0x1F633, 0x1F635, 0x1F621,
            0x1F620, 0x1F637, 0x1F912, 0x1F915, 0x1F607, 0x1F44D, 0x1F44E, 0x1F44C, 0x270C, 0x1F44F,
            0x1F64F, 0x1F4AA, 0x2764, 0x1F494, 0x1F339, 0x1F382, 0x1F381, 0x2600, 0x1F319, 0x2B50
    };

    private EditText mEditText;

    public Emotion_ViewPager(Context context) {
        this(context, null);
    }

    public Emotion_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The field that receives the emoji. Taps do nothing until it is set.
     */
    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    private void init() {
        List<String> all = new ArrayList<String>();
        for (int cp : EMOJI_CODE_POINTS) {
            // Character.toChars gives two chars for code points above 0xFFFF and one otherwise, so
            // a cell string can be one or two chars long.
            all.add(new String(Character.toChars(cp)));
        }
        final List<View> pages = new ArrayList<View>();
        // Steps one page at a time; Math.min keeps the last subList in bounds when the count is
        // not a multiple of PER_PAGE.
        for (int start = 0; start < all.size(); start += PER_PAGE) {
            List<String> cells = new ArrayList<String>(all.subList(start, Math.min(start + PER_PAGE, all.size())));
            // Blank cells keep the delete key in the last slot of the grid; they show nothing, and
            // the click listener skips them because their length is 0.
            while (cells.size() < PER_PAGE) {
                cells.add("");
            }
            cells.add(DELETE);
            pages.add(createPage(cells));
        }
        // Every page is built up front and reused: instantiateItem attaches the stored view and
        // destroyItem detaches it, so the same instance returns when the user swipes back.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the key object that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private GridView createPage(final List<String> cells) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cells.size();
            }

            @Override
            public Object getItem(int position) {
                return cells.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled TextView is reused; gravity, size and layout params are set only when
                // a new one is created, and the text on every call.
                TextView tv = (TextView) convertView;
                if (tv == null) {
                    tv = new TextView(parent.getContext());
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    // Each cell is 48dp tall, converted to pixels for this display; the width
                    // fills the stretched column.
                    int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                            parent.getResources().getDisplayMetrics());
                    tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                }
                tv.setText(cells.get(position));
                return tv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String cell = cells.get(position);
                // Delete is checked first so its label is never inserted as text.
                if (DELETE.equals(cell)) {
                    deleteOne();
                } else if (cell.length() > 0) {
                    insert(cell);
                }
            }
        });
        return grid;
    }

    private void insert(String emoji) {
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        // Selection positions are -1 when the field has none, and clamping to 0 then inserts at
        // the start. min and max order the pair because a selection can run backwards, e.g. start
        // 5 and end 2 become replace(2, 5), which overwrites the selected text.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private void deleteOne() {
        if (mEditText == null) {
            return;
        }
        // A down and up DEL key pair is handled by the EditText like a backspace key press.
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}
